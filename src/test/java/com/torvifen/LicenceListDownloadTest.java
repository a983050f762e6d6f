/*
 * Stores a licence id and sets the pump list update flag, then builds PumpLicenseList, which makes
 * the app ask the white list host. The test waits on the main looper for the app's refusal toast.
 * It then checks the path the app asked for and that the WhiteList table holds no rows.
 */
package com.torvifen;

import android.app.Application;
import android.database.DatabaseUtils;

import com.torvifen.activities.PumpLicenseList;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pumpscanner.R;
import com.torvifen.stubs.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * The licence list download, as Settings opens PumpLicenseList to update it: the white list
 * stand-in refuses, the screen shows its own message and the stored list stays empty.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceListDownloadTest {

    @Test
    public void licenceListDownloadIsRefused() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        // Requests already received are counted so that get(asked) below is this test's request,
        // not one left by an earlier test.
        int asked = server.received(ServerStandIn.WHITE_LIST_HOST).size();
        Application app = RuntimeEnvironment.getApplication();
        // Called before the activity is built, so the database exists when the table is counted at
        // the end.
        Global.getDb(app);
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app);
        prefs.putString(Global.SETTINGS_LICENSE_ID, "9999999999");
        prefs.putBoolean(Global.UPDATE_PUMP_LIST, true);

        PumpLicenseList activity = Robolectric.buildActivity(PumpLicenseList.class).setup().get();

        // Await.onMain polls for up to 20 seconds and idles the main looper between polls, because
        // the answer is posted from the app's server task thread.
        Await.onMain(() -> activity.getString(R.string.settings_hint44).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("/psc/checkvalidity/whitelist/9999999999.inq",
                server.received(ServerStandIn.WHITE_LIST_HOST).get(asked).path);
        // queryNumEntries counts rows; zero shows that the refused download stored nothing.
        assertEquals(0, DatabaseUtils.queryNumEntries(Database.getDatabase(), Database.WhiteList.TABLE_NAME));
    }
}
