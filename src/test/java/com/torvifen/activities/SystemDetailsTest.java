package com.torvifen.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pumpscanner.R;
import com.torvifen.stubs.CameraStandIn;
import com.torvifen.stubs.ServerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The site jobs as a user takes them from the launcher: Sites -> a slot -> SystemDetails, and the
 * slot's menu (send, delete).
 *
 * How the role is set: the launcher shows the Sites entry only for user roles 1 to 4
 * (NewEntryView.onStart). The app stores the role itself after a granted licence check
 * (ServerCommunication.changeUserRole): the ordinal of Global.userrole as an int under
 * Global.USER_ROLE in the "settings" preferences (Global.SETTINGS). Each test writes it there the
 * same way, through SharedPreferencesHelper, as PARTNERTECH, together with the values a phone has
 * after earlier starts (EULA and introduction taken, licence state valid, last use set: on a first
 * start the launcher resets the role to CUSTOMERNORMAL, which hides the Sites entry).
 */
@RunWith(RobolectricTestRunner.class)
public class SystemDetailsTest {

    /**
     * The Robolectric application: source of the preferences, the database, the granted
     * permissions and the connectivity shadow.
     */
    private Application app;
    /**
     * Built in openSites; openSlot, save and the menu taps all go through this one instance, so
     * slot assertions on it see results handed back by save.
     */
    private SiteOverview siteOverview;

    @Before
    public void openSites() {
        app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app);
        prefs.putInt(Global.SETTINGS_EULA_VERSION, 1);
        prefs.putInt(Global.SETTINGS_INTRODUCTION_VERSION, 1);
        prefs.putBoolean(Global.OPEN_SAVINGS_CALCULATOR, false);
        prefs.putInt(Global.CURRENT_VERSION_CODE, 321);
        prefs.putLong(Global.SETTINGS_DATE_LAST_USED, now);
        prefs.putLong(Global.SETTINGS_DATE_LAST_OK, now);
        prefs.putInt(Global.SETTINGS_TIME_STATUS, Global.timeStatus.TIME_VALID.ordinal());
        // Stored as an ordinal, so the int written depends on PARTNERTECH's position in
        // Global.userrole.
        prefs.putInt(Global.USER_ROLE, Global.userrole.PARTNERTECH.ordinal());
        // The phone starts offline, so the launcher asks no licence server; sending goes online.
        setNetwork(null);

