package com.torvifen;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.torvifen.activities.SiteOverview;
import com.torvifen.activities.SystemDetails;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.db.Database;
import com.torvifen.pumpscanner.R;
import com.torvifen.stubs.ServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The site upload from SiteOverview, on Wi-Fi: a stored site with one photo is sent from its
 * menu; its data and its photo arrive at the site stand-ins, which answer success, and the screen
 * reports it and clears the slot.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteUploadTest {

    @Test
    public void siteAndPhotoArriveAtTheServer() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        int sites = server.received(ServerStandIn.SITE_HOST).size();
        int photos = server.received(ServerStandIn.PHOTO_HOST).size();
        Application app = RuntimeEnvironment.getApplication();
        Database db = Global.getDb(app);
        JSONObject site = new JSONObject();
        site.put(Global.SYSTEM_NAME, "Well 1");
        String[] pictures = {Global.SYSTEM_PIC1_PIC, Global.SYSTEM_PIC2_PIC, Global.SYSTEM_PIC3_PIC, Global.SYSTEM_PIC4_PIC,
                Global.SYSTEM_PIC5_PIC, Global.SYSTEM_PIC6_PIC, Global.SYSTEM_PIC7_PIC, Global.SYSTEM_PIC8_PIC,
                Global.SYSTEM_PIC9_PIC, Global.SYSTEM_PIC10_PIC};
        for (String picture : pictures) {
            site.put(picture, "");
        }
        site.put(Global.SYSTEM_PIC1_PIC, "well1.jpg");
        ContentValues cv = new ContentValues();
        cv.put(Database.PumpSystems.SYSTEM_ID, "1");
        cv.put(Database.PumpSystems.SYSTEM_NAME, "Well 1");
        cv.put(Database.PumpSystems.SYSTEM_CONTENT, site.toString());
        db.editPumpSystems(cv, "1", false);
        File photo = new File(SystemDetails.getMediaPath() + "well1.jpg");
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write("photo bytes".getBytes(StandardCharsets.US_ASCII));
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));

        SiteOverview activity = Robolectric.buildActivity(SiteOverview.class).setup().get();
        activity.findViewById(R.id.site_overview_menu_1_iv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Await.onMain(() -> activity.getString(R.string.siteinfo_hint13).equals(ShadowToast.getTextOfLatestToast()));
        List<ServerStandIn.Received> sent = server.received(ServerStandIn.SITE_HOST);
        assertEquals(sites + 1, sent.size());
        assertEquals("POST /psc/systemtransfer.data", sent.get(sites).method + " " + sent.get(sites).path);
        assertEquals("Well 1", new JSONObject(sent.get(sites).bodyText()).getString(Global.SYSTEM_NAME));
        ServerStandIn.Received upload = server.received(ServerStandIn.PHOTO_HOST).get(photos);
        assertEquals("POST /psc/systemtransfer.photos", upload.method + " " + upload.path);
        assertTrue(upload.bodyText(), upload.bodyText().contains("name=\"myFile\""));
        assertTrue(upload.bodyText(), upload.bodyText().contains("photo bytes"));
        assertEquals("", db.queryText("PumpSystems", "system_name", "system_id", "'1'"));
    }
}
