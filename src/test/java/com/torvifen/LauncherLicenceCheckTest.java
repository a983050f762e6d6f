package com.torvifen;

import android.app.AlertDialog;
import android.app.Application;

import com.torvifen.activities.NewEntryView;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pumpscanner.R;
import com.torvifen.stubs.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's licence check on a first start (EULA and introduction already taken): it reaches
 * the licence server stand-in, is refused with the app's own message, and the trial state that
 * the first start set stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherLicenceCheckTest {

    @Test
    public void launcherLicenceCheckIsRefusedAndTrialStays() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        int asked = server.received(ServerStandIn.LICENCE_HOST).size();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app);
        prefs.putInt(Global.SETTINGS_EULA_VERSION, 1);
        prefs.putInt(Global.SETTINGS_INTRODUCTION_VERSION, 1);
        prefs.putBoolean(Global.OPEN_SAVINGS_CALCULATOR, false);
        prefs.putInt(Global.CURRENT_VERSION_CODE, 321);
        prefs.putLong(Global.SETTINGS_DATE_LAST_USED, 0);

        NewEntryView activity = Robolectric.buildActivity(NewEntryView.class).setup().get();

        Await.onMain(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && activity.getString(R.string.settings_hint18).equals(String.valueOf(shadowOf(dialog).getTitle()));
        });
        ServerStandIn.Received request = server.received(ServerStandIn.LICENCE_HOST).get(asked);
        assertTrue(request.path, request.path.startsWith("/psc/checkvalidity/9999999999/3.21/"));
        assertEquals(activity.getString(R.string.settings_hint19),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // the trial as the first start set it: reserve time, last OK date 60 days before the start
        assertEquals(Global.timeStatus.TIME_RESERVE.ordinal(), prefs.getInt(Global.SETTINGS_TIME_STATUS, -1));
        assertEquals(prefs.getLong(Global.SETTINGS_DATE_LAST_USED, 0) - 5184000000L, prefs.getLong(Global.SETTINGS_DATE_LAST_OK, -1));
        assertEquals(Global.userrole.CUSTOMERNORMAL.ordinal(), prefs.getInt(Global.USER_ROLE, -1));
        assertEquals("9999999999", prefs.getString(Global.SETTINGS_LICENSE_ID, ""));
    }
}
