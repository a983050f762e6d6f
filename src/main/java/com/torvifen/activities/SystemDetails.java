/*
 * Edits one pump-system slot. It reads the slot's PumpSystems row by systemId, parses its
 * system_content JSON, and fills parallel arrays of views keyed by the Global.SYSTEM_* names. Save
 * reads the views back in the same order and writes the row. Each photo button asks for the camera
 * permission, starts the camera, and stores the returned bitmap as a JPEG. The file name is shown
 * in the matching text view and reaches the row only on the next save. systemUuid, set by
 * loadSystem, names the photo files and is saved. pendingPhoto carries the photo index across a
 * permission prompt.
 */
package com.torvifen.activities;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.PermissionHelper;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pumpscanner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one site slot (1 to 5) that SiteOverview opens: every Global.SYSTEM_* value of the
 * slot, and up to ten photos. The values are kept as JSON in the slot's PumpSystems row
 * (system_content), the name also in system_name, which SiteOverview shows; photos are stored as
 * file names under getMediaPath(). A new slot gets its pump type from SiteOverview.
 */
public class SystemDetails extends AppCompatActivity {
    private static final String TAG = SystemDetails.class.getSimpleName();

    /**
     * Request codes of the camera: PHOTO_REQUEST + index of the photo (0 to 9).
     */
    private static final int PHOTO_REQUEST = 100;

    /**
     * These are the stored pump-type strings. Their order must match the three spinner labels
     * built in onCreate, because the spinner position is used as an index into this array in both
     * directions.
     */
    private static final String[] PUMP_TYPES = {"submersible", "surface", "pool"};

    /**
     * Text values and the fields that hold them, in the same order.
     */
    private static final String[] TEXT_KEYS = {Global.SYSTEM_NAME, Global.SYSTEM_DATE_OF_INSTALLATION,
            Global.SYSTEM_LOCATION, Global.SYSTEM_LONGITUDE, Global.SYSTEM_LATITUDE,
            Global.SYSTEM_CONTROLLER_ID, Global.SYSTEM_PUMPEND_ID, Global.SYSTEM_MOTOR_ID,
            Global.SYSTEM_DATAMODULE_ID, Global.SYSTEM_COMMUNICATOR_ID, Global.SYSTEM_SIMCARD_ID,
            Global.SYSTEM_PSU_ID, Global.SYSTEM_TDH_VALUE, Global.SYSTEM_SUCTION_HEAD,
            Global.SYSTEM_WATER_TEMP, Global.SYSTEM_PEAK_FLOW, Global.SYSTEM_POOL_VOLUME,
            Global.SYSTEM_WATER_SOURCE, Global.SYSTEM_MODULE_MANUFACTURER, Global.SYSTEM_MODULE_MODEL,
            Global.SYSTEM_MODULE_SIZE, Global.SYSTEM_MODULES_PER_STRING, Global.SYSTEM_NUMBER_OF_STRINGS,
            Global.SYSTEM_FILTER_TYPE,
            Global.SYSTEM_PIC1_CAPTION, Global.SYSTEM_PIC2_CAPTION, Global.SYSTEM_PIC3_CAPTION,
            Global.SYSTEM_PIC4_CAPTION, Global.SYSTEM_PIC5_CAPTION, Global.SYSTEM_PIC6_CAPTION,
            Global.SYSTEM_PIC7_CAPTION, Global.SYSTEM_PIC8_CAPTION, Global.SYSTEM_PIC9_CAPTION,
            Global.SYSTEM_PIC10_CAPTION};
    /**
     * This array must match TEXT_KEYS in length and order, since every load and save loop pairs
     * them by index. Index 0 is the name that saveSystem requires, and index 1 is the date that
     * loadSystem defaults to today.
     */
    private static final int[] TEXT_IDS = {R.id.system_details_name_et, R.id.system_details_date_et,
            R.id.system_details_location_et, R.id.system_details_longitude_et, R.id.system_details_latitude_et,
            R.id.system_details_controller_id_et, R.id.system_details_pumpend_id_et, R.id.system_details_motor_id_et,
            R.id.system_details_datamodule_id_et, R.id.system_details_communicator_id_et, R.id.system_details_simcard_id_et,
            R.id.system_details_psu_id_et, R.id.system_details_tdh_et, R.id.system_details_suction_head_et,
            R.id.system_details_water_temp_et, R.id.system_details_peak_flow_et, R.id.system_details_pool_volume_et,
            R.id.system_details_water_source_et, R.id.system_details_module_manufacturer_et, R.id.system_details_module_model_et,
            R.id.system_details_module_size_et, R.id.system_details_modules_per_string_et, R.id.system_details_number_of_strings_et,
            R.id.system_details_filter_type_et,
            R.id.system_details_pic1_caption_et, R.id.system_details_pic2_caption_et, R.id.system_details_pic3_caption_et,
            R.id.system_details_pic4_caption_et, R.id.system_details_pic5_caption_et, R.id.system_details_pic6_caption_et,
            R.id.system_details_pic7_caption_et, R.id.system_details_pic8_caption_et, R.id.system_details_pic9_caption_et,
            R.id.system_details_pic10_caption_et};

