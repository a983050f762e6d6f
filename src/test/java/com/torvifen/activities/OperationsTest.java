/*
 * Each test walks one device class's Operations tile the way a user reaches it: the pump list, the
 * pump's dashboard, the control tile, a change to the timers or the speed limit, then Save. It
 * then reopens the tile and asserts the new values. The demo tests also reopen it after going back
 * to the list and opening a fresh dashboard, so the values must come from storage and not from one
 * dashboard instance. The connected tests run against a PumpStandIn, which is stopped in finally
 * even when an assertion fails.
 */
package com.torvifen.activities;

import android.app.Activity;
import android.widget.CheckBox;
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
 * The Operations tile of each device class: timers set with the time pickers, the speed limit
 * and its range, Save, and the values shown again from the dashboard and from the pump list.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationsTest {

    /**
     * After each test the Phone rule clears the real-spinner property and the static
     * SharedPreferencesHelper and database instances, so later tests start from Robolectric's
     * defaults.
     */
    @Rule
    public final TestRule phone = Phone.rule();

    @Before
    public void setUp() {
        // Every test starts from the demo pumps as the CUSTOMERTECH role sees them.
        demoPumps(Global.userrole.CUSTOMERTECH);
    }

    @Test
    public void ps2DemoKeepsTimerAndSpeedLimit() {
        keepsTimerAndSpeedLimit(PS2_DEMO, PumpOperationsPS2.class, "3300");
    }

    @Test
    public void psk2DemoKeepsTimerAndSpeedLimit() {
        keepsTimerAndSpeedLimit(PSK2_DEMO, PumpOperationsPSK2A.class, "50");
    }

    /**
     * maxSpeed is the limit the tile must show again after the 99999 entry is refused: 3300 for
     * the PS2 demo and 50 for the PSK2 demo.
     */
    private void keepsTimerAndSpeedLimit(String pump, Class<? extends Activity> type, String maxSpeed) {
        ActivityController<Start> list = pumpList();
        Dashboard dashboard = dashboard(list, pump);
        Activity operations = tile(dashboard, R.id.dashboard_control_layout, type);
        // The demo pump opens at timer position 2 with 01:00 and 05:30, so the later 06:15 checks
        // show that only the on time changed.
        assertEquals(2, ((Spinner) operations.findViewById(R.id.timerspinnerid)).getSelectedItemPosition());
        assertEquals("01:00", text(operations, R.id.rttimer_on_value));
        assertEquals("05:30", text(operations, R.id.rttimer_off_value));

        pickTime(operations.findViewById(R.id.rttimer_on_value), 6, 15);
        assertEquals("06:15", text(operations, R.id.rttimer_on_value));
        // Save takes the entry still in the field, refused as leaving the field refuses it
        type(operations.findViewById(R.id.set_max_speed_value), "99999");
        save(dashboard, operations);

        // Reopening from the same dashboard checks what that dashboard kept; reopening from a new
        // dashboard after backToList checks what was stored.
        Activity again = tile(dashboard, R.id.dashboard_control_layout, type);
        assertEquals("06:15", text(again, R.id.rttimer_on_value));
        assertEquals(maxSpeed, text(again, R.id.set_max_speed_value));
        // The reopened tile is left by back, without saving, before the dashboard goes back to the
        // list.
        again.onBackPressed();
        backToList(list, dashboard);
        Activity stored = tile(dashboard(list, pump), R.id.dashboard_control_layout, type);
        assertEquals("06:15", text(stored, R.id.rttimer_on_value));
        assertEquals(maxSpeed, text(stored, R.id.set_max_speed_value));
    }

    /** A demo pump counts as connected: a countdown under a minute is raised to one. Cancel leaves it. */
    @Test
    public void countdownTimerTakesAtLeastAMinuteAndCancelLeavesIt() {
        Dashboard dashboard = dashboard(pumpList(), PS2_DEMO);
        Activity operations = tile(dashboard, R.id.dashboard_control_layout, PumpOperationsPS2.class);
        ((Spinner) operations.findViewById(R.id.timerspinnerid)).setSelection(1);
        // The spinner reports its selection later, from layout, so the looper must run before the
        // countdown field is picked.
        idle();
        // A 0:00 pick shows as "1 mins", because a demo pump counts as connected and its countdown
        // is raised to one minute.
        pickTime(operations.findViewById(R.id.timer_on_value), 0, 0);
        assertEquals("1 mins", text(operations, R.id.timer_on_value));
        save(dashboard, operations);

        Activity again = tile(dashboard, R.id.dashboard_control_layout, PumpOperationsPS2.class);
        assertEquals(1, ((Spinner) again.findViewById(R.id.timerspinnerid)).getSelectedItemPosition());
        assertEquals("1 mins", text(again, R.id.timer_on_value));
        pickTime(again.findViewById(R.id.timer_on_value), 2, 30);
        // The 2:30 picked here is thrown away by Cancel, and the reopened tile must still show the
        // saved 1 minute.
        again.findViewById(R.id.cancel_button).performClick();
        assertEquals("1 mins", text(tile(dashboard, R.id.dashboard_control_layout, PumpOperationsPS2.class), R.id.timer_on_value));
    }

    /** A stored first generation pump out of reach, connected from its dashboard. */
    @Test
    public void connectedFirstGenerationPumpKeepsTheTimer() {
        PumpStandIn standIn = standIn();
        try {
            storedPump(PumpStandIn.CLASS_2_ADDRESS, "Field pump", 2, 1, "2.27");
            Dashboard dashboard = dashboard(pumpList(), "Field pump");
            dashboard.findViewById(R.id.connect_button).performClick();
            // The tiles are opened only after the dashboard reports them ready following the
            // connect.
            tilesReady(dashboard);
            Activity operations = tile(dashboard, R.id.dashboard_control_layout, PumpOperations.class);
            ((Spinner) operations.findViewById(R.id.timerspinnerid)).setSelection(1);
            idle();
            pickTime(operations.findViewById(R.id.timer_on_value), 2, 30);
            // On this connected first-generation pump the same kind of pick reads "02:30 h",
            // unlike the demo's "1 mins".
            assertEquals("02:30 h", text(operations, R.id.timer_on_value));
            saveAndReadBack(dashboard, operations);
            Activity again = tile(dashboard, R.id.dashboard_control_layout, PumpOperations.class);
            assertEquals(1, ((Spinner) again.findViewById(R.id.timerspinnerid)).getSelectedItemPosition());
            assertEquals("02:30 h", text(again, R.id.timer_on_value));
        } finally {
            stop(standIn);
        }
    }

    @Test
    public void connectedPs2PumpKeepsTheSpeedLimit() {
        PumpStandIn standIn = standIn();
        try {
            Dashboard dashboard = connected(pumpList(), standIn, 4);
            Activity operations = tile(dashboard, R.id.dashboard_control_layout, PumpOperationsPS2.class);
            // Both checkboxes are pressed before the 2000 limit is typed; unlike 99999 in the demo
            // test, 2000 must be kept.
            press(operations.findViewById(R.id.speed_settings_checkbox));
            press(operations.findViewById(R.id.max_speed_checkbox));
            type(operations.findViewById(R.id.set_max_speed_value), "2000");
            saveAndReadBack(dashboard, operations);
            Activity again = tile(dashboard, R.id.dashboard_control_layout, PumpOperationsPS2.class);
            assertTrue(((CheckBox) again.findViewById(R.id.max_speed_checkbox)).isChecked());
            assertEquals("2000", text(again, R.id.set_max_speed_value));
        } finally {
            stop(standIn);
        }
    }
}
