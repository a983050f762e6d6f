package com.torvifen.communicator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.activities.NewEntryView;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import com.torvifen.stubs.CommunicatorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The communicator jobs from the launcher, against the communicator stand-in at the other end of
 * the shadow Bluetooth socket: Communicators, discovery finds the stand-in, CommDashboard connects
 * through the Bluetooth service, and its screens show and send what the communicator answers.
 *
 * How the communicator is opened: a tap opens a communicator only when it is on the licence white
 * list or the user is a super user, and the white list stand-in refuses, so a tap ends in the
 * white-list hint (checked in the first test). The stand-in is a communicator this phone has
 * opened before (its row as CommStart stores it on a first connect), which the list's long-press
 * menu connects. The phone is the one SystemDetailsTest describes: earlier starts taken, offline,
 * and the user role the app stores after a granted licence check (PARTNERTECH), for which the
 * dashboard shows the Operations and Firmware update tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest {

    private Application app;
    private CommunicatorStandIn standIn;
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // Binding runs the app's own service as Android would.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        // a new install: the app's process-wide helpers hold nothing from an earlier test
        ReflectionHelpers.setStaticField(SharedPreferencesHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(Global.class, "db", null);
        long now = System.currentTimeMillis();
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app);
        prefs.putInt(Global.SETTINGS_EULA_VERSION, 1);
        prefs.putInt(Global.SETTINGS_INTRODUCTION_VERSION, 1);
        prefs.putBoolean(Global.OPEN_SAVINGS_CALCULATOR, false);
        prefs.putInt(Global.CURRENT_VERSION_CODE, 321);
        prefs.putLong(Global.SETTINGS_DATE_LAST_USED, now);
        prefs.putLong(Global.SETTINGS_DATE_LAST_OK, now);
        prefs.putInt(Global.SETTINGS_TIME_STATUS, Global.timeStatus.TIME_VALID.ordinal());
        prefs.putInt(Global.USER_ROLE, Global.userrole.PARTNERTECH.ordinal());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        ContentValues known = new ContentValues();
        known.put("mac", CommunicatorStandIn.ADDRESS);
        known.put("name", CommunicatorStandIn.SERIAL);
        known.put("device_temperature", -100);
        Global.getDb(app).editCommConnection(known, CommunicatorStandIn.ADDRESS, false);
        // a fresh app: no link has set a protocol version yet
        DeviceSettings.getInstance().setProtocolVersion(Global.UNKNOWN_GENERATION);
        // the antenna screen's pace sounds: Robolectric's media player plays what it is told of
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        standIn = new CommunicatorStandIn(app);
        standIn.start();
    }

    /**
     * Closes the screens the test opened, last first, as a user leaving them would: their links,
     * receivers and background loops end with them and reach no later test.
     */
    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
        idle();
        standIn.stop();
    }

    @Test
    public void discoveredCommunicatorConnectsAndShowsItsValues() {
        CommStart list = openList();
        tap(list, row(list, CommunicatorStandIn.SERIAL));
        assertEquals(app.getString(R.string.com_start_hint1), title(ShadowAlertDialog.getLatestAlertDialog()));
        press(DialogInterface.BUTTON_NEGATIVE);

        CommDashboard dashboard = connect(list);
        assertEquals(Global.SECOND_GENERATION, DeviceSettings.getInstance().getProtocolVersion());

        dashboard.findViewById(R.id.comm_dashboard_actual_layout).performClick();
        Activity overview = open(dashboard, CommOverview.class);
        overview.findViewById(R.id.check_button).performClick();
        final TextView pump1 = (TextView) overview.findViewById(R.id.overview_bluetooth_device_1_label);
        idleUntil("the overview", () -> "Well pump 1".equals(pump1.getText().toString()));
        assertEquals(R.drawable.onsite_ok, image(overview, R.id.overview_battery_image));
        assertEquals(R.drawable.onsite_ok, image(overview, R.id.overview_gsm_quality_image));
        assertEquals(R.drawable.onsite_ok, image(overview, R.id.overview_bluetooth_device_1_image));
        assertEquals(R.drawable.onsite_warning, image(overview, R.id.overview_bluetooth_device_2_image));

        overview.findViewById(R.id.detail_button).performClick();
        Activity actual = open(overview, CommActual.class);
        final TextView software = (TextView) actual.findViewById(R.id.comm_actual_software_value);
        idleUntil("the live values", () -> "5.10".equals(software.getText().toString()));
        final TextView sim = (TextView) actual.findViewById(R.id.comm_actual_SIM_ID_value);
        idleUntil("the SIM", () -> "89000000000000000042".equals(sim.getText().toString()));
        assertTrue(text(actual, R.id.comm_actual_battery_value).startsWith("82"));
        assertEquals("04:26", text(actual, R.id.comm_actual_count_down_value));
        assertEquals("262", text(actual, R.id.comm_actual_mcc_value));
        assertEquals("46227", text(actual, R.id.comm_actual_cellid_value));
        assertEquals(app.getString(R.string.com_actual_p_server), text(actual, R.id.comm_actual_server_address_value));
        assertEquals("Well pump 2", text(actual, R.id.comm_actual_bluetooth_device_2_label));
    }

    @Test
    public void settingsChangeReachesTheCommunicator() {
        CommDashboard dashboard = connect(openList());

        dashboard.findViewById(R.id.comm_dashboard_settings_layout).performClick();
        Activity settings = open(dashboard, CommSettings.class);
        final EditText name = (EditText) settings.findViewById(R.id.comm_name_value2);
        idleUntil("the settings", () -> "Stand-in communicator".equals(name.getText().toString()));

        name.setText("Well 9");
        ((Spinner) settings.findViewById(R.id.trigger_change_sample_spinner)).setSelection(3);   // every 60 minutes
        idle();
        settings.findViewById(R.id.save_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        shadowOf(dashboard).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        idleUntil("the communicator to keep the settings", () -> "Well 9".equals(standIn.name()) && standIn.sampleRate() == 6);
    }

    @Test
    public void operationsReachTheCommunicatorAndTheAntennaShowsTheSignal() {
        CommDashboard dashboard = connect(openList());

        dashboard.findViewById(R.id.comm_dashboard_operations_layout).performClick();
        Activity operations = open(dashboard, CommOperations.class);
        operations.findViewById(R.id.antenna_adjust_button).performClick();
        Activity antenna = open(operations, CommAntenna.class);
        final TextView latest = (TextView) antenna.findViewById(R.id.comm_antenna_latest_value);
        idleUntil("a signal", () -> latest.getText().toString().matches("\\d+ %"));
        final String first = latest.getText().toString();
        idleUntil("another signal", () -> !first.equals(latest.getText().toString()));
        assertEquals(app.getString(R.string.com_ant_id) + ": 46228", text(antenna, R.id.cell_1_id));
        assertEquals(app.getString(R.string.com_ant_rssi) + ": 35 %", text(antenna, R.id.cell_1_rssi));
        antenna.findViewById(R.id.back_button).performClick();
        closeFinished();

        // no screen gives the reset retry result; the dashboard sends it when it gets one
        shadowOf(dashboard).receiveResult(operations.getIntent(), Global.connectionCode.COMM_RESET_RETRY.ordinal(), new Intent());
        idleUntil("the retry reset", () -> standIn.retryResets == 1);

        operations.findViewById(R.id.trigger_rescan_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(dashboard).receiveResult(operations.getIntent(), shadowOf(operations).getResultCode(), shadowOf(operations).getResultIntent());
        idleUntil("the rescan", () -> standIn.rescans == 1);
        // a rescan (and a sample) ends the dashboard's link
        assertTrue(dashboard.isFinishing());
        idleUntil("the link to end", () -> !standIn.linked());

        dashboard = connect(openList());
        dashboard.findViewById(R.id.comm_dashboard_operations_layout).performClick();
        operations = open(dashboard, CommOperations.class);
        operations.findViewById(R.id.trigger_sampling_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(dashboard).receiveResult(operations.getIntent(), shadowOf(operations).getResultCode(), shadowOf(operations).getResultIntent());
        idleUntil("the sample", () -> standIn.samplesNow == 1);
    }

    @Test
    public void firmwareUpdateSendsTheImageToTheEnd() {
        CommDashboard dashboard = connect(openList());
        startUpdate(dashboard);

        idleUntil("the end of the image", () -> standIn.firmwareComplete);
        // 4096 bytes in blocks of 256
        assertEquals(16, standIn.firmwareBlocks);
        idleUntil("the result", () -> isResult(ShadowAlertDialog.getLatestAlertDialog(), R.string.dash_hint3));
    }

    /** With the end left unanswered, Back and OK still end the update, as failed. */
    @Test
    public void unansweredEndIsEndedByBack() {
        CommDashboard dashboard = connect(openList());
        standIn.answerEnd = false;
        startUpdate(dashboard);

        idleUntil("the end of the image", () -> standIn.firmwareComplete);
        dashboard.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil("the failure", () -> isResult(ShadowAlertDialog.getLatestAlertDialog(), R.string.dash_hint4));
    }

    @Test
    public void demoCommunicatorOpensTheSameScreensWithoutADevice() {
        CommStart list = openList();
        tap(list, row(list, "Demo Comm"));
        CommDashboard dashboard = (CommDashboard) open(list, CommDashboard.class);

        dashboard.findViewById(R.id.comm_dashboard_actual_layout).performClick();
        Activity overview = open(dashboard, CommOverview.class);
        assertEquals(R.drawable.onsite_ok, image(overview, R.id.overview_battery_image));
        assertEquals(app.getString(R.string.demo_pump_title) + " 1", text(overview, R.id.overview_bluetooth_device_1_label));
        overview.findViewById(R.id.detail_button).performClick();
        assertEquals("5.20", text(open(overview, CommActual.class), R.id.comm_actual_software_value));

        dashboard.findViewById(R.id.comm_dashboard_settings_layout).performClick();
        assertEquals("Demo Communicator", text(open(dashboard, CommSettings.class), R.id.comm_name_value2));

        dashboard.findViewById(R.id.comm_dashboard_operations_layout).performClick();
        Activity operations = open(dashboard, CommOperations.class);
        operations.findViewById(R.id.antenna_adjust_button).performClick();
        final TextView latest = (TextView) open(operations, CommAntenna.class).findViewById(R.id.comm_antenna_latest_value);
        idleUntil("a simulated signal", () -> latest.getText().toString().matches("\\d+ %"));

        dashboard.findViewById(R.id.comm_dashboard_firmupdate_layout).performClick();
        Activity update = open(dashboard, CommFirmUpdate.class);
        update.findViewById(R.id.commUpdateButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(dashboard).receiveResult(update.getIntent(), shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        idleUntil("the simulated update", () -> isResult(ShadowAlertDialog.getLatestAlertDialog(), R.string.dash_hint3));
    }

    /** Launcher, Communicators; the list's discovery finds the stand-in. */
    private CommStart openList() {
        NewEntryView launcher = track(Robolectric.buildActivity(NewEntryView.class)).setup().get();
        launcher.findViewById(R.id.new_entry_view_comm_ll).performClick();
        CommStart list = (CommStart) open(launcher, CommStart.class);
        standIn.announce();
        idle();
        return list;
    }

    /** The stand-in's long-press menu, Connect; waits until the dashboard's tiles open. */
    private CommDashboard connect(CommStart list) {
        int position = row(list, CommunicatorStandIn.SERIAL);
        ListView listView = (ListView) list.findViewById(R.id.commListView);
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        CommDashboard dashboard = (CommDashboard) open(list, CommDashboard.class);
        final View settings = dashboard.findViewById(R.id.comm_dashboard_settings_layout);
        idleUntil("the dashboard", () -> standIn.linked() && settings.isClickable());
        return dashboard;
    }

    private static int row(CommStart list, String name) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.commListView)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Map<?, ?>) adapter.getItem(i)).containsValue(name)) {
                return i;
            }
        }
        fail(name + " is not listed");
        return -1;
    }

    private static void tap(CommStart list, int position) {
        ListView listView = (ListView) list.findViewById(R.id.commListView);
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        idle();
    }

    /** Starts the screen of the class that the activity opened last. */
    private static Activity open(Activity from, Class<? extends Activity> type) {
        closeFinished();
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                Activity activity = track(Robolectric.buildActivity(type, next)).setup().visible().get();
                idle();
                return activity;
            }
        }
        fail(type.getSimpleName() + " was not opened");
        return null;
    }

    /** A button of the dialog on top; the dialog answers on the main looper. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Closes the screens that have finished, as Android does once the user has left them. */
    private static void closeFinished() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                screens.remove(i).pause().stop().destroy();
            }
        }
        idle();
    }

    private static <T extends Activity> ActivityController<T> track(ActivityController<T> screen) {
        screens.add(screen);
        return screen;
    }

    /** Firmware update, its version read, Update and OK; the dashboard takes the result. */
    private void startUpdate(CommDashboard dashboard) {
        dashboard.findViewById(R.id.comm_dashboard_firmupdate_layout).performClick();
        Activity update = open(dashboard, CommFirmUpdate.class);
        final TextView version = (TextView) update.findViewById(R.id.firmware_actual_value);
        idleUntil("the firmware version", () -> "5.10".equals(version.getText().toString()));
        update.findViewById(R.id.commUpdateButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(dashboard).receiveResult(update.getIntent(), shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
    }

    private boolean isResult(AlertDialog dialog, int message) {
        return dialog != null && dialog.isShowing() && app.getString(R.string.firm_title).equals(title(dialog))
                && app.getString(message).equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    private static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Condition {
        boolean holds();
    }

    /** Runs the main looper, with its clock moving as this machine's, until the condition holds. */
    private static void idleUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
