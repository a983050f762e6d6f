package com.torvifen.activities;

import android.app.Activity;
import android.widget.Spinner;

import com.torvifen.base.utils.Global;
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
import static org.junit.Assert.assertTrue;

/**
 * The System tile's installation settings of each device class: the values held are shown, a
 * change is taken, an entry out of range is refused the way the screen's own field does it, Save
 * keeps the change (stored for a demo pump, so the pump list and the screen show it again) and
 * Cancel or Back leave the settings as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationSettingsTest {

    @Rule
    public final TestRule phone = Phone.rule();

    @Before
    public void setUp() {
        demoPumps(Global.userrole.PARTNERTECH);
    }

    @Test
    public void ps2DemoKeepsAChangeAndRefusesALengthOutOfRange() {
        keepsAChange(PS2_DEMO, PumpInstallationSettingsPS2.class);
    }

    @Test
    public void psk2DemoKeepsAChangeAndRefusesALengthOutOfRange() {
        keepsAChange(PSK2_DEMO, PumpInstallationSettingsPSK2A.class);
    }

    private void keepsAChange(String pump, Class<? extends Activity> type) {
        ActivityController<Start> list = pumpList();
        Dashboard dashboard = dashboard(list, pump);
        Activity system = tile(dashboard, R.id.dashboard_system_layout, type);
        assertEquals(pump, text(system, R.id.name_value));
        assertEquals("45", text(system, R.id.cable_length_value));

        enter(system, R.id.name_value, "Well 7", R.id.cable_length_value);
        // Save takes the entry still in the field, refused as leaving the field refuses it
        type(system.findViewById(R.id.cable_length_value), "25000");
        save(dashboard, system);

        Activity again = tile(dashboard, R.id.dashboard_system_layout, type);
        assertEquals("Well 7", text(again, R.id.name_value));
        assertEquals("10000", text(again, R.id.cable_length_value));
        again.onBackPressed();

        backToList(list, dashboard);
        assertTrue(names(list.get()).contains("Well 7"));
        Activity stored = tile(dashboard(list, "Well 7"), R.id.dashboard_system_layout, type);
        assertEquals("10000", text(stored, R.id.cable_length_value));
    }

    /** Another pump chosen keeps the head shown, when it lies within the new pump's range. */
    @Test
    public void anotherPumpKeepsTheHeadShown() {
        Dashboard dashboard = dashboard(pumpList(), PS2_DEMO);
        Activity system = tile(dashboard, R.id.dashboard_system_layout, PumpInstallationSettingsPS2.class);
        Spinner pumps = (Spinner) system.findViewById(R.id.pump_value);
        pumps.setSelection((pumps.getSelectedItemPosition() + 1) % pumps.getCount());
        idle();
        String head = text(system, R.id.tdh_value);
        save(dashboard, system);
        assertEquals(head, text(tile(dashboard, R.id.dashboard_system_layout, PumpInstallationSettingsPS2.class), R.id.tdh_value));
    }

    @Test
    public void cancelAndBackLeaveTheSettings() {
        Dashboard dashboard = dashboard(pumpList(), PS2_DEMO);
        Activity system = tile(dashboard, R.id.dashboard_system_layout, PumpInstallationSettingsPS2.class);
        enter(system, R.id.cable_length_value, "60", R.id.name_value);
        system.findViewById(R.id.cancel_button).performClick();
        assertTrue(system.isFinishing());

        system = tile(dashboard, R.id.dashboard_system_layout, PumpInstallationSettingsPS2.class);
        assertEquals("45", text(system, R.id.cable_length_value));
        enter(system, R.id.cable_length_value, "60", R.id.name_value);
        system.onBackPressed();

        system = tile(dashboard, R.id.dashboard_system_layout, PumpInstallationSettingsPS2.class);
        assertEquals("45", text(system, R.id.cable_length_value));
    }

    /** A stored first generation pump out of reach, connected from its dashboard. */
    @Test
    public void firstGenerationPumpTakesAChangeWhenConnected() {
        PumpStandIn standIn = standIn();
        try {
            storedPump(PumpStandIn.CLASS_2_ADDRESS, "Field pump", 2, 1, "2.27");
            Dashboard dashboard = dashboard(pumpList(), "Field pump");
            dashboard.findViewById(R.id.connect_button).performClick();
            tilesReady(dashboard);

            Activity system = tile(dashboard, R.id.dashboard_system_layout, PumpInstallationSettingsPS1.class);
            assertEquals("Stand-in pump 2", text(system, R.id.name_value));
            enter(system, R.id.name_value, "Field 9", R.id.cable_length_value);
            save(dashboard, system);
            idleUntil("the pump to keep the name", () -> "Field 9".equals(standIn.pump(2).pumpName()));
        } finally {
            stop(standIn);
        }
    }
}
