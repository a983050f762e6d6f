package com.torvifen.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pumpscanner.R;
import com.torvifen.stubs.PumpStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * NewDashboard as a user reaches it: pump list -> the PS2 demo pump -> Dashboard -> its new
 * dashboard tile, or pump list -> the stand-in pump -> Dashboard, which opens it by itself once
 * the pump's settings are read. The live values come in the ACTUAL_DATA broadcasts that Dashboard
 * sends for a connected pump (for the demo pump, which has no link, sent here as Dashboard sends
 * them).
 */
@RunWith(RobolectricTestRunner.class)
public class NewDashboardTest {

    private static final String DEMO_PUMP = "DEMO_PUMP_ADDRESS_3";

    private Application app;
    private SharedPreferencesHelper prefs;

    @BeforeClass
    public static void spinnersAsOnADevice() {
        // A spinner's setSelection reports the selection later, from the layout pass, as on a
        // device (Robolectric's default reports it at once, inside SavingsCalculator.onCreate).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void spinnersAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = SharedPreferencesHelper.getInstance(app);
        // A phone with Bluetooth on: the pump list lists the stored pumps as it starts a scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The launcher makes the demo pumps on its start while "show demo pumps" is on.
        Global.getDb(app).createDemoPumps();
    }

    @Test
    public void demoPumpShowsTheSelectedLiveValuesAndTheyFollowTheActualData() throws Exception {
        prefs.putBoolean(Global.INPUT_POWER_SWITCH, true);
        prefs.putBoolean(Global.FLOW_RATE_SWITCH, true);
        prefs.putBoolean(Global.MOTOR_SPEED_SWITCH, false);

        NewDashboard dashboard = openNewDashboard();
        assertEquals("-", value(dashboard, R.string.actual_input_power));
        assertNull(value(dashboard, R.string.actual_motor_speed));

        sendActualData(505.6, 2.4);
        assertEquals("0.51", value(dashboard, R.string.actual_input_power));
        assertEquals("2.4", value(dashboard, R.string.actual_flow_rate));

        sendActualData(1234.0, 3.1);
        assertEquals("1.2", value(dashboard, R.string.actual_input_power));
        assertEquals("3.1", value(dashboard, R.string.actual_flow_rate));
        assertNull(value(dashboard, R.string.actual_motor_speed));
    }