    /**
     * Yes/no values and their check boxes.
     */
    private static final String[] CHECK_KEYS = {Global.SYSTEM_USEUSUNITS, Global.SYSTEM_NRV_INSTALLED,
            Global.SYSTEM_FILTER_INSTALLED, Global.SYSTEM_WATER_SENSOR_INSTALLED,
            Global.SYSTEM_WELL_PROBE_INSTALLED, Global.SYSTEM_DETECTION_SENSOR_INSTALLED};
    /**
     * This array is paired by index with CHECK_KEYS. Index 0 is the US-units box that onCreate
     * presets from the app setting.
     */
    private static final int[] CHECK_IDS = {R.id.system_details_us_units_cb, R.id.system_details_nrv_cb,
            R.id.system_details_filter_cb, R.id.system_details_water_sensor_cb,
            R.id.system_details_well_probe_cb, R.id.system_details_detection_sensor_cb};

    /**
     * Units and their spinners; each spinner offers the metric unit first, the US unit second.
     */
    private static final String[] UNIT_KEYS = {Global.SYSTEM_TDH_UNIT, Global.SYSTEM_SUCTION_HEAD_UNIT,
            Global.SYSTEM_WATER_TEMP_UNIT, Global.SYSTEM_PEAK_FLOW_UNIT, Global.SYSTEM_POOL_VOLUME_UNIT};
    /**
     * UNIT_KEYS, UNIT_IDS and UNITS are paired by index. The stored value is the unit text itself,
     * so the TDH value is saved as "ft" when its spinner is at position 1.
     */
    private static final int[] UNIT_IDS = {R.id.system_details_tdh_unit_sp, R.id.system_details_suction_head_unit_sp,
            R.id.system_details_water_temp_unit_sp, R.id.system_details_peak_flow_unit_sp,
            R.id.system_details_pool_volume_unit_sp};
    private static final String[][] UNITS = {{"m", "ft"}, {"m", "ft"}, {"°C", "°F"}, {"m³/h", "gpm"},
            {"m³", "gal"}};

    /**
     * Photo file names, their labels and their camera buttons.
     */
    private static final String[] PIC_KEYS = {Global.SYSTEM_PIC1_PIC, Global.SYSTEM_PIC2_PIC,
            Global.SYSTEM_PIC3_PIC, Global.SYSTEM_PIC4_PIC, Global.SYSTEM_PIC5_PIC, Global.SYSTEM_PIC6_PIC,
            Global.SYSTEM_PIC7_PIC, Global.SYSTEM_PIC8_PIC, Global.SYSTEM_PIC9_PIC, Global.SYSTEM_PIC10_PIC};
    /**
     * Index i of PIC_IDS, PIC_KEYS and PIC_BUTTON_IDS refers to the same photo. The same index
     * also makes the camera request code PHOTO_REQUEST + i.
     */
    private static final int[] PIC_IDS = {R.id.system_details_pic1_tv, R.id.system_details_pic2_tv,
            R.id.system_details_pic3_tv, R.id.system_details_pic4_tv, R.id.system_details_pic5_tv,
            R.id.system_details_pic6_tv, R.id.system_details_pic7_tv, R.id.system_details_pic8_tv,
            R.id.system_details_pic9_tv, R.id.system_details_pic10_tv};
    private static final int[] PIC_BUTTON_IDS = {R.id.system_details_pic1_btn, R.id.system_details_pic2_btn,
            R.id.system_details_pic3_btn, R.id.system_details_pic4_btn, R.id.system_details_pic5_btn,
            R.id.system_details_pic6_btn, R.id.system_details_pic7_btn, R.id.system_details_pic8_btn,
            R.id.system_details_pic9_btn, R.id.system_details_pic10_btn};

