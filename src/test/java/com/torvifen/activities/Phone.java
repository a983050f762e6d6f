package com.torvifen.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone that the launcher's jobs run on: a new install (the app's process-wide helpers hold
 * nothing from an earlier test), the network on or off, and the screens as the user moves from
 * one to the next, each paused when the next one comes up, as Android does.
 */
class Phone {

    private static final Map<Activity, ActivityController<? extends Activity>> screens = new LinkedHashMap<>();

    /** Gives the JVM back as it was found, so tests after these start from Robolectric's defaults. */
    static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void after() {
                System.clearProperty(REAL_SPINNER);
                forget();
            }
        };
    }

    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    private static void forget() {
        screens.clear();
        ReflectionHelpers.setStaticField(SharedPreferencesHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(Global.class, "db", null);
    }

    static SharedPreferencesHelper newInstall(boolean online) {
        forget();
        // a spinner tells its listener of a selection after layout, as on a phone, not from
        // inside setSelection
        System.setProperty(REAL_SPINNER, "true");
        Application app = RuntimeEnvironment.getApplication();
        if (!online) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        return SharedPreferencesHelper.getInstance(app);
    }

    /** A phone on which the EULA and the introduction were taken and the changelog seen. */
    static SharedPreferencesHelper setUp(boolean online) {
        SharedPreferencesHelper prefs = newInstall(online);
        prefs.putInt(Global.SETTINGS_EULA_VERSION, 1);
        prefs.putBoolean(Global.SETTINGS_EULA_ACCEPTED, true);
        prefs.putInt(Global.SETTINGS_INTRODUCTION_VERSION, 1);
        prefs.putInt(Global.CURRENT_VERSION_CODE, 321);
        prefs.putBoolean(Global.OPEN_SAVINGS_CALCULATOR, false);
        return prefs;
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** The screen that {@code from} started, or one of that class brought back to the front. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail(from.getClass().getSimpleName() + " started no screen");
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        screens.get(from).pause().stop();
        if (from.isFinishing()) {
            screens.remove(from).destroy();
        }
        for (Map.Entry<Activity, ActivityController<? extends Activity>> screen : screens.entrySet()) {
            if (screen.getKey().getClass() == type && !screen.getKey().isFinishing()
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                screen.getValue().restart().resume();
                idle();
                return (T) screen.getKey();
            }
        }
        return open(type, intent);
    }

    /** Leaves {@code from} (finished, or by back) for the screen below it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T back(Activity from) {
        if (!from.isFinishing()) {
            from.onBackPressed();
        }
        screens.remove(from).pause().stop().destroy();
        Activity below = null;
        for (Activity screen : screens.keySet()) {
            if (!screen.isFinishing()) {
                below = screen;
            }
        }
        screens.get(below).restart().resume();
        idle();
        return (T) below;
    }

    /** The live screen of this class. */
    static Activity screen(Class<? extends Activity> type) {
        for (Activity screen : screens.keySet()) {
            if (screen.getClass() == type && !screen.isFinishing()) {
                return screen;
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app's background work has answered. */
    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** The dialog on screen with this title, or null. */
    static AlertDialog dialog(Activity activity, int title) {
        String text = activity.getString(title);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && owner != activity) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (owner == activity && dialog instanceof AlertDialog && dialog.isShowing()
                    && text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Presses one of the dialog's buttons (DialogInterface.BUTTON_...). */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
