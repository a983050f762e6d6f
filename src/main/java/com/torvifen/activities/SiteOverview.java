/*
 * Shows up to five pump-system slots, each backed by a PumpSystems row keyed by system_id '1' to
 * '5', and lets the user open, upload or clear each slot. A slot counts as filled when its
 * system_name is not empty. Tapping a row opens SystemDetails for a result and then refreshes that
 * row. The expand icon opens a menu whose send path checks the network, estimates the upload size,
 * then runs SendSystemTask, which posts the system JSON and its photos and clears the slot on
 * success. The static actualSystemId must be set by a click handler before any of these paths run,
 * and the static imagePaths array is only read or rebuilt under the SiteOverview.class lock.
 */
package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.base.upstream.MultiEntity;
import com.torvifen.base.upstream.PumpScannerHttpClient;
import com.torvifen.base.upstream.PumpSystemManager;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pumpscanner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each slot n has its own title and row widgets, and every switch in this class maps slot n to the
 * widgets numbered n.
 */
public class SiteOverview extends AppCompatActivity {
    private static final String TAG = "SiteOverview";

    /**
     * Row titles for slots 1 to 5: the system name in black when the slot is filled, the
     * placeholder string in gray when it is empty.
     */
    private TextView system1TitleTextView, system2TitleTextView, system3TitleTextView, system4TitleTextView, system5TitleTextView;
    /**
     * Row containers for slots 1 to 5; an empty slot is set to INVISIBLE rather than GONE, so the
     * five rows keep their places in the layout.
     */
    private LinearLayout system1LinearLayout, system2LinearLayout, system3LinearLayout, system4LinearLayout, system5LinearLayout;

    /**
     * Both ids are static, so they are shared by every instance of this activity and survive its
     * recreation within the process. onActivityResult relies on actualSystemId still naming the
     * row that was opened.
     */
    private static int actualSystemId = 0;
    /**
     * Set from actualSystemId by setDeleteSystemId, or from the task's captured id after an
     * upload, and read only by deleteSystem.
     */
    private static int deleteSystemId = 0;

    /**
     * Raw system_content text of the slot being sent, read from the database when the send is
     * confirmed.
     */
    private String systemContent;
    /**
     * Parsed content of the slot being sent. It starts as an empty object, is replaced when a send
     * is confirmed and is reset by deleteSystem; SendSystemTask keeps its own reference taken at
     * construction.
     */
    private JSONObject siteJsonObject = new JSONObject();

    /**
     * Built by OnDetailsClick and reused by the pump-type dialog callback in startDetails, so it
     * must be assigned before startDetails runs.
     */
    private Intent siteDetailsIntent;

    /**
     * File names of the ten possible system photos, rebuilt by setImageName; an empty string marks
     * a photo slot with no picture.
     */
    private static String[] imagePaths = new String[10];

