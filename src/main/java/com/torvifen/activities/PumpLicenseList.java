/*
 * Lists the pump ids held in the local whitelist table and can refresh that table from a server.
 * Each onStart runs PreloadPumpListTask, which reads the stored ids on a worker thread. Its
 * onPostExecute then either shows them or, if the UPDATE_PUMP_LIST preference was true at
 * creation, starts UpdateWhiteListTask. That task downloads and decrypts the list, rewrites the
 * table and splits the received ids into ones already stored and new ones. Both tasks share the
 * list fields and isDiskIOError, which are written on worker threads and read on the UI thread;
 * the preload must finish first because the split compares against oldWhiteListArray.
 */
package com.torvifen.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.base.upstream.PumpScannerHttpClient;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.KeyStoreHelper;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;

public class PumpLicenseList extends AppCompatActivity {

    private final static String TAG = "PumpLicenseList";
    private static final String BASE_PATH = "psc/checkvalidity/whitelist/";

    private TextView newPumpListTextView;
    private TextView currentPumpListTextView;
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Read once in onCreate and never written by this class, so every onStart makes the same
     * choice between showing the stored list and downloading.
     */
    private boolean updateLicenseList;

    /**
     * Ids from the latest download that pass the range filter, sorted ascending; filled by
     * updateWhiteList.
     */
    private ArrayList<Integer> newWhitePumpList = new ArrayList<>();
    /**
     * Ids stored before the download, filtered the same way and sorted. The update task checks
     * each received id against this list.
     */
    private ArrayList<Integer> oldWhiteListArray = new ArrayList<>();

    private SQLiteDatabase db = null;