        NewEntryView launcher = Robolectric.buildActivity(NewEntryView.class).setup().get();
        View sites = launcher.findViewById(R.id.new_entry_view_sites_ll);
        // Checked before the tap, so a role the launcher did not keep fails here and not later at
        // a missing intent.
        assertEquals(View.VISIBLE, sites.getVisibility());
        sites.performClick();
        // The next activity is not started automatically; its intent is read from the launcher's
        // shadow and SiteOverview is built from it, extras included.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SiteOverview.class.getName(), intent.getComponent().getClassName());
        siteOverview = Robolectric.buildActivity(SiteOverview.class, intent).setup().get();
    }

    @Test
    public void newSiteIsSavedAndShownInSiteOverview() throws Exception {
        // Pump type item 0; the assertion below shows it is stored as "submersible".
        SystemDetails details = openSlot(R.id.site_overview_system1_container_ll, 0);
        enterSiteAndSave(details, "Well North");

        assertSlotShows(siteOverview, R.id.site_overview_system1_title_tv, R.id.site_overview_system1_ll, "Well North");
        // A fresh SiteOverview, without an intent, must read the slot back from storage rather
        // than from the first instance's views.
        SiteOverview reopened = Robolectric.buildActivity(SiteOverview.class).setup().get();
        assertSlotShows(reopened, R.id.site_overview_system1_title_tv, R.id.site_overview_system1_ll, "Well North");
        // Arguments are table, column, key column and key value, quoted as an SQL literal;
        // system_id 1 is the row of the slot filled above.
        JSONObject content = new JSONObject(Global.getDb(app).queryText("PumpSystems", "system_content", "system_id", "'1'"));
        assertEquals("submersible", content.getString(Global.SYSTEM_PUMP_TYPE));
        // Only photo 1 was taken, so the second photo name is stored as an empty string.
        assertEquals("", content.getString(Global.SYSTEM_PIC2_PIC));
        // The stored photo name is relative and is appended to the media path; a non-empty file
        // shows a picture was kept for it.
        assertTrue(new File(SystemDetails.getMediaPath() + content.getString(Global.SYSTEM_PIC1_PIC)).length() > 0);
    }

    @Test
    public void editingASiteAgainShowsItsValues() throws Exception {
        // Pump type item 1, which reappears below as position 1 of the pump-type spinner.
        enterSiteAndSave(openSlot(R.id.site_overview_system2_container_ll, 1), "Farm Pool");

        // -1 skips the pump-type dialog because a filled slot opens straight into its details.
        SystemDetails details = openSlot(R.id.site_overview_system2_container_ll, -1);
        assertEquals("Farm Pool", text(details, R.id.system_details_name_et));
        assertEquals("Near the barn", text(details, R.id.system_details_location_et));
        assertEquals("42.5", text(details, R.id.system_details_tdh_et));
        // Unit item 1, chosen in enterSiteAndSave, reads back as "ft".
        assertEquals("ft", ((Spinner) details.findViewById(R.id.system_details_tdh_unit_sp)).getSelectedItem());
        assertEquals(1, ((Spinner) details.findViewById(R.id.system_details_pump_type_sp)).getSelectedItemPosition());
        assertTrue(((CheckBox) details.findViewById(R.id.system_details_nrv_cb)).isChecked());
        // Never clicked, so it keeps its unchecked state.
        assertFalse(((CheckBox) details.findViewById(R.id.system_details_filter_cb)).isChecked());
        assertEquals("Pump head", text(details, R.id.system_details_pic1_caption_et));
        String photo = ((TextView) details.findViewById(R.id.system_details_pic1_tv)).getText().toString();
        assertTrue(photo, new File(SystemDetails.getMediaPath() + photo).isFile());

        ((EditText) details.findViewById(R.id.system_details_name_et)).setText("Farm Pool East");
        // Only the name changes; the checks below show location and photo survive the second save.
        save(details);
        assertSlotShows(siteOverview, R.id.site_overview_system2_title_tv, R.id.site_overview_system2_ll, "Farm Pool East");
        JSONObject content = new JSONObject(Global.getDb(app).queryText("PumpSystems", "system_content", "system_id", "'2'"));
        assertEquals("Near the barn", content.getString(Global.SYSTEM_LOCATION));
        assertEquals(photo, content.getString(Global.SYSTEM_PIC1_PIC));
    }

    @Test
    public void deleteRemovesTheSite() throws Exception {
        enterSiteAndSave(openSlot(R.id.site_overview_system3_container_ll, 2), "Old Well");

        // The slot's menu lists send and delete; item 1 is delete, which is then confirmed with
        // the positive button.
        siteOverview.findViewById(R.id.site_overview_menu_3_iv).performClick();
        shadowOf(latestDialog()).clickOnItem(1);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets anything the confirmation posted to the main looper run before the slot is checked.
        idle();

        assertSlotEmpty(siteOverview, R.id.site_overview_system3_title_tv, R.id.site_overview_system3_ll);
        // An empty name is what the query yields for slot 3 after deletion.
        assertEquals("", Global.getDb(app).queryText("PumpSystems", "system_name", "system_id", "'3'"));
        SiteOverview reopened = Robolectric.buildActivity(SiteOverview.class).setup().get();
        assertSlotEmpty(reopened, R.id.site_overview_system3_title_tv, R.id.site_overview_system3_ll);
    }

    @Test
    public void sendPostsTheSiteAndItsPhotoToTheServer() throws Exception {
        enterSiteAndSave(openSlot(R.id.site_overview_system4_container_ll, 0), "Hill Tank");
        // Read before sending because a successful send clears the slot and its row.
        String photo = new JSONObject(Global.getDb(app).queryText("PumpSystems", "system_content", "system_id", "'4'"))
                .getString(Global.SYSTEM_PIC1_PIC);
        ServerStandIn server = ServerStandIn.start();
        int sites = server.received(ServerStandIn.SITE_HOST).size();
        int photos = server.received(ServerStandIn.PHOTO_HOST).size();
        // The phone goes online only now, after the launcher in openSites ran offline.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));

        siteOverview.findViewById(R.id.site_overview_menu_4_iv).performClick();
        // Item 0 of the slot menu is send.
        shadowOf(latestDialog()).clickOnItem(0);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String sent = siteOverview.getString(R.string.siteinfo_hint13);
        long end = System.currentTimeMillis() + 20000;
        // Sending runs asynchronously and other toasts may come first, so this waits up to 20 s
        // for the exact success text, idling the main looper and sleeping 20 ms each round.
        while (!sent.equals(ShadowToast.getTextOfLatestToast())) {
            if (System.currentTimeMillis() > end) {
                fail("no success toast, last: " + ShadowToast.getTextOfLatestToast());
            }
            idle();
            Thread.sleep(20);
        }

        List<ServerStandIn.Received> json = server.received(ServerStandIn.SITE_HOST);
        assertEquals(sites + 1, json.size());
        assertEquals("POST /psc/systemtransfer.data", json.get(sites).method + " " + json.get(sites).path);
        JSONObject site = new JSONObject(json.get(sites).bodyText());
        assertEquals("Hill Tank", site.getString(Global.SYSTEM_NAME));
        assertEquals(photo, site.getString(Global.SYSTEM_PIC1_PIC));
        List<ServerStandIn.Received> uploads = server.received(ServerStandIn.PHOTO_HOST);
        assertEquals(photos + 1, uploads.size());
        assertEquals("POST /psc/systemtransfer.photos", uploads.get(photos).method + " " + uploads.get(photos).path);
        String upload = uploads.get(photos).bodyText();
        // The upload is a multipart form whose file field is named myFile and carries the photo's
        // name.
        assertTrue(upload, upload.contains("name=\"myFile\""));
        assertTrue(upload, upload.contains(photo));
        byte[] photoBytes = Files.readAllBytes(new File(SystemDetails.getMediaPath() + photo).toPath());
        // The raw body bytes are searched because the image data is not text; the length check
        // keeps an empty file from matching trivially.
        assertTrue(photoBytes.length > 0 && contains(uploads.get(photos).body, photoBytes));
        // On success the code clears the slot.
        assertSlotEmpty(siteOverview, R.id.site_overview_system4_title_tv, R.id.site_overview_system4_ll);
        assertEquals("", Global.getDb(app).queryText("PumpSystems", "system_name", "system_id", "'4'"));
    }

    /**
     * Taps a slot; an empty one first asks for the pump type (pumpType: the item tapped, or -1 for
     * a slot that has a site). Returns the details screen that SiteOverview starts.
     */
    private SystemDetails openSlot(int containerId, int pumpType) {
        siteOverview.findViewById(containerId).performClick();
        if (pumpType >= 0) {
            shadowOf(latestDialog()).clickOnItem(pumpType);
        }
        // The request code must be SYSTEM_DETAIL; save later passes this same intent to
        // receiveResult, which finds the request code by it.
        ShadowActivity.IntentForResult started = shadowOf(siteOverview).getNextStartedActivityForResult();
        assertEquals(SystemDetails.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Global.connectionCode.SYSTEM_DETAIL.ordinal(), started.requestCode);
        return Robolectric.buildActivity(SystemDetails.class, started.intent).setup().get();
    }

    /**
     * Types the values, takes photo 1 with the camera (the user allows the camera) and saves.
     */
    private void enterSiteAndSave(SystemDetails details, String name) {
        ((EditText) details.findViewById(R.id.system_details_name_et)).setText(name);
        ((EditText) details.findViewById(R.id.system_details_location_et)).setText("Near the barn");
        ((EditText) details.findViewById(R.id.system_details_tdh_et)).setText("42.5");
        ((Spinner) details.findViewById(R.id.system_details_tdh_unit_sp)).setSelection(1);
        // One click turns the unchecked box on; a second click would turn it off again.
        details.findViewById(R.id.system_details_nrv_cb).performClick();
        ((EditText) details.findViewById(R.id.system_details_pic1_caption_et)).setText("Pump head");

        // Granted before the tap so the button starts the camera for a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        details.findViewById(R.id.system_details_pic1_btn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(details).getNextStartedActivityForResult();
        // No camera activity runs; CameraStandIn builds the result from the request intent and it
        // arrives as RESULT_OK.
        shadowOf(details).receiveResult(camera.intent, Activity.RESULT_OK, CameraStandIn.takePicture(camera.intent));
        // A photo name in the view shows the camera result was handled.
        assertFalse(((TextView) details.findViewById(R.id.system_details_pic1_tv)).getText().toString().isEmpty());
        save(details);
    }

    /**
     * Taps Save and hands the details screen's result back to SiteOverview.
     */
    private void save(SystemDetails details) {
        details.findViewById(R.id.system_details_save_btn).performClick();
        // Saving finishes SystemDetails; its result code and intent are then read from its shadow.
        assertTrue(details.isFinishing());
        shadowOf(siteOverview).receiveResult(details.getIntent(), shadowOf(details).getResultCode(),
                shadowOf(details).getResultIntent());
    }

    private static void assertSlotShows(Activity activity, int titleId, int menuId, String name) {
        assertEquals(name, ((TextView) activity.findViewById(titleId)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(menuId).getVisibility());
    }

    private static void assertSlotEmpty(Activity activity, int titleId, int menuId) {
        // An empty slot shows the generic siteinfo_system title and an INVISIBLE menu, not GONE.
        assertEquals(activity.getString(R.string.siteinfo_system), ((TextView) activity.findViewById(titleId)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(menuId).getVisibility());
    }

    private static boolean contains(byte[] body, byte[] part) {
        // Tries each start offset where part still fits; an empty part would match at offset 0,
        // e.g. body of 3 bytes and part of 0 returns true.
        for (int i = 0; i + part.length <= body.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(body, i, i + part.length), part)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        // Idles first so a dialog shown through a posted task exists, then requires that it is
        // showing.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private void setNetwork(NetworkInfo networkInfo) {
        // Null sets no active network, which openSites uses for offline; a connected NetworkInfo
        // puts the phone online.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
    }

    private static void idle() {
        // Runs every task queued on the main looper, including posted toasts and dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
