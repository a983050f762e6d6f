package com.torvifen.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pumpscanner.R;
import com.torvifen.stubs.PumpStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Takes the pump branch as a user does: the pump list, a pump, a dashboard tile, a settings screen,
 * its fields, Save or Cancel, and back to the list.
 */
final class PumpScreens {

    static final String PS2_DEMO = "PS2 Demo";
    static final String PSK2_DEMO = "PSK2 SmartSolution Demo";
    private static final String REAL_SERVICES = "robolectric.bindRealServices";

    private PumpScreens() {
    }

    static SharedPreferencesHelper prefs() {
        return SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * A new install with the demo pumps as the launcher creates them, the first demo tap already
     * taken, and a user role as the licence check stores it.
     */
    static void demoPumps(Global.userrole role) {
        Phone.newInstall(true);
        prefs().putInt(Global.USER_ROLE, role.ordinal());
        prefs().putBoolean(Global.SETTINGS_DEMO_PUMPS_FIRST_USAGE, false);
        Global.getDb(RuntimeEnvironment.getApplication()).createDemoPumps();
    }

    /** A pump kept from an earlier connection, as connectDevice stores a new one. */
    static void storedPump(String address, String name, int deviceClass, int pumpNo, String firmware) {
        ContentValues pump = new ContentValues();
        pump.put("BTMacAddress", address);
        pump.put("pumpName", name);
        pump.put("pumpId", 22000002);
        pump.put("deviceClass", deviceClass);
        pump.put("pumpNo", pumpNo);
        pump.put("DMSoftwareVersion", firmware);
        pump.put("pumpSoftwareVersion", "1.54");
        pump.put("cableLengthValue", 45);
        pump.put("flowMeterFlag", 1);
        pump.put("pressureSensorFlag", 1);
        pump.put("DMAnalogInput1Range", 10);
        Global.getDb(RuntimeEnvironment.getApplication()).editConnection(pump, address, false);
    }

    /** The pump list with the phone's Bluetooth on. */
    static ActivityController<Start> pumpList() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<Start> list = Robolectric.buildActivity(Start.class).setup().visible();
        idle();
        return list;
    }