    /**
     * Database helper from Global, assigned in onCreate before loadSystems and every later query.
     */
    private Database db = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.site_overview);
        // The application context is passed rather than the activity.
        db = Global.getDb(getApplicationContext());
        TextView title = (TextView) findViewById(R.id.title_add_tv);
        title.setText("3.21");
        /**
         * LinearLayout
         */
        system1LinearLayout = (LinearLayout) findViewById(R.id.site_overview_system1_ll);
        system2LinearLayout = (LinearLayout) findViewById(R.id.site_overview_system2_ll);
        system3LinearLayout = (LinearLayout) findViewById(R.id.site_overview_system3_ll);
        system4LinearLayout = (LinearLayout) findViewById(R.id.site_overview_system4_ll);
        system5LinearLayout = (LinearLayout) findViewById(R.id.site_overview_system5_ll);
        /**
         * TextView
         */
        system1TitleTextView = (TextView) findViewById(R.id.site_overview_system1_title_tv);
        system2TitleTextView = (TextView) findViewById(R.id.site_overview_system2_title_tv);
        system3TitleTextView = (TextView) findViewById(R.id.site_overview_system3_title_tv);
        system4TitleTextView = (TextView) findViewById(R.id.site_overview_system4_title_tv);
        system5TitleTextView = (TextView) findViewById(R.id.site_overview_system5_title_tv);
        /**
         * Back
         */
        Button cancelButton = (Button) findViewById(R.id.site_overview_back_btn);
        cancelButton.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Runs last because it writes to the views bound above.
        loadSystems();
    }

    /**
     * Reads the name of each of the five slots and shows it, or shows the placeholder and hides
     * the row when the name is empty.
     */
    private void loadSystems() {

        String systemName1 = db.queryText("PumpSystems", "system_name", "system_id",
                "'1'");
        String systemName2 = db.queryText("PumpSystems", "system_name", "system_id",
                "'2'");
        String systemName3 = db.queryText("PumpSystems", "system_name", "system_id",
                "'3'");
        String systemName4 = db.queryText("PumpSystems", "system_name", "system_id",
                "'4'");
        String systemName5 = db.queryText("PumpSystems", "system_name", "system_id",
                "'5'");

        // Any exception thrown while updating a slot is logged and stops the loop there, so the
        // later slots keep whatever state the layout gave them.
        try {
            /**
             * Check system 1
             */
            if (!systemName1.equals("")) {
                system1TitleTextView.setText(systemName1);
                system1TitleTextView.setTextColor(Color.BLACK);
                system1LinearLayout.setVisibility(View.VISIBLE);
            } else {
                system1TitleTextView.setText(R.string.siteinfo_system);
                system1TitleTextView.setTextColor(Color.GRAY);
                system1LinearLayout.setVisibility(View.INVISIBLE);
            }
            /**
             * Check system 2
             */
            if (!systemName2.equals("")) {
                system2TitleTextView.setText(systemName2);
                system2TitleTextView.setTextColor(Color.BLACK);
                system2LinearLayout.setVisibility(View.VISIBLE);
            } else {
                system2TitleTextView.setText(R.string.siteinfo_system);
                system2TitleTextView.setTextColor(Color.GRAY);
                system2LinearLayout.setVisibility(View.INVISIBLE);
            }
            /**
             * Check system 3
             */
            if (!systemName3.equals("")) {
                system3TitleTextView.setText(systemName3);
                system3TitleTextView.setTextColor(Color.BLACK);
                system3LinearLayout.setVisibility(View.VISIBLE);
            } else {
                system3TitleTextView.setText(R.string.siteinfo_system);
                system3TitleTextView.setTextColor(Color.GRAY);
                system3LinearLayout.setVisibility(View.INVISIBLE);
            }
            /**
             * Check system 4
             */
            if (!systemName4.equals("")) {
                system4TitleTextView.setText(systemName4);
                system4TitleTextView.setTextColor(Color.BLACK);
                system4LinearLayout.setVisibility(View.VISIBLE);
            } else {
                system4TitleTextView.setText(R.string.siteinfo_system);
                system4TitleTextView.setTextColor(Color.GRAY);
                system4LinearLayout.setVisibility(View.INVISIBLE);
            }
            /**
             * Check system 5
             */
            if (!systemName5.equals("")) {
                system5TitleTextView.setText(systemName5);
                system5TitleTextView.setTextColor(Color.BLACK);
                system5LinearLayout.setVisibility(View.VISIBLE);
            } else {
                system5TitleTextView.setText(R.string.siteinfo_system);
                system5TitleTextView.setTextColor(Color.GRAY);
                system5LinearLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }


    }

    /**
     * Click on an expand icon. Set the ID of the current open system and show its menu.
     *
     * @param v Expand icon
     */
    public void expandMenuClick(View v) {
        // Only the five menu icons change the id; any other view leaves the previously chosen slot
        // in place, and the menu then acts on that slot.
        switch (v.getId()) {
            case R.id.site_overview_menu_1_iv:
                actualSystemId = 1;
                break;
            case R.id.site_overview_menu_2_iv:
                actualSystemId = 2;
                break;
            case R.id.site_overview_menu_3_iv:
                actualSystemId = 3;
                break;
            case R.id.site_overview_menu_4_iv:
                actualSystemId = 4;
                break;
            case R.id.site_overview_menu_5_iv:
                actualSystemId = 5;
                break;
            default:
                break;
        }
        // The menu options read actualSystemId, so the id has to be set before the menu is shown.
        showContextMenu();
    }

    /**
     * Opens the details screen for the tapped row, passing the slot number as a string extra, for
     * example "3" for the third row.
     */
    public void OnDetailsClick(View v) {
        siteDetailsIntent = new Intent(this, SystemDetails.class);
        try {
            // On an unknown view no extra is added and actualSystemId keeps its old value, yet
            // startDetails still runs with that older id.
            switch (v.getId()) {
                case R.id.site_overview_system1_container_ll:
                    actualSystemId = 1;
                    siteDetailsIntent.putExtra(Global.SYSTEM_ID, actualSystemId + "");
                    break;
                case R.id.site_overview_system2_container_ll:
                    actualSystemId = 2;
                    siteDetailsIntent.putExtra(Global.SYSTEM_ID, actualSystemId + "");
                    break;
                case R.id.site_overview_system3_container_ll:
                    actualSystemId = 3;
                    siteDetailsIntent.putExtra(Global.SYSTEM_ID, actualSystemId + "");
                    break;
                case R.id.site_overview_system4_container_ll:
                    actualSystemId = 4;
                    siteDetailsIntent.putExtra(Global.SYSTEM_ID, actualSystemId + "");
                    break;
                case R.id.site_overview_system5_container_ll:
                    actualSystemId = 5;
                    siteDetailsIntent.putExtra(Global.SYSTEM_ID, actualSystemId + "");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        startDetails();
    }


    /**
     * Open the system details; for an empty system ask for the pump type first.
     */
    private void startDetails() {
        // The id is quoted to form the lookup value, so slot 3 is queried with "'3'".
        String systemName = db.queryText("PumpSystems", "system_name", "system_id", "'" + actualSystemId + "'");
        try {
            // An empty name means the slot has never been filled, so the user must choose a pump
            // type before the details screen can start.
            if (systemName.equals("")) {
                String[] pumpTypes = new String[]{
                        getString(R.string.siteinfo_pump_type1), getString(R.string.siteinfo_pump_type2),
                        getString(R.string.siteinfo_pump_type3)};
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
                alt_bld.setTitle(getString(R.string.siteinfo_hint28));
                // List positions 0, 1 and 2 map to the extras "submersible", "surface" and "pool";
                // closing the dialog without a choice starts nothing.
                alt_bld.setItems(pumpTypes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                siteDetailsIntent.putExtra(Global.SYSTEM_PUMP_TYPE, "submersible");
                                // Every start uses the SYSTEM_DETAIL ordinal so onActivityResult
                                // can recognise the reply.
                                startActivityForResult(siteDetailsIntent, Global.connectionCode.SYSTEM_DETAIL.ordinal());
                                break;
                            case 1:
                                siteDetailsIntent.putExtra(Global.SYSTEM_PUMP_TYPE, "surface");
                                startActivityForResult(siteDetailsIntent, Global.connectionCode.SYSTEM_DETAIL.ordinal());
                                break;
                            case 2:
                                siteDetailsIntent.putExtra(Global.SYSTEM_PUMP_TYPE, "pool");
                                startActivityForResult(siteDetailsIntent, Global.connectionCode.SYSTEM_DETAIL.ordinal());
                                break;
                        }
                    }
                });
                AlertDialog alert = alt_bld.create();
                DialogHelper.showDialogWithCheck(this, alert);
            } else {
                // A filled slot opens directly, without a pump-type extra.
                startActivityForResult(siteDetailsIntent, Global.connectionCode.SYSTEM_DETAIL.ordinal());
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }


    /**
     * Asks for confirmation before uploading the current slot; the follow-up dialogs are built
     * from the second builder.
     */
    private void showDialogSendSite() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        AlertDialog.Builder infoAlert = new AlertDialog.Builder(this);
        //Assign dialog title
        switch (actualSystemId) {
            case 1:
                alert.setTitle(getString(R.string.siteinfo_send) + " 1");
                alert.setMessage(getString(R.string.siteinfo_hint7));
                break;
            case 2:
                alert.setTitle(getString(R.string.siteinfo_send) + " 2");
                alert.setMessage(getString(R.string.siteinfo_hint7));
                break;
            case 3:
                alert.setTitle(getString(R.string.siteinfo_send) + " 3");
                alert.setMessage(getString(R.string.siteinfo_hint7));
                break;
            case 4:
                alert.setTitle(getString(R.string.siteinfo_send) + " 4");
                alert.setMessage(getString(R.string.siteinfo_hint7));
                break;
            case 5:
                alert.setTitle(getString(R.string.siteinfo_send) + " 5");
                alert.setMessage(getString(R.string.siteinfo_hint7));
                break;
            default:
                break;
        }
        alert.setCancelable(true);
        alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No service or no active network produces the same hint9 message as an
                // unsupported network type.
                ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                //Connection testing
                NetworkInfo nInfo = null;
                if (conManager != null) {
                    nInfo = conManager.getActiveNetworkInfo();
                }
                if (nInfo == null) {
                    infoAlert.setTitle(R.string.siteinfo_send);
                    infoAlert.setMessage(R.string.siteinfo_hint9);
                    infoAlert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    AlertDialog alertDialog = infoAlert.create();
                    DialogHelper.showDialogWithCheck(SiteOverview.this, alertDialog);
                } else if (nInfo.getType() == ConnectivityManager.TYPE_WIFI || nInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // The content is read again at confirmation time, so the upload uses what is
                    // stored now, not what was shown on screen.
                    systemContent = db.queryText("PumpSystems", "system_content", "system_id", "'" + actualSystemId + "'");
                    try {
                        siteJsonObject = new JSONObject(systemContent);
                    } catch (JSONException e) {
                        // On a JSONException the field keeps the object it already held, which at
                        // first is an empty one.
                        Log.e(TAG, "JSONException: " + e.getMessage(), e);
                    }
                    File f;
                    double fileSize;
                    //Create total file size for send
                    double totalSize = siteJsonObject.toString().length();
                    // SendSystemTask rebuilds the same static array on its worker thread, so the
                    // rebuild and the read must happen under the same lock.
                    synchronized (SiteOverview.class) {
                        setImageName(siteJsonObject);
                        //Get image files size
                        for (int i = 0; i < 10; i++) {
                            String imageName = imagePaths[i];
                            // Empty names are skipped; File.length returns 0 for a file that does
                            // not exist, so a missing photo adds nothing to the total.
                            if (!imageName.equals("")) {
                                String imagePath;
                                imagePath = SystemDetails.getMediaPath() + imageName;
                                f = new File(imagePath);
                                fileSize = (double) f.length();
                                totalSize = totalSize + fileSize;
                            }
                        }
                    }
                    //Connection type
                    if (nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // The thread-pool executor lets this upload run alongside other
                        // AsyncTasks. Two sends can overlap, so the static imagePaths array is
                        // only used under a lock.
                        new SendSystemTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        //on Wi-Fi no warning
                    } else {
                        //warning on mobile data
                        infoAlert.setTitle(R.string.siteinfo_send);
                        // Sizes are shown in bytes below 1024, in KB below 1024*1024 and in MB
                        // below 1024^3; for example 5120 shows "5.00 KB" and 2,560,000 shows "2.44
                        // MB".
                        if (totalSize < 1024) {
                            infoAlert.setMessage(getString(R.string.siteinfo_hint8) + "\n" + totalSize + " Bytes");
                        } else if (totalSize < 1024 * 1024) {
                            DecimalFormat form = new DecimalFormat("##0.00");
                            String out = form.format(totalSize / 1024);
                            infoAlert.setMessage(getString(R.string.siteinfo_hint8) + "\n" + out + " KB");
                        } else if (totalSize < 1024 * 1024 * 1024) {
                            DecimalFormat form = new DecimalFormat("##0.00");
                            String out = form.format(totalSize / (1024 * 1024));
                            infoAlert.setMessage(getString(R.string.siteinfo_hint8) + "\n" + out + " MB");
                        }
                        infoAlert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // On mobile data the upload starts only after the user accepts the
                                // size warning.
                                new SendSystemTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                        infoAlert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        AlertDialog alertDialog = infoAlert.create();
                        DialogHelper.showDialogWithCheck(SiteOverview.this, alertDialog);
                    }
                } else {
                    infoAlert.setTitle(R.string.siteinfo_send);
                    infoAlert.setMessage(R.string.siteinfo_hint9);
                    infoAlert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    AlertDialog alertDialog = infoAlert.create();
                    DialogHelper.showDialogWithCheck(SiteOverview.this, alertDialog);
                }
            }
        });
        alert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alertDialog = alert.create();
        DialogHelper.showDialogWithCheck(this, alertDialog);
    }

    /**
     * The slot to clear is copied when the dialog opens, and deleteSystem reads that copy after
     * the user confirms.
     */
    private void showDeleteDialog() {
        setDeleteSystemId();
        DialogHelper.showDialog(this, getString(R.string.siteinfo_delete), getString(R.string.siteinfo_hint10), true, true,
                new DialogHelper.DialogListener() {
                    @Override
                    public void onClickPositive() {
                        deleteSystem();
                    }
                }
        );
    }

    /**
     * Shows the help text with no action attached.
     */
    private void showHelpDialog() {
        DialogHelper.showDialog(this, getString(R.string.siteinfo_help_title), getString(R.string.siteinfo_hint26),
                false, true, null);
    }

    /**
     * Only ids 1 to 5 are copied; any other value leaves the previous deleteSystemId unchanged.
     */
    private void setDeleteSystemId() {
        switch (actualSystemId) {
            case 1:
                deleteSystemId = 1;
                break;
            case 2:
                deleteSystemId = 2;
                break;
            case 3:
                deleteSystemId = 3;
                break;
            case 4:
                deleteSystemId = 4;
                break;
            case 5:
                deleteSystemId = 5;
                break;
            default:
                break;
        }
    }


    /**
     * Shared by the manual delete and a successful upload: it drops the cached JSON, puts the
     * slot's row back to the empty placeholder look, then passes the id as text, an empty
     * ContentValues and true to editPumpSystems.
     */
    private void deleteSystem() {
        siteJsonObject = new JSONObject();
        switch (deleteSystemId) {
            case 1:
                system1TitleTextView.setText(R.string.siteinfo_system);
                system1TitleTextView.setTextColor(Color.GRAY);
                system1LinearLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                system2TitleTextView.setText(R.string.siteinfo_system);
                system2TitleTextView.setTextColor(Color.GRAY);
                system2LinearLayout.setVisibility(View.INVISIBLE);
                break;
            case 3:
                system3TitleTextView.setText(R.string.siteinfo_system);
                system3TitleTextView.setTextColor(Color.GRAY);
                system3LinearLayout.setVisibility(View.INVISIBLE);
                break;
            case 4:
                system4TitleTextView.setText(R.string.siteinfo_system);
                system4TitleTextView.setTextColor(Color.GRAY);
                system4LinearLayout.setVisibility(View.INVISIBLE);
                break;
            case 5:
                system5TitleTextView.setText(R.string.siteinfo_system);
                system5TitleTextView.setTextColor(Color.GRAY);
                system5LinearLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        ContentValues cv = new ContentValues();
        db.editPumpSystems(cv, deleteSystemId + "", true);
    }

    /**
     * Get image path from system content.
     *
     * @param siteJsonObject Json system obj
     */
    private void setImageName(JSONObject siteJsonObject) {
        // A new array is made on every call, so when getString throws for a missing key the
        // entries after it stay null.
        imagePaths = new String[10];
        //---------------------Pictures---------------------
        try {
            imagePaths[0] = siteJsonObject.getString(Global.SYSTEM_PIC1_PIC);
            imagePaths[1] = siteJsonObject.getString(Global.SYSTEM_PIC2_PIC);
            imagePaths[2] = siteJsonObject.getString(Global.SYSTEM_PIC3_PIC);
            imagePaths[3] = siteJsonObject.getString(Global.SYSTEM_PIC4_PIC);
            imagePaths[4] = siteJsonObject.getString(Global.SYSTEM_PIC5_PIC);
            imagePaths[5] = siteJsonObject.getString(Global.SYSTEM_PIC6_PIC);
            imagePaths[6] = siteJsonObject.getString(Global.SYSTEM_PIC7_PIC);
            imagePaths[7] = siteJsonObject.getString(Global.SYSTEM_PIC8_PIC);
            imagePaths[8] = siteJsonObject.getString(Global.SYSTEM_PIC9_PIC);
            imagePaths[9] = siteJsonObject.getString(Global.SYSTEM_PIC10_PIC);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage(), e);
        }
    }

    /**
     * Count not empty image paths.
     *
     * @return Not empty image paths.
     */
    private int checkValidPhoto() {
        // Counts the non-empty names in the static array, so the caller must hold the class lock;
        // for example three named photos give 3.
        int value = 0;
        for (int i = 0; i < 10; i++) {
            if (!imagePaths[i].equals("")) {
                value++;
            }
        }
        return value;
    }

    /**
     * Accepts null; an IOException on close is only logged.
     */
    private static void closeStream(FileInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; the row is refreshed from the database for the slot in
        // actualSystemId.
        if (requestCode == Global.connectionCode.SYSTEM_DETAIL.ordinal()) {
            try {
                String systemName = db.queryText("PumpSystems", "system_name", "system_id", "'" + actualSystemId + "'");
                // If the user leaves a new slot without saving a name, the name stays empty and
                // the row is left as it was.
                if (!systemName.equals("")) {
                    switch (actualSystemId) {
                        case 1:
                            system1TitleTextView.setText(systemName);
                            system1TitleTextView.setTextColor(Color.BLACK);
                            system1LinearLayout.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            system2TitleTextView.setText(systemName);
                            system2TitleTextView.setTextColor(Color.BLACK);
                            system2LinearLayout.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            system3TitleTextView.setText(systemName);
                            system3TitleTextView.setTextColor(Color.BLACK);
                            system3LinearLayout.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            system4TitleTextView.setText(systemName);
                            system4TitleTextView.setTextColor(Color.BLACK);
                            system4LinearLayout.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            system5TitleTextView.setText(systemName);
                            system5TitleTextView.setTextColor(Color.BLACK);
                            system5LinearLayout.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        } else {
            // Only SYSTEM_DETAIL replies are handled; any other request code is only logged.
            Log.w(TAG, "strange Activity closing reason");
        }
    }


    /**
     * The options are listed in the order send, delete, help, and the positions 0 to 2 in the
     * switch below must match that order.
     */
    private void showContextMenu() {
        String[] options;
        options = new String[]{getString(R.string.siteinfo_hint15),
                getString(R.string.siteinfo_hint16), getString(R.string.siteinfo_hint17)};
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle(R.string.siteinfo_send);
        alt_bld.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        showDialogSendSite();
                        break;
                    case 1:
                        showDeleteDialog();
                        break;
                    case 2:
                        showHelpDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog alert = alt_bld.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }

    /*
     * on Back Click (Phone/Tablet Button) call cancelSystem
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back and the on-screen back button both end the screen through cancelSystem.
        cancelSystem();
    }

    private void cancelSystem() {
        finish();
    }

    /**
     * Attached to the back button in onCreate.
     */
    private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            cancelSystem();
        }
    };

    /**
     * AsyncTask to send systems to the server at background.
     */
    @SuppressLint("StaticFieldLeak")
    private class SendSystemTask extends AsyncTask<Void, Void, String> {

        /**
         * Built in the constructor on the UI thread and shown in onPreExecute. Its isShowing state
         * is checked before each photo, so dismissing the cancelable dialog stops the photo loop.
         */
        ProgressDialog progressDialog;
        private boolean result;
        /**
         * Number of parts sent so far, counting the JSON as 1; it drives the progress bar and
         * detects the last photo.
         */
        private int index;
        /**
         * Text handed to onPostExecute: it starts as "error" and becomes "success" after the JSON
         * and each accepted photo.
         */
        private String sResult;
        /**
         * Taken from the activity fields when the task is built on the UI thread, so later clicks
         * or sends do not change what this upload sends or which slot it clears.
         */
        private final JSONObject systemJson;
        private final int systemId;

        /**
         * Must be constructed on the UI thread because it builds the progress dialog and reads the
         * activity's current slot and JSON.
         */
        private SendSystemTask() {
            progressDialog = BaseUtils.buildHorizontalProgressDialog(SiteOverview.this,
                    getString(R.string.siteinfo_hint12), true, true);
            result = false;
            index = 0;
            sResult = "error";
            systemJson = siteJsonObject;
            systemId = actualSystemId;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The language saved in shared preferences is passed to the system manager for the
            // request.
            String lng = BaseUtils.getLanguageFromSharedPreferences(SharedPreferencesHelper.getInstance(getApplicationContext()));
            PumpSystemManager manager = new PumpSystemManager(lng);
            PumpSystemManager.Request request = manager.createPostRequest();
            // The paths are read again from the captured content on the worker thread. The static
            // imagePaths array is shared, so it is rebuilt and kept in a local under a lock.
            String[] imagePaths;
            int nOfAttachments;
            synchronized (SiteOverview.class) {
                setImageName(systemJson);
                imagePaths = SiteOverview.imagePaths;
                // The JSON counts as one part, so three photos give nOfAttachments 4 and no photos
                // give 1.
                nOfAttachments = checkValidPhoto() + 1; //Json plus attachments
            }
            // The JSON goes first; photos are uploaded only if the server accepts it.
            PumpSystemManager.Response json_response = request.send(systemJson);

            result = json_response.isSuccess();
            if (result) {
                sResult = "success";
                // Progress after the JSON is (1 % n) * (100 / n) with integer division: n = 4
                // gives 25, n = 3 gives 33, and n = 1 gives 0 before the empty photo loop returns
                // success.
                progressDialog.setProgress((1 % nOfAttachments) * (100 / nOfAttachments));
                //-----------------Photos-----------------
                FileInputStream fileInputStream = null;
                //For each picture
                index = 1;
                for (int i = 0; i < 10; i++) {
                    // A dismissed dialog ends the upload before the next photo and reports
                    // "error", while photos already sent stay on the server.
                    if (!progressDialog.isShowing()) {
                        sResult = "error";
                        return sResult;
                    }
                    String imagePath = imagePaths[i];
                    //If there is a photo
                    if (!imagePath.equals("")) {
                        // index is raised before the upload so it already counts this photo; with
                        // n = 3 the first photo makes it 2 and the progress 66.
                        index++;
                        String outputFile = SystemDetails.getMediaPath() + imagePath;
                        try {
                            // A missing file is logged and the part is still added below with a
                            // null stream.
                            fileInputStream = new FileInputStream(outputFile);
                        } catch (FileNotFoundException e) {
                            Log.e(TAG, "Exception: " + e.getMessage(), e);
                            fileInputStream = null;
                        }
                        //Sending Image to server
                        HttpResponse response = null;
                        // A new client is built for each photo.
                        HttpClient httpClient = new PumpScannerHttpClient();
                        try {
                            HttpPost httppost = new HttpPost("https://partnernet.example/psc/systemtransfer.photos");
                            MultiEntity mpEntity = new MultiEntity();
                            // Each photo goes as a multipart part named "myFile" carrying the full
                            // local path and the opened stream.
                            mpEntity.addPart("myFile", outputFile, fileInputStream);

                            httppost.setEntity(mpEntity);
                            try {
                                // A protocol or I/O failure leaves response null, which the else
                                // branch below treats as an error.
                                response = httpClient.execute(httppost);
                            } catch (ClientProtocolException e) {
                                Log.e(TAG, "Exception: " + e.getMessage(), e);
                            } catch (IOException e) {
                                Log.e(TAG, "Exception: " + e.getMessage(), e);
                            }
                            try {
                                if (response != null) {
                                    int statusCode = response.getStatusLine().getStatusCode();
                                    // Any status outside 200 to 299 stops the whole upload; the
                                    // stream is closed first and the remaining photos are not
                                    // sent.
                                    if (statusCode < 200 || statusCode > 299) {
                                        Log.e("response2 ", response.getStatusLine().getStatusCode() + "");
                                        sResult = "error";
                                        closeStream(fileInputStream);
                                        return sResult;
                                    } else {
                                        sResult = "success";
                                    }
                                    //It was the last photo to send
                                    if (index == nOfAttachments) {
                                        progressDialog.setProgress(100);
                                    } else {
                                        progressDialog.setProgress((index % nOfAttachments) * (100 / nOfAttachments));
                                    }
                                } else {
                                    sResult = "error";
                                    closeStream(fileInputStream);
                                    return sResult;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Exception: " + e.getMessage(), e);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Exception: " + e.getMessage(), e);
                        }
                        // Closes the stream on the normal path; the early returns close it through
                        // closeStream.
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "Exception: " + e.getMessage(), e);
                            }
                        }
                    }
                }
                // Reached only after every non-empty photo got a 2xx reply, or when there were
                // none, so sResult is "success" here.
                return sResult;
            } else {
                // The rejected JSON response is logged and the starting "error" is returned, so no
                // photos are sent.
                Log.e(TAG, "doInBackground: error on upload json response >> " + json_response);
                return sResult;
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            // Never triggered, since publishProgress is not called; progress goes straight to the
            // dialog.
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the dialog can be dismissed and the slot's views changed
            // safely here.
            BaseUtils.dismissProgressDialog(SiteOverview.this, progressDialog);
            // Only the value "success" from doInBackground counts as a completed upload.
            if (result.contains("success")) {
                BaseUtils.showToast(SiteOverview.this, getString(R.string.siteinfo_hint13), Toast.LENGTH_LONG);
                // The slot cleared after a successful upload is taken from actualSystemId when the
                // task was created, not when it finishes.
                deleteSystemId = systemId;
                // On success the uploaded slot is cleared both on screen and in the database.
                deleteSystem();
            } else {
                // On failure the slot and its stored content are left as they were, so the user
                // can send it again.
                BaseUtils.showToast(SiteOverview.this, getString(R.string.siteinfo_hint14), Toast.LENGTH_LONG);
            }
        }
    }
}
