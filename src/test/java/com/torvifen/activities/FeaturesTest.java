/*
 * Opens each device class's Features screen from a demo, stored or connected pump and works its
 * controls through the PumpScreens helpers. press toggles a check box or option, and inside or
 * after find a view within one part of the screen. enter is given the dummy text view to move to,
 * and leaving the field is when it corrects an entry out of range. type only types. The tests
 * check either the field's corrected text or what opening the tile again shows after Save, so each
 * follows the order change, Save, reopen.
 */
package com.torvifen.activities;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import com.torvifen.stubs.PumpStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.torvifen.activities.PumpScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Features tile of each device class: pressure, level and water meter controls switched on
 * with their limits, values out of range refused, Save, and the controls shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {

    @Rule
    public final TestRule phone = Phone.rule();

    /**
     * Every test starts from demo pumps under CUSTOMERTECH, a role whose dashboard shows the
     * features tile.
     */
    @Before
    public void setUp() {
        demoPumps(Global.userrole.CUSTOMERTECH);
    }

    @Test
    public void ps2DemoKeepsPressureControl() {
        Dashboard dashboard = dashboard(pumpList(), PS2_DEMO);
        Activity features = tile(dashboard, R.id.dashboard_features_layout, NewPumpFeaturesPS2.class);
        // A fresh demo pump starts with pressure control off.
        assertFalse(((CheckBox) features.findViewById(R.id.pressure_checkbox)).isChecked());
        press(features.findViewById(R.id.pressure_checkbox));
        press(features.findViewById(R.id.pressure_input_source_1));
        press(inside(features, R.id.pressure_switch_control_1, CheckBox.class).get(0));
        EditText limit = inside(features, R.id.pressure_switch_control_1, EditText.class).get(0);
        // 99999 is above the limit's range, so on leaving the field it is replaced by 655.35.
        enter(limit, "99999", features.findViewById(R.id.dummytext));
        assertEquals("655.35", limit.getText().toString());
        save(dashboard, features);

        // Opening the tile again from the same dashboard shows each choice Save kept, the
        // corrected limit included.
        Activity again = tile(dashboard, R.id.dashboard_features_layout, NewPumpFeaturesPS2.class);
        assertTrue(((CheckBox) again.findViewById(R.id.pressure_checkbox)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.pressure_input_source_1)).isChecked());
        assertTrue(inside(again, R.id.pressure_switch_control_1, CheckBox.class).get(0).isChecked());
        assertEquals("655.35", inside(again, R.id.pressure_switch_control_1, EditText.class).get(0).getText().toString());
    }

    @Test
    public void psk2DemoKeepsLevelControlAndDailyAmount() {
        ActivityController<Start> list = pumpList();
        Dashboard dashboard = dashboard(list, PSK2_DEMO);
        Activity features = tile(dashboard, R.id.dashboard_features_layout, NewPumpFeaturesPSK2A.class);
        press(features.findViewById(R.id.level_checkbox));
        press(features.findViewById(R.id.level_input_source_2));
        EditText level = inside(features, R.id.level_switch_control_2, EditText.class).get(0);
        // -5 is below the range, so it is raised to 0.1.
        enter(level, "-5", features.findViewById(R.id.dummytext));
        assertEquals("0.1", level.getText().toString());
        press(features.findViewById(R.id.water_meter_checkbox));
        press(features.findViewById(R.id.water_amount_checkbox));
        EditText amount = inside(features, R.id.water_amount_layout, EditText.class).get(0);
        // 2500 lies within range and stays as typed.
        enter(amount, "2500", features.findViewById(R.id.dummytext));
        save(dashboard, features);

        // Going back to the list and opening a new dashboard shows that the demo pump's features
        // were stored, not only held by the first dashboard.
        backToList(list, dashboard);
        Activity stored = tile(dashboard(list, PSK2_DEMO), R.id.dashboard_features_layout, NewPumpFeaturesPSK2A.class);
        assertTrue(((CheckBox) stored.findViewById(R.id.level_checkbox)).isChecked());
        assertTrue(((CheckBox) stored.findViewById(R.id.level_input_source_2)).isChecked());
        assertEquals("0.1", inside(stored, R.id.level_switch_control_2, EditText.class).get(0).getText().toString());
        assertTrue(((CheckBox) stored.findViewById(R.id.water_amount_checkbox)).isChecked());
        assertEquals("2500", inside(stored, R.id.water_amount_layout, EditText.class).get(0).getText().toString());
    }

    /** An entry that is no number puts back the threshold or adjustment speed held, each field its own. */
    @Test
    public void ps2DemoThresholdFieldsPutBackTheirOwnValue() {
        Activity features = tile(dashboard(pumpList(), PS2_DEMO), R.id.dashboard_features_layout, NewPumpFeaturesPS2.class);
        press(features.findViewById(R.id.pressure_checkbox));
        press(features.findViewById(R.id.pressure_input_source_1));
        View part = features.findViewById(R.id.constant_pressure_1);
        // named finds each option by its label inside the first constant pressure part.
        press(named(part, "Constant pressure"));
        press(named(part, "Minimum pressure threshold"));
        press(named(part, "Maximum pressure threshold"));
        EditText min = after(part, "Minimum pressure threshold", EditText.class);
        EditText max = after(part, "Maximum pressure threshold", EditText.class);
        enter(min, "2", features.findViewById(R.id.dummytext));
        enter(max, "15", features.findViewById(R.id.dummytext));
        // A lone "-" is no number, so the maximum puts back its own 15, shown as 15.00. Had it
        // taken the minimum's value, it would show 2.00.
        enter(max, "-", features.findViewById(R.id.dummytext));
        assertEquals("15.00", max.getText().toString());
        enter(min, ".", features.findViewById(R.id.dummytext));
        assertEquals("2.00", min.getText().toString());
        EditText kp = after(part, "Adjustment speed", EditText.class);
        // The adjustment speed is never set here, so its value is read before the bad entry and
        // compared after it.
        String held = kp.getText().toString();
        enter(kp, ".", features.findViewById(R.id.dummytext));
        assertEquals(held, kp.getText().toString());
    }

    @Test
    public void cancelLeavesTheFeatures() {
        Dashboard dashboard = dashboard(pumpList(), PSK2_DEMO);
        Activity features = tile(dashboard, R.id.dashboard_features_layout, NewPumpFeaturesPSK2A.class);
        press(features.findViewById(R.id.water_meter_checkbox));
        // Cancel finishes the screen unsaved, so the water meter pressed just before is off again
        // on the next visit.
        features.findViewById(R.id.cancel_button).performClick();
        assertTrue(features.isFinishing());
        Activity again = tile(dashboard, R.id.dashboard_features_layout, NewPumpFeaturesPSK2A.class);
        assertFalse(((CheckBox) again.findViewById(R.id.water_meter_checkbox)).isChecked());
    }

    /** A stored pump with older firmware, out of reach: the constant flow's Ki field sets Ki. */
    @Test
    public void olderPs2FirmwareTakesTheFlowKi() {
        storedPump("00:11:22:33:44:04", "Old PS2 pump", 4, 5065, "1.30");
        // This firmware gets PumpFeaturesPS2, not NewPumpFeaturesPS2.
        Activity features = tile(dashboard(pumpList(), "Old PS2 pump"), R.id.dashboard_features_layout, PumpFeaturesPS2.class);
        press(features.findViewById(R.id.water_meter_checkbox));
        press(features.findViewById(R.id.constant_flow_checkbox));
        // Kp is read first so the check after it can show that the Ki entry changed Ki alone.
        float kp = DeviceSettings.getInstance().getPidKpValue();
        enter(after(features.findViewById(R.id.constant_flow), "Ki", EditText.class), "2.5", features.findViewById(R.id.dummytext));
        // A zero delta holds because 2.5 is exact as a float.
        assertEquals(2.5f, DeviceSettings.getInstance().getPidKiValue(), 0f);
        assertEquals(kp, DeviceSettings.getInstance().getPidKpValue(), 0f);
    }

    @Test
    public void connectedDmPumpKeepsTheStaticHead() {
        PumpStandIn standIn = standIn();
        try {
            Dashboard dashboard = connected(pumpList(), standIn, 3);
            Activity features = tile(dashboard, R.id.dashboard_features_layout, NewPumpFeaturesPSK2A.class);
            assertEquals("40", text(features, R.id.static_head_et));
            // type leaves the field focused; seeing 55 again afterwards shows that Save took the
            // entry still in the field.
            type(features.findViewById(R.id.static_head_et), "55");
            saveAndReadBack(dashboard, features);
            Activity again = tile(dashboard, R.id.dashboard_features_layout, NewPumpFeaturesPSK2A.class);
            assertEquals("55", text(again, R.id.static_head_et));
        } finally {
            stop(standIn);
        }
    }
}
