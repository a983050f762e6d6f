/*
 * Checks the app update path from the Settings dialog to the installer intent. With the download
 * flag set and storage permission granted, building Settings shows the update dialog, and its
 * positive button starts the download. DownloadServiceStandIn then completes that download. The
 * test then checks the request the app host received, the installer intent, and the bytes of the
 * saved file.
 */
package com.torvifen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.torvifen.activities.Settings;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pumpscanner.R;
import com.torvifen.stubs.DownloadServiceStandIn;
import com.torvifen.stubs.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app update from the server: the launcher's update button leaves the download flag for
 * Settings, whose update dialog starts the download; the phone's download service (stand-in)
 * fetches it from the app download stand-in, and the app hands the file to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateDownloadTest {

    @Test
    public void updateDownloadReachesTheServerAndOpensTheInstaller() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        // The server keeps requests across tests, so counting those already received for APP_HOST
        // lets get(asked) below pick the first request this test caused.
        int asked = server.received(ServerStandIn.APP_HOST).size();
        Application app = RuntimeEnvironment.getApplication();
        // one shared storage as on a phone: public Download folder under the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Grants the permission on the application shadow, so the app's checks for
        // WRITE_EXTERNAL_STORAGE succeed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The flag is stored where the launcher's update button leaves it, so Settings shows the
        // update dialog during setup without any tap.
        SharedPreferencesHelper.getInstance(app).putBoolean(Global.SETTINGS_DOWNLOAD_FLAG, true);

        Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
        // getLatestAlertDialog returns the last dialog shown, which is the update dialog only as
        // long as Settings shows nothing after it during setup.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.settings_hint13), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.download_from_server),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, so the download is queued before completeDownloads
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one download must be pending and completed; a request enqueued twice would make
        // the count 2.
        assertEquals(1, DownloadServiceStandIn.completeDownloads(app));
        // A second idle delivers what the completed download posted to the main thread, which
        // leads the app to start the installer activity.
        shadowOf(Looper.getMainLooper()).idle();

        ServerStandIn.Received request = server.received(ServerStandIn.APP_HOST).get(asked);
        assertEquals("GET /current/pumpscanner/stable/Acme_PumpScanner.apk", request.method + " " + request.path);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file name is read from the installer's URI, so the byte check below reads the same
        // file the app handed over.
        String name = installer.getData().getLastPathSegment();
        assertTrue(name, name.startsWith("Acme_PS_"));
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        // The saved file must hold exactly the bytes the app host served.
        assertArrayEquals(ServerStandIn.APP_FILE, Files.readAllBytes(downloaded.toPath()));
    }
}