    @Test
    public void dashboardConfigSwitchesAValueOffAndItDisappears() throws Exception {
        prefs.putInt(Global.DASH_USER_GROUP, 2);
        prefs.putBoolean(Global.INPUT_POWER_SWITCH, true);
        NewDashboard dashboard = openNewDashboard();
        assertNotNull(value(dashboard, R.string.actual_input_power));

        dashboard.findViewById(R.id.new_dash_config_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(DashboardConfig.class.getName(), request.intent.getComponent().getClassName());
        DashboardConfig config = Robolectric.buildActivity(DashboardConfig.class, request.intent).setup().get();
        View powerSwitch = config.findViewById(R.id.inputPowerSwitch);
        assertTrue(powerSwitch.isShown());
        powerSwitch.performClick();
        config.findViewById(R.id.back_button).performClick();
        assertTrue(config.isFinishing());

        shadowOf(dashboard).receiveResult(request.intent, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        assertNull(value(dashboard, R.string.actual_input_power));
        assertNotNull(value(dashboard, R.string.actual_flow_rate));
    }

    @Test
    public void savingsFollowTheSavingsCalculatorSettings() throws Exception {
        // The PS2 demo pump's last seven days used 43.9 kWh.
        saveSavingsSettings(1, "0.5", null);
        NewDashboard dashboard = openNewDashboard();
        assertEquals("43.9 kWh", text(dashboard, R.id.new_dash_energy_tv));
        assertTrue(text(dashboard, R.id.new_dash_savings_tv), text(dashboard, R.id.new_dash_savings_tv).startsWith("21.95 "));
        dashboard.finish();

        // A diesel generator of 25 % makes 2.5 kWh from a liter: 17.56 liters at 1.0 each.
        saveSavingsSettings(0, "1.0", "25");
        dashboard = openNewDashboard();
        assertTrue(text(dashboard, R.id.new_dash_savings_tv), text(dashboard, R.id.new_dash_savings_tv).startsWith("17.56 "));
    }

    @Test
    public void leasingScreenOpensFromIt() throws Exception {
        // The demo pump as it was stored last from a pump in leasing mode.
        ContentValues leasing = new ContentValues();
        leasing.put("leasingModeValue", 1);
        Global.getDb(app).editConnection(leasing, DEMO_PUMP, false);

        NewDashboard dashboard = openNewDashboard();
        View leasingButton = dashboard.findViewById(R.id.new_dash_leasing_button);
        assertTrue(leasingButton.isShown());
        leasingButton.performClick();

        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LeasingModeConfig.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(Global.LEASING_CODE_DASHBOARD, false));
        LeasingModeConfig leasingScreen = Robolectric.buildActivity(LeasingModeConfig.class, started).setup().get();
        assertEquals(leasingScreen.getString(R.string.leasing_enter_code_info), text(leasingScreen, R.id.leasingInfoTv));
        assertTrue(leasingScreen.findViewById(R.id.daysLeftLl).isShown());
    }

    @Test
    public void standInPumpOpensItFromDashboardByItselfAndItsValuesChange() throws Exception {
        prefs.putBoolean(Global.INPUT_VOLTAGE_SWITCH, true);
        System.setProperty("robolectric.bindRealServices", "true");
        PumpStandIn standIn = new PumpStandIn(app);
        standIn.start();
        try {
            Start start = Robolectric.buildActivity(Start.class).setup().visible().get();
            idle();
            standIn.announce();
            idle();
            ListView pumps = (ListView) start.findViewById(R.id.pumpListView);
            int position = -1;
            for (int i = 0; i < pumps.getAdapter().getCount(); i++) {
                if (((Map<?, ?>) pumps.getAdapter().getItem(i)).containsValue(standIn.pump(3).id)) {
                    position = i;
                }
            }
            assertTrue("the stand-in pump is listed", position >= 0);
            shadowOf(pumps).performItemClick(position);
            Intent toDashboard = shadowOf(start).getNextStartedActivity();
            assertEquals(Dashboard.class.getName(), toDashboard.getComponent().getClassName());
            final Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, toDashboard).setup().visible().get();

            // Once the settings are read, Dashboard opens the new dashboard by itself; the pump
            // asks for a login (its passwords are off, so any name and password pass).
            final Intent[] toNewDashboard = new Intent[1];
            idleUntil("the new dashboard", () -> (toNewDashboard[0] = shadowOf(dashboard).getNextStartedActivity()) != null);
            assertEquals(NewDashboard.class.getName(), toNewDashboard[0].getComponent().getClassName());
            idleUntil("the login", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) login.findViewById(R.id.username_text)).setText("Admin");
            ((EditText) login.findViewById(R.id.password_text)).setText("secret");
            login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            final NewDashboard newDashboard = Robolectric.buildActivity(NewDashboard.class, toNewDashboard[0]).setup().visible().get();
            idleUntil("a voltage", () -> value(newDashboard, R.string.actual_input_voltage).matches(".*\\d.*"));
            final String first = value(newDashboard, R.string.actual_input_voltage);
            idleUntil("another voltage", () -> !value(newDashboard, R.string.actual_input_voltage).equals(first));
        } finally {
            standIn.stop();
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    /**
     * Pump list -> the PS2 demo pump -> Dashboard -> the new dashboard tile.
     */
    private NewDashboard openNewDashboard() throws InterruptedException {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        idle();
        ListView pumps = (ListView) start.findViewById(R.id.pumpListView);
        int position = -1;
        for (int i = 0; i < pumps.getAdapter().getCount(); i++) {
            if (pumps.getAdapter().getItem(i).toString().contains("PS2 Demo")) {
                position = i;
            }
        }
        assertTrue("PS2 demo pump listed", position >= 0);
        shadowOf(pumps).performItemClick(position);
        Intent toDashboard = shadowOf(start).getNextStartedActivity();
        if (toDashboard == null) {
            // The first tap on a demo pump offers the settings instead: Cancel, and tap again.
            AlertDialog firstUse = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(firstUse != null && firstUse.isShowing());
            firstUse.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            // Start ignores a tap within a second of the last one, by the wall clock.
            Thread.sleep(1100);
            shadowOf(pumps).performItemClick(position);
            toDashboard = shadowOf(start).getNextStartedActivity();
        }
        assertEquals(Dashboard.class.getName(), toDashboard.getComponent().getClassName());

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, toDashboard).setup().get();
        idle();
        dashboard.findViewById(R.id.dashboard_new_dash_layout).performClick();
        Intent toNewDashboard = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NewDashboard.class.getName(), toNewDashboard.getComponent().getClassName());
        NewDashboard newDashboard = Robolectric.buildActivity(NewDashboard.class, toNewDashboard).setup().visible().get();
        idle();
        return newDashboard;
    }

    /**
     * SavingsCalculator as a user fills it in: power source, price, efficiency (diesel only), Save.
     */
    private void saveSavingsSettings(int powerSource, String price, String efficiency) {
        SavingsCalculator calculator = Robolectric.buildActivity(SavingsCalculator.class).setup().visible().get();
        ((Spinner) calculator.findViewById(R.id.power_source_value)).setSelection(powerSource);
        idle();
        ((EditText) calculator.findViewById(R.id.price_value)).setText(price);
        if (efficiency != null) {
            ((EditText) calculator.findViewById(R.id.efficiency_value)).setText(efficiency);
        }
        calculator.findViewById(R.id.save_button).performClick();
        assertTrue(calculator.isFinishing());
    }

    /**
     * An ACTUAL_DATA broadcast as Dashboard sends it on each reply of a connected pump.
     */
    private void sendActualData(double power, double flow) {
        Intent intent = new Intent();
        intent.setAction(Global.ACTUAL_DATA);
        intent.putExtra(Global.ACTUAL_POWER, power);
        intent.putExtra(Global.ACTUAL_FLOW, flow);
        intent.putExtra(Global.ACTUAL_RPM, 3290.0);
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * The value beside a live value's label, or null when its row is not shown.
     */
    private static String value(Activity activity, int labelId) {
        LinearLayout values = (LinearLayout) activity.findViewById(R.id.new_dash_values_ll);
        String label = activity.getString(labelId) + " [";
        for (int i = 0; i < values.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) values.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().startsWith(label)) {
                return row.isShown() ? ((TextView) row.getChildAt(1)).getText().toString() : null;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Runs the main looper, its clock moving as this machine's, until the condition holds: the
     * service answers from its own threads.
     */
    private static void idleUntil(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