    /**
     * Set on the worker thread when writing the table hits a disk I/O error and reset at the start
     * of each download. onPostExecute reads it to decide whether to show a toast.
     */
    private boolean isDiskIOError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.pump_license_list);

        /* Title part and back Button*/
        TextView title = (TextView) findViewById(R.id.title_add_tv);
        title.setText("3.21");

        Button back = (Button) findViewById(R.id.back_button);
        back.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, back);

        newPumpListTextView = (TextView) findViewById(R.id.new_pump_list);
        currentPumpListTextView = (TextView) findViewById(R.id.current_pump_list);

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        updateLicenseList = sharedPreferencesHelper.getBoolean(Global.UPDATE_PUMP_LIST, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PreloadPumpListTask preloadPumpListTask = new PreloadPumpListTask();
        preloadPumpListTask.execute();
    }

    /**
     * Rebuilds oldWhiteListArray from the deviceId column. It keeps only ids strictly inside
     * 12120000..99999999 or 1012120000..2099999999, the same bounds updateWhiteList uses, so
     * 12120000 is dropped while 12120001 is kept. An empty table leaves the list empty, which the
     * caller shows as "-". Only a NullPointerException is caught, and any ids added before it stay
     * in the list.
     */
    private void readCurrentWhiteList() {
        oldWhiteListArray = new ArrayList<>();
        try {
            db = Database.getDatabase();
            Cursor cursor = db.query(Database.WhiteList.TABLE_NAME, new String[]{"deviceId"}, null, null, null, null, null);
            // The first row is read right after moveToFirst and the remaining rows through
            // moveToNext, so each row is visited exactly once.
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                int i = cursor.getInt(0);

                if (i > 12120000 && i < 99999999 || i > 1012120000 && i < 2099999999) {
                    oldWhiteListArray.add(i);
                }

                while (cursor.moveToNext()) {
                    int j = cursor.getInt(0);

                    if (j > 12120000 && j < 99999999 || j > 1012120000 && j < 2099999999) {
                        oldWhiteListArray.add(j);
                    }
                }

                Collections.sort(oldWhiteListArray);
            }
            cursor.close();
        } catch (NullPointerException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the request path from the stored license id. The default value is used as written;
     * any other stored value is first decrypted with the key store. Returns the response body, or
     * an empty string after logging any exception, including the one BasicResponseHandler throws
     * for non-success statuses. The connection manager is shut down in both cases.
     */
    private String requestWhiteList() {
        KeyStoreHelper keyStoreHelper = new KeyStoreHelper(getApplicationContext());
        HttpClient httpClient = new PumpScannerHttpClient();
        String whiteListUrl;
        String licenseID = sharedPreferencesHelper.getString(Global.SETTINGS_LICENSE_ID, "9999999999");

        if (licenseID.equals("9999999999")) {
            whiteListUrl = BASE_PATH + "9999999999.inq";
        } else {
            licenseID = keyStoreHelper.decrypt(licenseID);
            whiteListUrl = BASE_PATH + licenseID + ".inq";
        }

        try {
            HttpGet get = new HttpGet("https://portal.example/" + whiteListUrl);
            return httpClient.execute(get, new BasicResponseHandler());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return "";
    }

    /**
     * Writes the entries of a semicolon-separated list into the table. Each entry is read as hex
     * digit pairs: the first ten digits give the device id, and digits 10-33 give the twelve
     * rightByte columns.
     */
    private void updateWhiteList(String result) {

        ContentValues cv = new ContentValues();
        String[] line = TextUtils.split(result, ";");

        try {
            if (!line[0].equals("")) {
                newWhitePumpList = new ArrayList<>();

                int deviceId;

                db = Database.getDatabase();
                db.delete(Database.WhiteList.TABLE_NAME, null, null);

                db.beginTransaction();
                for (String aLine : line) {

                    try {
                        // Each byte becomes two decimal digits of the id. For example,
                        // "0C0D0E0F10" gives 12*10^8 + 13*10^6 + 14*10^4 + 15*100 + 16 =
                        // 1213141516, which lies in the second accepted range.
                        int byte1 = Integer.parseInt(aLine.substring(0, 2), 16);
                        int byte2 = Integer.parseInt(aLine.substring(2, 4), 16);
                        int byte3 = Integer.parseInt(aLine.substring(4, 6), 16);
                        int byte4 = Integer.parseInt(aLine.substring(6, 8), 16);
                        int byte5 = Integer.parseInt(aLine.substring(8, 10), 16);

                        //convert to a decimal number ( max 10 Digit  >> integer can't cover the value)
                        deviceId = byte5 + byte4 * 100 + byte3 * 10000 + byte2 * 1000000 + byte1 * 100000000;
                    } catch (Exception e) {
                        Log.e(TAG, "error on parsing deviceId >> ", e);
                        // A malformed id ends the loop. Rows inserted before it stay in the
                        // transaction, which is still marked successful below.
                        break;
                    }

                    // Ids outside these ranges are still inserted into the table; they are only
                    // left out of the displayed list.
                    if (deviceId > 12120000 && deviceId < 99999999 || deviceId > 1012120000 && deviceId < 2099999999) {
                        newWhitePumpList.add(deviceId);
                    }

                    // One ContentValues is reused for every row. All thirteen keys are put again
                    // for each entry, so no value carries over from the previous one.
                    cv.put("deviceId", deviceId);
                    cv.put("rightByte1", Integer.parseInt(aLine.substring(10, 12), 16));
                    cv.put("rightByte2", Integer.parseInt(aLine.substring(12, 14), 16));
                    cv.put("rightByte3", Integer.parseInt(aLine.substring(14, 16), 16));
                    cv.put("rightByte4", Integer.parseInt(aLine.substring(16, 18), 16));
                    cv.put("rightByte5", Integer.parseInt(aLine.substring(18, 20), 16));
                    cv.put("rightByte6", Integer.parseInt(aLine.substring(20, 22), 16));
                    cv.put("rightByte7", Integer.parseInt(aLine.substring(22, 24), 16));
                    cv.put("rightByte8", Integer.parseInt(aLine.substring(24, 26), 16));
                    cv.put("rightByte9", Integer.parseInt(aLine.substring(26, 28), 16));
                    cv.put("rightByte10", Integer.parseInt(aLine.substring(28, 30), 16));
                    cv.put("rightByte11", Integer.parseInt(aLine.substring(30, 32), 16));
                    cv.put("rightByte12", Integer.parseInt(aLine.substring(32, 34), 16));

                    db.insert(Database.WhiteList.TABLE_NAME, null, cv);
                }

                Collections.sort(newWhitePumpList);

                //finish transaction
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        } catch (SQLiteDiskIOException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
            // The toast for this flag is shown later in UpdateWhiteListTask.onPostExecute.
            isDiskIOError = true;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    /**
     * Runs the download on a worker thread behind a spinner. It is created in
     * PreloadPumpListTask.onPostExecute, on the UI thread, so its dialog is built there.
     * oldPumpList and newPumpList collect the newline-separated ids for the two text views.
     */
    private class UpdateWhiteListTask extends AsyncTask<Void, Void, String> {

        ProgressDialog progressDialog;
        String oldPumpList;
        String newPumpList;

        private UpdateWhiteListTask () {
            progressDialog = BaseUtils.buildSpinnerProgressDialog(PumpLicenseList.this
                    , getString(R.string.settings_hint32)
                    , true);
            oldPumpList = "";
            newPumpList = "";
        }

        @Override
        protected void onPreExecute() {
            BaseUtils.showProgressDialog(PumpLicenseList.this, progressDialog);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String whiteListResponse = requestWhiteList();
            String decryptResponse = "";

            // Reset before each request so that a disk error from an earlier run is not reported
            // again.
            isDiskIOError = false;

            if (TextUtils.isEmpty(whiteListResponse)) {
                return "error";
            }

            try {
                // If decryption throws, decryptResponse stays "" and the method returns "error"
                // just below.
                decryptResponse = SecurityUtils.whiteListAESDecryption(getApplicationContext(), whiteListResponse);
            } catch (Exception e) {
                Log.e(TAG, "White list cannot be decrypted: ", e);
            }

            if (null != decryptResponse) {
                if (decryptResponse.equals("")) {
                    return "error";
                } else {
                    if (decryptResponse.contains("ERROR")) {
                        return "error";
                    }

                    // If the activity is already finishing, the table is left untouched but
                    // "success" is still returned, and the empty lists then display as "-".
                    if (!isFinishing()) {
                        updateWhiteList(decryptResponse);

                        StringBuilder oldList = new StringBuilder();
                        StringBuilder newList = new StringBuilder();

                        // Example: stored [12120005] and received [12120005, 12120007] give
                        // current "12120005\n" and new "12120007\n". Ids that exist only in the
                        // stored list appear in neither text.
                        for (int pumpId : newWhitePumpList) {
                            if (oldWhiteListArray.contains(pumpId)) {
                                oldList.append(pumpId);
                                oldList.append("\n");
                            } else {
                                newList.append(pumpId);
                                newList.append("\n");
                            }
                        }

                        oldPumpList = oldList.toString();
                        newPumpList = newList.toString();
                    }
                    return "success";
                }
            } else {
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // result is either "success" or "error". On error only a toast is shown and both text
            // views are left as they were.
            if (result.contains("success")) {

                if (newPumpList.equals("")) {
                    newPumpList = "-";
                }
                if (oldPumpList.equals("")) {
                    oldPumpList = "-";
                }

                newPumpListTextView.setText(newPumpList);
                currentPumpListTextView.setText(oldPumpList);

                BaseUtils.dismissProgressDialog(PumpLicenseList.this, progressDialog);

                if (isDiskIOError) {
                    BaseUtils.showToast(PumpLicenseList.this, getString(R.string.error_accessing_the_database), Toast.LENGTH_LONG);
                }

            } else {
                BaseUtils.showToast(PumpLicenseList.this, getString(R.string.settings_hint44), Toast.LENGTH_LONG);
            }
            BaseUtils.dismissProgressDialog(PumpLicenseList.this, progressDialog);
        }
    }


    /**
     * Reads the stored list without any network access. Its spinner is shown only when no update
     * follows, because UpdateWhiteListTask shows its own.
     */
    private class PreloadPumpListTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        private PreloadPumpListTask () {
            progressDialog = BaseUtils.buildSpinnerProgressDialog(PumpLicenseList.this
                    , getString(R.string.loading_pump_license_list)
                    , true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!updateLicenseList) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            BaseUtils.letTheThreadSleep(600);
            readCurrentWhiteList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (updateLicenseList) {
                UpdateWhiteListTask updateWhiteListTask = new UpdateWhiteListTask();
                // On the thread pool executor the download does not queue behind other tasks on
                // AsyncTask's default serial executor.
                updateWhiteListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Without an update, the new list shows "-" and the current list shows the stored
                // ids one per line, or "-" when none passed the range filter.
                String currentList = TextUtils.join("\n", oldWhiteListArray);
                String noList = "-";

                if (currentList.equals("")) {
                    currentList = noList;
                }

                newPumpListTextView.setText(noList);
                currentPumpListTextView.setText(currentList);
            }

            BaseUtils.dismissProgressDialogWithDelay(PumpLicenseList.this, progressDialog, 200);
        }
    }
}