    /**
     * These arrays are sized from the id tables and filled in onCreate before loadSystem runs,
     * which writes into them.
     */
    private EditText[] textEditTexts = new EditText[TEXT_IDS.length];
    private CheckBox[] checkBoxes = new CheckBox[CHECK_IDS.length];
    private Spinner[] unitSpinners = new Spinner[UNIT_IDS.length];
    private TextView[] picTextViews = new TextView[PIC_IDS.length];
    private Spinner pumpTypeSpinner;

    /**
     * This database is used only for saving. loadSystem queries through Database.getDatabase()
     * instead.
     */
    private Database db = null;
    /**
     * systemId comes from the intent and is the row key for both the query and the save.
     */
    private String systemId;
    /**
     * The UUID stays fixed once stored. For a slot never saved, a new one is drawn on each load,
     * and photo file names are prefixed with it.
     */
    private String systemUuid;
    /**
     * The photo whose camera waits for the permission.
     */
    private int pendingPhoto = 0;

    /**
     * Folder of the site photos; the stored file names are relative to it.
     *
     * @return Folder path, ending with a separator.
     */
    public static String getMediaPath() {
        // The path is under the external storage directory. onActivityResult creates the folder
        // with mkdirs before writing.
        return Environment.getExternalStorageDirectory() + "/PumpScanner/Media/";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.system_details);
        db = Global.getDb(getApplicationContext());
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // When the setting is missing, metric is used, which is position 0 of every unit spinner.
        boolean useUsUnits = sharedPreferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false);

        for (int i = 0; i < TEXT_IDS.length; i++) {
            textEditTexts[i] = (EditText) findViewById(TEXT_IDS[i]);
        }
        for (int i = 0; i < CHECK_IDS.length; i++) {
            checkBoxes[i] = (CheckBox) findViewById(CHECK_IDS[i]);
        }
        for (int i = 0; i < UNIT_IDS.length; i++) {
            unitSpinners[i] = (Spinner) findViewById(UNIT_IDS[i]);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, UNITS[i]);
            unitSpinners[i].setAdapter(adapter);
            // This preset stays only where the row has no known unit text for the spinner.
            unitSpinners[i].setSelection(useUsUnits ? 1 : 0);
        }
        for (int i = 0; i < PIC_IDS.length; i++) {
            picTextViews[i] = (TextView) findViewById(PIC_IDS[i]);
            Button picButton = (Button) findViewById(PIC_BUTTON_IDS[i]);
            // One listener serves all ten buttons and finds the photo index from the clicked view
            // id.
            picButton.setOnClickListener(photoOnClickListener);
        }
        pumpTypeSpinner = (Spinner) findViewById(R.id.system_details_pump_type_sp);
        ArrayAdapter<String> pumpTypeAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, new String[]{
                getString(R.string.siteinfo_pump_type1), getString(R.string.siteinfo_pump_type2),
                getString(R.string.siteinfo_pump_type3)});
        pumpTypeSpinner.setAdapter(pumpTypeAdapter);
        // The first check box holds SYSTEM_USEUSUNITS; a new site starts with the app's unit setting.
        checkBoxes[0].setChecked(useUsUnits);

        Button saveButton = (Button) findViewById(R.id.system_details_save_btn);
        saveButton.setOnClickListener(saveOnClickListener);
        BaseUtils.enableButton(this, saveButton);
        Button cancelButton = (Button) findViewById(R.id.system_details_cancel_btn);
        cancelButton.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        systemId = getIntent().getStringExtra(Global.SYSTEM_ID);
        // A non-null pump type from the intent overrides the type stored in the row.
        loadSystem(getIntent().getStringExtra(Global.SYSTEM_PUMP_TYPE));
    }

    /**
     * Fill the fields from the slot's row; an empty slot gets a new UUID and today's date.
     *
     * @param pumpType Pump type chosen for an empty slot, or null
     */
    private void loadSystem(String pumpType) {
        // If no row matches, moveToFirst is false and content stays an empty object, so every
        // field takes its default.
        Cursor c = Database.getDatabase().query(Database.PumpSystems.TABLE_NAME, new String[]{Database.PumpSystems.SYSTEM_CONTENT},
                Database.PumpSystems.SYSTEM_ID + "=?", new String[]{systemId}, null, null, null);
        JSONObject content = new JSONObject();
        // Unparsable JSON is only logged. The slot then loads as if empty, including a fresh UUID.
        if (c.moveToFirst() && c.getString(0) != null) {
            try {
                content = new JSONObject(c.getString(0));
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage(), e);
            }
        }
        c.close();
        // optString returns the fallback only when the key is absent, so a saved slot keeps its
        // UUID across loads.
        systemUuid = content.optString(Global.SYSTEM_UUID, UUID.randomUUID().toString());
        for (int i = 0; i < TEXT_KEYS.length; i++) {
            // Missing keys give "", so fields never keep layout text.
            textEditTexts[i].setText(content.optString(TEXT_KEYS[i]));
        }
        // The check uses has(), so a stored empty date stays empty. Locale.US keeps the digits
        // ASCII.
        if (!content.has(Global.SYSTEM_DATE_OF_INSTALLATION)) {
            textEditTexts[1].setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        }
        for (int i = 0; i < CHECK_KEYS.length; i++) {
            // Only keys present in the row change a box. Missing keys keep the state set in
            // onCreate.
            if (content.has(CHECK_KEYS[i])) {
                checkBoxes[i].setChecked(content.optBoolean(CHECK_KEYS[i]));
            }
        }
        for (int i = 0; i < UNIT_KEYS.length; i++) {
            // The lookup is by text. Stored "gpm" for peak flow gives index 1, while a missing key
            // gives "" and index -1, leaving the preset selection.
            int index = Arrays.asList(UNITS[i]).indexOf(content.optString(UNIT_KEYS[i]));
            if (index >= 0) {
                unitSpinners[i].setSelection(index);
            }
        }
        for (int i = 0; i < PIC_KEYS.length; i++) {
            picTextViews[i].setText(content.optString(PIC_KEYS[i]));
        }
        if (pumpType == null) {
            pumpType = content.optString(Global.SYSTEM_PUMP_TYPE);
        }
        int index = Arrays.asList(PUMP_TYPES).indexOf(pumpType);
        // An unknown or empty type selects position 0, "submersible".
        pumpTypeSpinner.setSelection(index >= 0 ? index : 0);
        Log.d(TAG, "loadSystem: system " + systemId + ", " + pumpType);
    }

    /**
     * Save the slot's row: system_name for SiteOverview's list, system_content with every value.
     * Every photo key is written, empty when there is no photo, since SiteOverview reads all ten.
     */
    private void saveSystem() {
        String systemName = textEditTexts[0].getText().toString().trim();
        // A blank or all-space name shows a hint and returns. Nothing is written and the activity
        // stays open.
        if (systemName.equals("")) {
            BaseUtils.showToast(this, getString(R.string.siteinfo_hint4), Toast.LENGTH_LONG);
            return;
        }
        JSONObject content = new JSONObject();
        try {
            content.put(Global.SYSTEM_UUID, systemUuid);
            // The fallback user id is written when the setting is absent.
            content.put(Global.SYSTEM_USER_ID, SharedPreferencesHelper.getInstance(getApplicationContext())
                    .getString(Global.SETTINGS_LICENSE_ID_MINT_NEW, "9999999999"));
            content.put(Global.APP_VERSION, "3.21");
            // The spinner position indexes PUMP_TYPES directly, which relies on the spinner having
            // exactly three items.
            content.put(Global.SYSTEM_PUMP_TYPE, PUMP_TYPES[pumpTypeSpinner.getSelectedItemPosition()]);
            for (int i = 0; i < TEXT_KEYS.length; i++) {
                // Every text key is written, with empty strings included and each value trimmed,
                // so a load restores blank fields as blank.
                content.put(TEXT_KEYS[i], textEditTexts[i].getText().toString().trim());
            }
            content.put(Global.SYSTEM_NAME, systemName);
            for (int i = 0; i < CHECK_KEYS.length; i++) {
                content.put(CHECK_KEYS[i], checkBoxes[i].isChecked());
            }
            for (int i = 0; i < UNIT_KEYS.length; i++) {
                // The position is turned back into the unit text, such as position 1 of the
                // water-temperature spinner giving "°F".
                content.put(UNIT_KEYS[i], UNITS[i][unitSpinners[i].getSelectedItemPosition()]);
            }
            for (int i = 0; i < PIC_KEYS.length; i++) {
                // The file name is stored as shown. It is empty when no photo was taken, so a load
                // clears the label.
                content.put(PIC_KEYS[i], picTextViews[i].getText().toString());
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage(), e);
            // On a JSON failure nothing is saved and the activity stays open.
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(Database.PumpSystems.SYSTEM_ID, systemId);
        cv.put(Database.PumpSystems.SYSTEM_NAME, systemName);
        cv.put(Database.PumpSystems.SYSTEM_CONTENT, content.toString());
        // The row is written for systemId with both the list name and the full content.
        db.editPumpSystems(cv, systemId, false);
        Log.d(TAG, "saveSystem: system " + systemId + " saved");
        // RESULT_OK tells the caller to reload. Cancel finishes without setting a result, so the
        // caller gets RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Ask the camera for a photo; the camera needs its permission first.
     *
     * @param index Index of the photo (0 to 9)
     */
    private void takePhoto(final int index) {
        // The index is saved because, when the user is prompted, the grant arrives in
        // onRequestPermissionsResult rather than in the listener.
        pendingPhoto = index;
        PermissionHelper.checkPermission(this, PermissionHelper.PERMISSION_CAMERA, "", new PermissionHelper.PermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                startCamera(index);
            }
        });
    }

    private void startCamera(int index) {
        try {
            // The request code carries the photo index. The third photo, index 2, uses 102, and
            // onActivityResult subtracts PHOTO_REQUEST to recover it.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_REQUEST + index);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, and the camera is started for the index saved by
        // takePhoto.
        if (requestCode == PermissionHelper.REQUEST_CODE_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera(pendingPhoto);
        }
    }

    /**
     * The camera returns its picture in the "data" extra; it is written as JPEG under
     * getMediaPath(), and the photo keeps the file name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 104 gives index 4, the fifth photo, saved as "<uuid>_5.jpg". Codes outside
        // 100 to 109 fall out of range and are ignored.
        int index = requestCode - PHOTO_REQUEST;
        if (index < 0 || index >= PIC_KEYS.length || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            Log.w(TAG, "onActivityResult: no photo");
            return;
        }
        // No EXTRA_OUTPUT is passed to the camera intent, so the camera returns its picture as a
        // Bitmap in this extra.
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        if (photo == null) {
            Log.w(TAG, "onActivityResult: no photo");
            return;
        }
        // Retaking a photo at the same index writes to the same name and replaces the old file.
        // The UUID prefix keeps the files of different slots apart.
        String fileName = systemUuid + "_" + (index + 1) + ".jpg";
        File mediaFolder = new File(getMediaPath());
        // The return value is not checked. If the folder cannot be made, opening the stream throws
        // and the error is logged.
        mediaFolder.mkdirs();
        try {
            FileOutputStream outputStream = new FileOutputStream(new File(mediaFolder, fileName));
            // The bitmap is written as JPEG at quality 90.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.close();
            // Only the label changes here. Cancelling afterwards leaves the file on disk but the
            // row unchanged.
            picTextViews[index].setText(fileName);
        } catch (IOException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    private View.OnClickListener photoOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The loop maps the clicked view's id to its index in PIC_BUTTON_IDS.
            for (int i = 0; i < PIC_BUTTON_IDS.length; i++) {
                if (v.getId() == PIC_BUTTON_IDS[i]) {
                    takePhoto(i);
                }
            }
        }
    };

    private View.OnClickListener saveOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            saveSystem();
        }
    };

    private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Finishing here drops all edits, but photos already written stay in the media folder.
            finish();
        }
    };
}
