package com.torvifen.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.LeasingCodeResultCreator;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pump.messages.PumpData;
import com.torvifen.pumpscanner.R;
import com.torvifen.stubs.PumpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pump jobs of the Bluetooth service, each against the pump stand-in at the other end of the
 * shadow socket, through the app's own screens: the pump list finds the stand-in, a tap opens the
 * dashboard, which connects, reads the settings, logs in and downloads the stored data.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

    /**
     * Both fields are set up fresh for each test; standIn answers as the pumps behind the three
     * addresses that forgetPumps clears.
     */
    private Application app;
    private PumpStandIn standIn;

    @Before
    public void setUp() {
        // Binding runs the app's own service as Android would.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        forgetPumps();
        standIn = new PumpStandIn(app);
        standIn.start();
    }

    @After
    public void tearDown() {
        standIn.stop();
        forgetPumps();
        // Cleared last, so tests run afterwards do not bind real services.
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The phone has not met the stand-in pumps: no stored row, no history (as the list's delete). */
    private void forgetPumps() {
        for (String address : new String[]{PumpStandIn.CLASS_2_ADDRESS, PumpStandIn.CLASS_3_ADDRESS, PumpStandIn.CLASS_4_ADDRESS}) {
            Global.getDb(app).editConnection(new ContentValues(), address, true);
        }
    }

    @Test
    public void discoveredPumpConnectsAndReadsItsSettings() {
        // connect returns with Admin logged in and the system tile clickable.
        Dashboard dashboard = connect(3);

        assertEquals(standIn.pump(3), standIn.linkedPump());
        // The list named the new pump by its id; the name on top is the one the pump keeps.
        assertEquals("Stand-in pump 3", text(dashboard, R.id.title_tv));
        // DeviceSettings is read through its shared instance, so this version must have arrived in
        // the pump's settings answer over the link.
        assertEquals("4.35", DeviceSettings.getInstance().getDMSoftwareVersion());
        assertTrue(dashboard.findViewById(R.id.dashboard_system_layout).isClickable());
    }

    @Test
    public void actualScreenShowsChangingLiveValues() {
        Dashboard dashboard = connect(4);

        dashboard.findViewById(R.id.dashboard_actual_layout).performClick();
        Activity actual = open(dashboard, ActualPS2.class);

        final TextView voltage = (TextView) actual.findViewById(R.id.voltage_value);
        // The first wait is for any digit, since the field shows no number before live data
        // arrives; the second waits for a different text, which shows the values are refreshed
        // rather than read once.
        idleUntil("a voltage", () -> voltage.getText().toString().matches(".*\\d.*"));
        final String first = voltage.getText().toString();
        idleUntil("another voltage", () -> !voltage.getText().toString().equals(first));
        assertNotEquals(first, voltage.getText().toString());
    }

    @Test
    public void installationSettingsChangeReachesThePumpAndReadsBack() {
        Dashboard dashboard = connect(3);
        final PumpStandIn.Pump pump = standIn.pump(3);

        dashboard.findViewById(R.id.dashboard_system_layout).performClick();
        Activity system = open(dashboard, PumpInstallationSettingsPSK2A.class);
        EditText name = (EditText) system.findViewById(R.id.name_value);
        assertEquals("Stand-in pump 3", name.getText().toString());

        // Focus moves onto the name field and then off to tdh_value, as a user leaving the field
        // would do, before save is pressed.
        name.requestFocus();
        name.setText("Well 7");
        system.findViewById(R.id.tdh_value).requestFocus();
        system.findViewById(R.id.save_button).performClick();
        // Saving finishes the settings screen with a result.
        assertTrue(system.isFinishing());

        // Robolectric does not deliver results by itself; receiveResult passes the settings
        // screen's result code and intent to the dashboard's onActivityResult.
        shadowOf(dashboard).receiveResult(system.getIntent(), shadowOf(system).getResultCode(), shadowOf(system).getResultIntent());
        // The dashboard asks for the settings right after writing them; once they are back the
        // settings on the phone are the pump's.
        assertFalse("the settings sent", dashboard.findViewById(R.id.dashboard_system_layout).isClickable());
        idleUntil("the pump to keep the name", () -> "Well 7".equals(pump.pumpName()));
        // The name is checked at the pump first; the tile becoming clickable again marks the
        // read-back as done.
        idleUntil("the settings read back", () -> dashboard.findViewById(R.id.dashboard_system_layout).isClickable());

        dashboard.findViewById(R.id.dashboard_system_layout).performClick();
        Activity again = open(dashboard, PumpInstallationSettingsPSK2A.class);
        // The reopened screen shows the name read back from the pump, not the one typed before.
        assertEquals("Well 7", ((EditText) again.findViewById(R.id.name_value)).getText().toString());
    }

    @Test
    public void disconnectEndsTheLink() {
        Dashboard dashboard = connect(4);
        // getService is static and is non-null while the dashboard holds the bound service.
        assertNotNull(Dashboard.getService());

        Button connectButton = (Button) dashboard.findViewById(R.id.connect_button);
        // While connected, this button disconnects; afterwards its label returns to button_connect
        // and the static service is cleared.
        connectButton.performClick();
        idleUntil("the pump to drop the link", () -> standIn.linkedPump() == null);

        assertNull(Dashboard.getService());
        assertEquals(app.getString(R.string.button_connect), connectButton.getText().toString());
    }

    @Test
    public void storedDataIsDownloadedIntoTheHistory() {
        Dashboard dashboard = connect(3);

        final View data = dashboard.findViewById(R.id.dashboard_data_layout);
        // The data tile becomes clickable only once the stored data download has ended.
        idleUntil("the stored data", () -> data.isClickable());

        // the pump keeps two days of hourly samples: yesterday is there hour by hour
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // ChartDatum gets the year minus 2010 and the month plus one, because Calendar months
        // start at 0; for example, Calendar month 0 becomes 1.
        double[][] day = Global.getDb(app).queryDayArray(new ChartEngine.ChartDatum(yesterday.get(Calendar.YEAR) - 2010,
                yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH), 0), PumpStandIn.CLASS_3_ADDRESS, true, false);
        for (int hour = 0; hour < 24; hour++) {
            // day[0] holds one value per hour, and each of hours 0 to 23 must read 60.0 within
            // 0.001.
            assertEquals("run time at " + hour, 60.0, day[0][hour], 0.001);
        }
    }

    @Test
    public void firmwareUpdateSendsTheImageBlockByBlock() {
        Dashboard dashboard = connect(4);
        final View update = dashboard.findViewById(R.id.dashboard_firmupdate_layout);
        // The firmware tile waits for the same end of the stored data download before it can be
        // used.
        idleUntil("the stored data", () -> update.isClickable());

        update.performClick();
        Activity firmware = open(dashboard, FirmwareUpdate.class);
        // ProgramButton asks for confirmation; the positive button lets FirmwareUpdate finish with
        // a result.
        firmware.findViewById(R.id.ProgramButton).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only once the dashboard receives that result does it start sending the image to the
        // pump.
        shadowOf(dashboard).receiveResult(firmware.getIntent(), shadowOf(firmware).getResultCode(), shadowOf(firmware).getResultIntent());

        final PumpStandIn.Pump pump = standIn.pump(4);
        idleUntil("the end of the image", () -> pump.firmwareComplete);
        // 4096 bytes: 32 blocks
        assertEquals(32, pump.firmwareBlocks);
        // The result dialog is recognised by its firm_title title.
        idleUntil("the result", () -> app.getString(R.string.firm_title).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    @Test
    public void passwordsSwitchedOnReachThePumpAndAWrongLoginIsRefused() {
        Dashboard dashboard = connect(3);
        final PumpStandIn.Pump pump = standIn.pump(3);

        dashboard.findViewById(R.id.password_config_button).performClick();
        Activity config = open(dashboard, PasswordConfig.class);
        View passwordSwitch = config.findViewById(R.id.password_switch);
        // setPressed brackets the click, so isPressed is true while the click runs, as during a
        // real tap.
        passwordSwitch.setPressed(true);
        passwordSwitch.performClick();
        passwordSwitch.setPressed(false);
        // Confirms the dialog that the switch opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("passwords on at the pump", () -> pump.passwordsActive());

        // log in again with a password that is not the pump's
        Button connectButton = (Button) dashboard.findViewById(R.id.connect_button);
        // The first tap drops the link; the wait for no linked pump ensures the second tap starts
        // a fresh connection with passwords now on.
        connectButton.performClick();
        idleUntil("the pump to drop the link", () -> standIn.linkedPump() == null);
        connectButton.performClick();
        // A one-element array lets the lambda keep the dialog it found, since lambdas can only
        // capture effectively final locals.
        final AlertDialog[] login = new AlertDialog[1];
        idleUntil("the login", () -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // Only a showing dialog with a password field counts as the login, so other dialogs
            // shown in the meantime are passed over.
            if (latest != null && latest.isShowing() && latest.findViewById(R.id.password_text) != null) {
                login[0] = latest;
            }
            return login[0] != null;
        });
        ((EditText) login[0].findViewById(R.id.username_text)).setText("Admin");
        ((EditText) login[0].findViewById(R.id.password_text)).setText("not the password");
        login[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A wrong login is refused with a dash_password_hint6 dialog, and the pump then drops the
        // link.
        idleUntil("the refusal", () -> app.getString(R.string.dash_password_hint6).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        idleUntil("the pump to drop the link", () -> standIn.linkedPump() == null);
    }

    @Test
    public void leasingCodeIsRefusedByThePump() {
        Dashboard dashboard = connect(3);

        dashboard.findViewById(R.id.dashboard_system_layout).performClick();
        Activity system = open(dashboard, PumpInstallationSettingsPSK2A.class);
        system.findViewById(R.id.leasingModeCheckbox).performClick();
        // The checkbox is on the settings screen, so open looks among the intents that screen
        // started, not the dashboard's.
        Activity leasing = open(system, LeasingModeConfig.class);

        ((EditText) leasing.findViewById(R.id.leasingCodeEt)).setText("abcdefghikmn");
        // Idling after typing runs anything the screen posted on the text change before the code
        // is sent.
        idle();
        leasing.findViewById(R.id.leasing_send_code_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final TextView message = (TextView) leasing.findViewById(R.id.leasing_mode_message_tv);
        // The expected text comes from the app's own LeasingCodeResultCreator, so the check
        // follows the app's wording for this refusal.
        final String refused = LeasingCodeResultCreator.getInstance().getCodeResponseNotActivated(leasing, 4, 0).getMessage();
        idleUntil("the pump's answer", () -> refused.equals(message.getText().toString()));
    }

    @Test
    public void passwordChangedInPasswordEditReachesThePumpAndPasswordsGoOff() {
        Dashboard dashboard = connect(4);
        final PumpStandIn.Pump pump = standIn.pump(4);

        dashboard.findViewById(R.id.password_config_button).performClick();
        Activity config = open(dashboard, PasswordConfig.class);
        final View passwordSwitch = config.findViewById(R.id.password_switch);
        // Each run presses the switch and confirms its dialog; the same switch turns passwords on
        // here and off again at the end.
        Runnable tapSwitch = () -> {
            passwordSwitch.setPressed(true);
            passwordSwitch.performClick();
            passwordSwitch.setPressed(false);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        };
        tapSwitch.run();
        idleUntil("passwords on at the pump", () -> pump.passwordsActive());

        config.findViewById(R.id.admin_password_ll).performClick();
        Activity edit = open(config, PasswordEdit.class);
        ((EditText) edit.findViewById(R.id.new_password_et)).setText("Well7pw");
        ((EditText) edit.findViewById(R.id.confirm_password_et)).setText("Well7pw");
        edit.findViewById(R.id.save_button).performClick();
        assertTrue(edit.isFinishing());
        idleUntil("the new admin password at the pump", () -> "Well7pw".equals(pump.password(0)));

        tapSwitch.run();
        idleUntil("passwords off at the pump", () -> !pump.passwordsActive());
    }

    /**
     * Dashboard hides its debug tile for every role. The test taps the tile as a user would if it
     * were shown: Dashboard's own handler starts DebugView with the extras it gives it.
     */
    @Test
    public void errorListIsShownAndReset() {
        Dashboard dashboard = connect(3);
        final PumpStandIn.Pump pump = standIn.pump(3);

        dashboard.findViewById(R.id.dashboard_debug_view_layout).performClick();
        final Activity debug = open(dashboard, DebugView.class);
        debug.findViewById(R.id.RequestButton).performClick();
        // the pump has counted 0, 1, 2, 3, 0, 1, ... errors
        idleUntil("the error list", () -> "3".equals(text(debug, R.id.error40_value)));
        for (int i = 1; i <= 40; i++) {
            // getIdentifier resolves error1_value to error40_value by name; field i shows (i - 1)
            // % 4, for example error 5 shows 0 and error 40 shows 3.
            int id = debug.getResources().getIdentifier("error" + i + "_value", "id", debug.getPackageName());
            assertEquals("error " + i, String.valueOf((i - 1) % 4), text(debug, id));
        }

        debug.findViewById(R.id.ResetButton).performClick();
        // Right after the reset tap, the screen shows "-" before any new request.
        assertEquals("-", text(debug, R.id.error40_value));
        // new int[40] is forty zeros, so every counter at the pump must have been cleared.
        idleUntil("the counters reset at the pump", () -> Arrays.equals(new int[40], pump.errorCounters()));
        debug.findViewById(R.id.RequestButton).performClick();
        idleUntil("the reset error list", () -> "0".equals(text(debug, R.id.error40_value)));
        // error4 showed (4 - 1) % 4 = 3 before the reset, so 0 here comes from the new list.
        assertEquals("0", text(debug, R.id.error4_value));
    }

    @Test
    public void factoryResetBringsBackTheFactorySettings() {
        Dashboard dashboard = connect(3);
        final PumpStandIn.Pump pump = standIn.pump(3);

        // the pump keeps a name of its user
        dashboard.findViewById(R.id.dashboard_system_layout).performClick();
        Activity system = open(dashboard, PumpInstallationSettingsPSK2A.class);
        EditText name = (EditText) system.findViewById(R.id.name_value);
        name.requestFocus();
        name.setText("Well 7");
        system.findViewById(R.id.tdh_value).requestFocus();
        system.findViewById(R.id.save_button).performClick();
        shadowOf(dashboard).receiveResult(system.getIntent(), shadowOf(system).getResultCode(), shadowOf(system).getResultIntent());
        idleUntil("the pump to keep the name", () -> "Well 7".equals(pump.pumpName()));
        final View systemTile = dashboard.findViewById(R.id.dashboard_system_layout);
        idleUntil("the settings read back", () -> systemTile.isClickable());

        systemTile.performClick();
        Activity again = open(dashboard, PumpInstallationSettingsPSK2A.class);
        again.findViewById(R.id.reset_button_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the reset finishes the settings screen; its result, handed to the dashboard,
        // brings the pump back to its factory name, and the dashboard then finishes.
        assertTrue(again.isFinishing());
        shadowOf(dashboard).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        idleUntil("the pump's factory settings", () -> "Stand-in pump 3".equals(pump.pumpName()));
        assertTrue(dashboard.isFinishing());

        // the list names a stored pump by its stored name: forget it, find it and connect again
        forgetPumps();
        Dashboard next = connect(3);
        assertEquals("Stand-in pump 3", text(next, R.id.title_tv));
    }

    @Test
    public void demoPumpFirmwareUpdateRunsToItsResult() {
        // Demo pumps are written to the database so that Start lists them without any discovery.
        Global.getDb(app).createDemoPumps();
        SharedPreferencesHelper.getInstance(app).putBoolean(Global.SETTINGS_DEMO_PUMPS_FIRST_USAGE, false);
        Start start = Robolectric.buildActivity(Start.class).setup().visible().get();
        idle();
        ListView list = (ListView) start.findViewById(R.id.pumpListView);
        int position = -1;
        // If several rows hold "PS2 Demo", the last one wins; position stays -1 when none does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Map<?, ?>) list.getAdapter().getItem(i)).containsValue("PS2 Demo")) {
                position = i;
            }
        }
        assertTrue("the demo pump is listed", position >= 0);
        // Unlike connect, this taps the row through the ListView shadow without passing the row's
        // view.
        shadowOf(list).performItemClick(position);
        Dashboard dashboard = (Dashboard) open(start, Dashboard.class);

        dashboard.findViewById(R.id.dashboard_firmupdate_layout).performClick();
        Activity firmware = open(dashboard, FirmwareUpdate.class);
        firmware.findViewById(R.id.ProgramButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(dashboard).receiveResult(firmware.getIntent(), shadowOf(firmware).getResultCode(), shadowOf(firmware).getResultIntent());

        final ProgressBar progress = (ProgressBar) dashboard.findViewById(R.id.prog_progress);
        idleUntil("the result", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && app.getString(R.string.firm_title).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(app.getString(R.string.dash_hint3)));
        assertEquals(100, progress.getProgress());
        assertNull("no link to a demo pump", standIn.linkedPump());
    }

    /**
     * A first generation pump (device class 2) cannot be opened from the pump list without a
     * licence, so its link is taken through the service the way Dashboard takes it: bind, connect,
     * answer each live data message with a heartbeat.
     */
    @Test
    public void firstGenerationPumpDeliversSettingsAndLiveData() {
        Bundle pumpExtras = new Bundle();
        pumpExtras.putString(Global.V2_BT_MAC_ADDRESS, PumpStandIn.CLASS_2_ADDRESS);
        pumpExtras.putInt(Global.V2_DEVICE_CLASS, 2);
        // The later assertions read these values back through DeviceSettings.getInstance, so this
        // constructor's instance is the one the service fills.
        new DeviceSettings(pumpExtras);
        DeviceSettings.getInstance().setProtocolVersion(1);

        final List<Message> messages = new ArrayList<>();
        // A one-element array lets the handler and the connection share the service once it is
        // bound.
        final Bluetooth[] service = new Bluetooth[1];
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the one it hands
                // to handleMessage once the method returns.
                Message copy = Message.obtain(msg);
                messages.add(copy);
                if (msg.what == Global.messageCode.ACTUAL.ordinal()) {
                    // Each ACTUAL message is answered at once with the heartbeat bytes, as the
                    // method's comment describes.
                    service[0].send(new byte[]{(byte) 0xFE, 20, (byte) 0xFE});
                }
            }
        };
        Intent intent = new Intent(app, Bluetooth.class);
        intent.putExtras(pumpExtras);
        intent.putExtra(Global.CONNECT_TO_PUMP, true);
        // With bindRealServices set, BIND_AUTO_CREATE creates the Bluetooth service, and
        // onServiceConnected receives its LocalBinder.
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((Bluetooth.LocalBinder) binder).getService();
                // initialize runs before connect, so the connection messages reach the handler
                // from the start.
                service[0].initialize(handler);
                service[0].connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PumpStandIn.CLASS_2_ADDRESS));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);

        idleUntil("two live data messages", () -> count(messages, Global.messageCode.ACTUAL) >= 2);

        // arg1 of the first CONNECTION message carries the status ordinal.
        assertEquals(Global.statusMessage.CONNECTED.ordinal(), first(messages, Global.messageCode.CONNECTION).arg1);
        assertNotNull(first(messages, Global.messageCode.SETTINGS).obj);
        assertEquals("Stand-in pump 2", DeviceSettings.getInstance().getPumpName());
        assertEquals("2.27", DeviceSettings.getInstance().getDMSoftwareVersion());
        List<Double> voltages = new ArrayList<>();
        for (Message m : messages) {
            if (m.what == Global.messageCode.ACTUAL.ordinal()) {
                voltages.add(((PumpData) m.obj).inputVoltage);
            }
        }
        // Two different voltages show that live data arrives again with new values, not repeated
        // once.
        assertNotEquals(voltages.get(0), voltages.get(1));
        service[0].stop();
    }

    /**
     * Pump list, discovery, tap on the stand-in pump of the class, dashboard, login as Admin
     * (the pump has passwords off), until the tiles are open.
     */
    private Dashboard connect(int deviceClass) {
        PumpStandIn.Pump pump = standIn.pump(deviceClass);
        Start start = Robolectric.buildActivity(Start.class).setup().visible().get();
        idle();
        standIn.announce();
        idle();

        ListView list = (ListView) start.findViewById(R.id.pumpListView);
        ListAdapter adapter = list.getAdapter();
        int position = -1;
        // Each row is a map; the row whose values contain the pump id is the new pump, since the
        // list names an unknown pump by its id.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Map<?, ?>) adapter.getItem(i)).containsValue(pump.id)) {
                position = i;
            }
        }
        assertTrue("the stand-in pump is listed", position >= 0);
        // Passing the row's view, position and id runs the list's OnItemClickListener as a real
        // tap would.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));

        Dashboard dashboard = (Dashboard) open(start, Dashboard.class);
        idleUntil("the login", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Admin and a password are entered in the login dialog's fields, then the positive button
        // is pressed.
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.username_text)).setText("Admin");
        ((EditText) login.findViewById(R.id.password_text)).setText("secret");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final View dashboardScreen = dashboard.findViewById(R.id.dashboard_layout);
        final View system = dashboard.findViewById(R.id.dashboard_system_layout);
        // The dashboard counts as ready once its layout is visible and the system tile is
        // clickable.
        idleUntil("the dashboard", () -> dashboardScreen.getVisibility() == View.VISIBLE && system.isClickable());
        return dashboard;
    }

    /** Starts the screen of the class that the activity opened last. */
    private Activity open(Activity from, Class<? extends Activity> type) {
        Intent next;
        // Started intents are taken in order, and the first one for type is built; intents for
        // other classes ahead of it are removed from the queue and not built.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                Activity activity = Robolectric.buildActivity(type, next).setup().visible().get();
                idle();
                return activity;
            }
        }
        // fail throws, so the return null is never reached.
        fail(type.getSimpleName() + " was not opened");
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts the messages whose what equals the code's ordinal.
     */
    private static int count(List<Message> messages, Global.messageCode what) {
        int n = 0;
        for (Message m : messages) {
            if (m.what == what.ordinal()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the earliest matching message and fails the test when there is none.
     */
    private static Message first(List<Message> messages, Global.messageCode what) {
        for (Message m : messages) {
            if (m.what == what.ordinal()) {
                return m;
            }
        }
        fail("no " + what);
        return null;
    }

    /**
     * Runs only the tasks already due; unlike idleUntil, it does not move the looper's clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Condition {
        boolean holds();
    }

    /** Runs the main looper, with its clock moving as this machine's, until the condition holds. */
    private static void idleUntil(String what, Condition condition) {
        // The condition has 20 seconds of real time to hold before the test fails with the given
        // description.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption is turned into a test failure.
                throw new AssertionError(e);
            }
            // idleFor advances the looper clock by 20 ms and runs the tasks due by then, so
            // delayed posts and timeouts in the app fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