    /** The rows of the list as the user reads them. */
    static List<String> names(Start start) {
        ListAdapter adapter = ((ListView) start.findViewById(R.id.pumpListView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get("PumpName")));
        }
        return names;
    }

    static int row(Start start, String name) {
        int position = names(start).indexOf(name);
        assertTrue(name + " is listed in " + names(start), position >= 0);
        return position;
    }

    static void tap(Start start, String name) {
        ListView list = (ListView) start.findViewById(R.id.pumpListView);
        int position = row(start, name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps the pump in the list and opens its dashboard. */
    static Dashboard dashboard(ActivityController<Start> list, String name) {
        tap(list.get(), name);
        Dashboard dashboard = open(list.get(), Dashboard.class);
        list.pause().stop();
        return dashboard;
    }

    /** Back from the dashboard to the list, which reloads its rows. */
    static void backToList(ActivityController<Start> list, Dashboard dashboard) {
        dashboard.findViewById(R.id.back_button).performClick();
        assertTrue(dashboard.isFinishing());
        shadowOf(list.get()).receiveResult(dashboard.getIntent(), shadowOf(dashboard).getResultCode(),
                shadowOf(dashboard).getResultIntent());
        list.restart().start().resume();
        idle();
        // the list ignores a tap that comes within a second of the one before
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a dashboard tile and opens the screen it starts, which must be of the given class. */
    static <T extends Activity> T tile(Dashboard dashboard, int tile, Class<T> type) {
        assertTrue("the tile is shown", dashboard.findViewById(tile).isShown());
        dashboard.findViewById(tile).performClick();
        return open(dashboard, type);
    }

    /** The screen of this class that the activity opened; screens it opened on their own before are passed by. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
            assertTrue(type.getSimpleName() + " was opened", next != null);
        } while (!type.getName().equals(next.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, next).setup().visible().get();
        idle();
        return activity;
    }

    interface Condition {
        boolean holds();
    }

    /** Runs the main looper, its clock moving with this machine's, until the condition holds. */
    static void idleUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Save on a connected pump: the dashboard sends the settings at once and reads them back. */
    static void saveAndReadBack(Dashboard dashboard, Activity screen) {
        close(dashboard, screen);
        assertFalse("the settings sent", dashboard.findViewById(R.id.dashboard_system_layout).isClickable());
        tilesReady(dashboard);
    }

    /** Waits until the dashboard has the pump's settings and its tiles open. */
    static void tilesReady(Dashboard dashboard) {
        final View system = dashboard.findViewById(R.id.dashboard_system_layout);
        final View screen = dashboard.findViewById(R.id.dashboard_layout);
        idleUntil("the dashboard", () -> screen.isShown() && system.isClickable());
    }

    /** The stand-in pumps in reach; the dashboard binds the app's own Bluetooth service. */
    static PumpStandIn standIn() {
        System.setProperty(REAL_SERVICES, "true");
        PumpStandIn standIn = new PumpStandIn(RuntimeEnvironment.getApplication());
        standIn.start();
        return standIn;
    }

    static void stop(PumpStandIn standIn) {
        standIn.stop();
        System.clearProperty(REAL_SERVICES);
    }

    /**
     * A stand-in pump of device class 3 or 4 found by the list's discovery, tapped, and logged in
     * to as Admin (the pump has its passwords off).
     */
    static Dashboard connected(ActivityController<Start> list, PumpStandIn standIn, int deviceClass) {
        standIn.announce();
        idle();
        Dashboard dashboard = dashboard(list, standIn.pump(deviceClass).id);
        idleUntil("the login", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) login.findViewById(R.id.username_text)).setText("Admin");
        ((TextView) login.findViewById(R.id.password_text)).setText("secret");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tilesReady(dashboard);
        return dashboard;
    }

    /** Types into a field, which keeps the focus. */
    static void type(View field, String text) {
        assertTrue("the field is shown", field.isShown());
        assertTrue("the field takes the focus", field.requestFocus());
        ((TextView) field).setText(text);
    }

    /** Types into a field and leaves it for another one, as a user moves on. */
    static void enter(View field, String text, View next) {
        type(field, text);
        next.requestFocus();
        idle();
    }

    static void enter(Activity screen, int field, String text, int next) {
        enter(screen.findViewById(field), text, screen.findViewById(next));
    }

    /** A touch on a check box or button: listeners that only take the user's presses see it. */
    static void press(View view) {
        assertTrue("the view is shown", view.isShown());
        assertTrue("the view takes a touch", view.isEnabled());
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        idle();
    }

    /** Opens a time picker with the button and sets a time in it. */
    static void pickTime(View button, int hour, int minute) {
        button.performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // a finger on the clock face and then on OK: the focus is on OK, not on a field
        picker.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Save on a settings screen; the dashboard gets its result. */
    static void save(Dashboard dashboard, Activity screen) {
        close(dashboard, screen);
        idle();
    }

    /** Save closes the screen and hands its settings to the dashboard. */
    private static void close(Dashboard dashboard, Activity screen) {
        screen.findViewById(R.id.save_button).performClick();
        assertTrue("Save closes the screen", screen.isFinishing());
        assertEquals(Global.connectionCode.CHANGE_SETTINGS.ordinal(), shadowOf(screen).getResultCode());
        shadowOf(dashboard).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view that shows the given text. */
    static View named(View root, String label) {
        for (View view : views(root)) {
            if (shows(view, label)) {
                return view;
            }
        }
        fail("nothing shows " + label);
        return null;
    }

    /** The first view of a class after the one that shows the given text, in screen order. */
    static <T extends View> T after(View root, String label, Class<T> type) {
        boolean seen = false;
        for (View view : views(root)) {
            if (seen && type.isInstance(view)) {
                return type.cast(view);
            }
            seen |= shows(view, label);
        }
        fail("no " + type.getSimpleName() + " after " + label);
        return null;
    }

    /** The views of a class inside a part of the screen, in screen order. */
    static <T extends View> List<T> inside(Activity screen, int part, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View view : views(screen.findViewById(part))) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
        }
        return found;
    }

    private static boolean shows(View view, String label) {
        return view instanceof TextView && label.equals(((TextView) view).getText().toString());
    }

    private static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
