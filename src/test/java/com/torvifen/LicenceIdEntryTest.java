package com.torvifen;

import android.app.AlertDialog;
import android.widget.EditText;

import com.torvifen.activities.Settings;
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
 * Settings' licence id entry: the id typed in is sent to the licence server stand-in, which
 * refuses it; the app shows its own message and keeps the stored licence id, role and trial
 * state.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceIdEntryTest {

    @Test
    public void typedLicenceIdIsRefusedByTheServer() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        int asked = server.received(ServerStandIn.LICENCE_HOST).size();
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString(Global.SETTINGS_LICENSE_ID, "9999999999");
        prefs.putInt(Global.USER_ROLE, Global.userrole.CUSTOMERNORMAL.ordinal());
        prefs.putInt(Global.SETTINGS_TIME_STATUS, Global.timeStatus.TIME_RESERVE.ordinal());

        Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
        ((EditText) activity.findViewById(R.id.submit_code_et)).setText("9999999999");
        activity.findViewById(R.id.Submit_button).performClick();

        Await.onMain(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && activity.getString(R.string.settings_hint18).equals(String.valueOf(shadowOf(dialog).getTitle()));
        });
        ServerStandIn.Received request = server.received(ServerStandIn.LICENCE_HOST).get(asked);
        assertTrue(request.path, request.path.startsWith("/psc/checkvalidity/9999999999/3.21/"));
        assertEquals(activity.getString(R.string.settings_hint19),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("9999999999", prefs.getString(Global.SETTINGS_LICENSE_ID, ""));
        assertEquals(Global.userrole.CUSTOMERNORMAL.ordinal(), prefs.getInt(Global.USER_ROLE, -1));
        assertEquals(Global.timeStatus.TIME_RESERVE.ordinal(), prefs.getInt(Global.SETTINGS_TIME_STATUS, -1));
    }
}
