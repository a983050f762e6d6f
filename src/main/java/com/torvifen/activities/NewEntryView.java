/*
 * Runs the app's start menu. onCreate works through a fixed series of steps: first-run setup,
 * preference migrations, license and key setup, optional prompts and a server check. It then
 * builds the menu rows. Shared preferences hold all persistent state, while absMilliSecondsNow and
 * the static startMaker and updateHint flags carry values between onCreate, onStart, the server
 * task and checkRunningState. When internet is available, connectToServerTask submits the
 * decrypted license and IMEI and, on an OK answer, refreshes user data and runs the trial-time
 * check; otherwise, and on every later start, onStart runs that check itself. Pump and
 * communication screens wait in currentIntent until location permission is granted.
 */
package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.base.upstream.PumpManager;
import com.torvifen.base.upstream.ServerCommunication;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.KeyStoreHelper;
import com.torvifen.base.utils.PermissionHelper;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.communicator.CommStart;
import com.torvifen.data.export.ReworkDBFunction;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import com.splunk.mint.Mint;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class NewEntryView extends AppCompatActivity {
    private static final String TAG = NewEntryView.class.getSimpleName();
    // Used to load the 'native-lib' library on application startup.
    static {
        // Runs once when the class is initialised, so the invokeNative methods are bound before
        // onCreate can call them.
        System.loadLibrary("native-lib");
    }

    /**
     * Reference time for checkRunningState. onCreate sets it from the device clock, onStart sets
     * it from the stored last-used date or the clock, and connectToServerTask replaces it with the
     * server time.
     */
    private long absMilliSecondsNow = 0;
    /**
     * Static, so it is shared by every instance. onCreate sets it when it starts the server
     * request, and the next onStart clears it and skips its own time check, leaving that check to
     * the server task's result.
     */
    private static boolean startMaker = false;
    /**
     * Static flag set from the server answer; the time-reserve and time-over dialogs read it to
     * choose between offering an update and a plain notice.
     */
    private static boolean updateHint = false;
    /**
     * Device identifier read from preferences, "000000000" when none is stored; sent with the
     * license in connectToServerTask.
     */
    private String imei;
    /**
     * Pending screen chosen by startPumps or startComm; it is launched only after the location
     * permission is granted, from either the permission listener or onRequestPermissionsResult.
     */
    private Intent currentIntent;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private KeyStoreHelper keyStoreHelper;
    private ServerCommunication serverCommunication;
    private ReworkDBFunction reworkDBFunction;
    private TextView userName, companyName;

    private LinearLayout sitesLinearLayout;
    private ImageView sitesLine;

    /**
     * One listener serves all menu rows and dispatches on the id of the clicked row; ids not
     * listed are ignored.
     */
    private View.OnClickListener menuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.new_entry_view_pumps_ll:
                    startPumps();
                    break;

                case R.id.new_entry_view_comm_ll:
                    startComm();
                    break;

                case R.id.new_entry_view_sites_ll:
                    startSites();
                    break;

                case R.id.new_entry_view_settings_ll:
                    startSettings();
                    break;

                case R.id.new_entry_view_troubleshooting_ll:
                    // The troubleshooting row is hidden in initMenu, so this branch is only
                    // reached if that row is made visible again.
                    BaseUtils.showThemedSnackBar(NewEntryView.this, "In development");
                    break;

                default:
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_entry_view);

        // Mint is initialised before anything else so the creation event and any later exception
        // reports in this method can be logged.
        BaseUtils.initMint(getApplication(), getApplicationContext());
        BaseUtils.logMintEventOnCreate(TAG);

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this.getApplicationContext());
        // Both versions default to -1 when absent, so a fresh install satisfies both "< 1" tests
        // below.
        int introductionVersion = sharedPreferencesHelper.getInt(Global.SETTINGS_INTRODUCTION_VERSION, -1);
        int eulaVersion = sharedPreferencesHelper.getInt(Global.SETTINGS_EULA_VERSION, -1);

        // startet erst die EULA...
        if (eulaVersion < 1) {
            // The EULA comes first; the introduction is only considered once a EULA version of 1
            // or more is stored. onCreate keeps running after either startActivity, and the
            // launched screen opens on top of this one.
            sharedPreferencesHelper.putBoolean(Global.SETTINGS_EULA_ACCEPTED, false);
            startActivity(new Intent(NewEntryView.this, Eula.class));
        // dann kommt die Introduction - kann ja sinnvoller Weise erst nach der Einwilligung kommen
        } else if (introductionVersion < 1) {
            // The version is stored before the introduction is launched, so it is shown at most
            // once even if the user leaves it early.
            sharedPreferencesHelper.putInt(Global.SETTINGS_INTRODUCTION_VERSION, 1);
            startActivity(new Intent(NewEntryView.this, Introduction.class));
        }

        Database db = Global.getDb(this.getApplicationContext());

        Locale actualLocale;
        Resources resources;
        // The stored locale is applied to the resources here; the returned Resources are passed to
        // ServerCommunication later, and PumpManager gets the language code.
        actualLocale = BaseUtils.getLocaleFromSharedPreferences(sharedPreferencesHelper);
        resources = BaseUtils.updateResources(this, actualLocale);

        BaseUtils.logAndroidVersionFromPhone();

        PumpManager.initialize(actualLocale.getLanguage());

        // create an instance of KeyStoreHelper
        keyStoreHelper = new KeyStoreHelper(this.getApplicationContext());
        // Milliseconds since the epoch from the device clock, used for the first-run seed below
        // and as the default reference time.
        absMilliSecondsNow = Calendar.getInstance().getTime().getTime();
        long helpDate = sharedPreferencesHelper.getLong(Global.SETTINGS_DATE_LAST_USED, 0);

        // 5184000000 ms is 60 × 86400000 ms, so lastOKTime lies 60 days before now.
        long lastOKTime = absMilliSecondsNow - 5184000000L; // - 60 Tage

        // A last-used date of 0 means nothing was ever stored, so this block seeds the first-run
        // state.
        if (helpDate == 0) {
            // es ist noch nie gescannt / gestartet worden
            // wir brauchen aber eine Referenz fuer die TestPerion....
            sharedPreferencesHelper.putString( Global.SETTINGS_ACT_USER, "" );
            // The license is seeded with the same default string that later checks compare
            // against, so the migration and server steps treat it as "no license stored".
            sharedPreferencesHelper.putString(Global.SETTINGS_LICENSE_ID, "9999999999");
            sharedPreferencesHelper.putInt( Global.SETTINGS_TIME_STATUS, Global.timeStatus.TIME_RESERVE.ordinal());
            sharedPreferencesHelper.putLong( Global.SETTINGS_DATE_LAST_USED, absMilliSecondsNow );
            // Starting in TIME_RESERVE with last OK set 60 days back means checkRunningState ends
            // the reserve after 1 + 7 more days. For example, seeded at day 0 with last OK at day
            // -60, TIME_OVER is written once now passes -60 + 1 + 60 + 7 = day 8, unless the
            // stored status changes first.
            sharedPreferencesHelper.putLong( Global.SETTINGS_DATE_LAST_OK, lastOKTime );

            sharedPreferencesHelper.putInt( Global.USER_ROLE, Global.userrole.CUSTOMERNORMAL.ordinal());
            // Demo pumps are deleted before they are recreated, so they are not duplicated; the
            // show-demo preference defaults to true.
            db.deleteDemoPumps();
            if (sharedPreferencesHelper.getBoolean(Global.SETTINGS_SHOW_DEMO_PUMP, true)) {
                db.createDemoPumps();
            }
        }

        // ab hier Definition der Abc()....
        if (!keyStoreHelper.initAbc()) {
            // Runs only when keyStoreHelper.initAbc() reports false. The six native byte arrays go
            // to the matching setters, and the version is saved only after all six succeed.
            try {
                Log.d(TAG, "onCreate: initAbc");

                keyStoreHelper.setA(invokeNativeA());
                keyStoreHelper.setAb(invokeNativeAb());
                keyStoreHelper.setC(invokeNativeC());
                keyStoreHelper.setCd(invokeNativeCd());
                keyStoreHelper.setE(invokeNativeE());
                keyStoreHelper.setEf(invokeNativeEf());

                keyStoreHelper.saveInitAbcVersionToSharedPreferences();
            } catch (Exception exc) {
                // Any failure is logged with the CPU architecture, and the version is not saved,
                // so the whole block runs again on the next onCreate.
                String arch = System.getProperty("os.arch");
                Log.e(TAG, "initAbc: arch: " + arch, exc);
                BaseUtils.logMintException("initAbc, arch", arch, exc);
            }
        }
        SecurityUtils.initS();


        // sollte der ALTE Wert im SharedPreferences der Act_id sein, dann erzeugen wir den LICENSE_ID...
        // sollte NICHTS gealles gefunden werden, dann wird das dahinter gesetzte KNUEPPELCODE verwendet
        if(!sharedPreferencesHelper.getString(Global.SETTINGS_ACT_ID, "9999999999" ).equals("9999999999")) {
            // One-time migration: a non-default value under the old ACT_ID key is encrypted into
            // LICENSE_ID, and the old key is removed so this does not repeat.
            String encryptedStringToBeStored = keyStoreHelper.encrypt(sharedPreferencesHelper.getString(Global.SETTINGS_ACT_ID, "9999999999"));
            sharedPreferencesHelper.putString(Global.SETTINGS_LICENSE_ID, encryptedStringToBeStored);
            sharedPreferencesHelper.remove(Global.SETTINGS_ACT_ID);
        }


        // die Kennung, die fuer MINT verwendet wird muss neu generiert weredn, sobald der LIZENZ CODE nicht dem KNUEPPELCODE entspricht
        // nachtraeglich kann die LIZENZ-ID nur gecheckt werden, wenn die MINT_ID = KNUEPPELCODE ist....
        // dann muss erstmal versucht werden einen LICENSE_ID zu erzeugen...
        if( sharedPreferencesHelper.getString(Global.SETTINGS_LICENSE_ID_MINT_NEW, "9999999999" ).equals("9999999999")) {
            // Runs only while the Mint identifier still holds the default string. The stored
            // license is decrypted, its bytes are passed through
            // SecurityUtils.licenseIdEncryption, and the result is stored and set as the Mint user
            // identifier. A failure is logged and leaves the default in place, so it is retried on
            // the next onCreate.
            try {
                // mal den alten Lizenz Code zum Checken der Gueltigkeit des neuen Lizenz Codes heranziehen .....
                String licenseToBeDecrypted = sharedPreferencesHelper.getString(Global.SETTINGS_LICENSE_ID, "9999999999" );
                // nur wenn dieser != KNUEPPELCODE ist, dann machen wir hier etwas....
                if( !licenseToBeDecrypted.equals("9999999999") ) {
                    sharedPreferencesHelper.putString(Global.SETTINGS_LICENSE_ID_MINT_NEW, SecurityUtils.licenseIdEncryption(keyStoreHelper.decrypt(licenseToBeDecrypted).getBytes() ));
                    BaseUtils.setMintUserIdentifier(sharedPreferencesHelper.getString(Global.SETTINGS_LICENSE_ID_MINT_NEW, "9999999999"));
                }
            } catch (Exception exc2) {
                Log.e(TAG, "Exception: " + exc2.getMessage(), exc2);
                Mint.logException("NewEntryView: License Id", "" + sharedPreferencesHelper.getString(Global.SETTINGS_LICENSE_ID_MINT_NEW, "9999999999"), exc2);
            }
        }

        // The reprocessing flag defaults to true and is cleared either here, when no real device
        // is stored, or when ReworkDBTask completes successfully.
        if (sharedPreferencesHelper.getBoolean(Global.REPROCESSING_DATA, true)) {
            int counter = 0;

            // Counts stored Bluetooth addresses that are neither null, empty nor one of the four
            // demo-pump placeholders; only such real devices make reprocessing worthwhile.
            for (String BTDeviceAddress : db.queryArray("connectionsV2", "BTMacAddress", null, null, false)) {

                if (BTDeviceAddress == null || BTDeviceAddress.equals("") ||
                        BTDeviceAddress.equals("DEMO_PUMP_ADDRESS") ||
                        BTDeviceAddress.equals("DEMO_PUMP_ADDRESS_2") ||
                        BTDeviceAddress.equals("DEMO_PUMP_ADDRESS_3") ||
                        BTDeviceAddress.equals("DEMO_PUMP_ADDRESS_4"))
                    continue;
                else {
                    counter++;
                }
            }

            // With at least one real device the user is asked first. Cancelling leaves the flag
            // set, so the question returns on the next onCreate.
            if (counter > 0) {

                AlertDialog.Builder WLANDialog = new AlertDialog.Builder(this);
                WLANDialog.setMessage(getString(R.string.data_hint_1));
                WLANDialog.setTitle(getString(R.string.data_hint_2))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The ReworkDBFunction must exist before the task starts, because
                                // doInBackground uses this field.
                                reworkDBFunction = new ReworkDBFunction();
                                new ReworkDBTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, null);
                WLANDialog.show();
            } else {
                // No real device is stored, so there is nothing to reprocess and the prompt is
                // disabled for good.
                sharedPreferencesHelper.putBoolean(Global.REPROCESSING_DATA, false);
            }
        }

        
        // The savings-calculator prompt shows on every onCreate until the user picks the negative
        // button; the positive button opens the calculator and leaves the flag set.
        if (sharedPreferencesHelper.getBoolean(Global.OPEN_SAVINGS_CALCULATOR, true)) {
            String text = getString(R.string.data_hint_3);
            DialogHelper.showDialog(this, getString(R.string.data_hint_4), text, getString(R.string.button_ok), getString(R.string.data_hint_5), true, true,
                    new DialogHelper.DialogListenerWithNegative() {
                        @Override
                        public void onClickPositive() {
                            startSavingCalculator();
                        }

                        @Override
                        public void onClickNegative() {
                            sharedPreferencesHelper.putBoolean(Global.OPEN_SAVINGS_CALCULATOR, false);
                        }
                    });
        }

        // A stored version code below 321, including the -1 default on a fresh install, shows the
        // change log once and rebuilds the demo pumps, after which 321 is stored so this is
        // skipped.
        if (sharedPreferencesHelper.getInt(Global.CURRENT_VERSION_CODE, -1) < 321) {
            showChangeLog();
            sharedPreferencesHelper.putInt(Global.CURRENT_VERSION_CODE, 321);

            db.deleteDemoPumps();
            if (sharedPreferencesHelper.getBoolean(Global.SETTINGS_SHOW_DEMO_PUMP, true)) {
                db.createDemoPumps();
            }
        }

        serverCommunication = new ServerCommunication(sharedPreferencesHelper, "3.21", resources);

        // The IMEI is fetched and saved only for a possible super user whose stored value is still
        // the default; it is then re-read so the field matches preferences.
        imei = sharedPreferencesHelper.getString(Global.SETTINGS_IMEI, "000000000");

        if (BaseUtils.isPossibleSuperUser(sharedPreferencesHelper)) {
            if ("000000000".equals(imei)) {
                BaseUtils.savedImeiToSharedPreferences(this, sharedPreferencesHelper);
                imei = sharedPreferencesHelper.getString(Global.SETTINGS_IMEI, "000000000");
            }
        }

        // With internet, startMaker tells the following onStart to skip its own check, because the
        // server task runs checkRunningState with server time. Without internet, onStart runs the
        // check with the device clock.
        if (BaseUtils.isInternetOn(this)) {
            startMaker = true;
            connectToServer();
        } else {
            startMaker = false;
        }

        userName = findViewById(R.id.userName);
        companyName = findViewById(R.id.companyName);
        try {
            // Shows only the text before the first "(" of the stored user, for example "Name (x)"
            // becomes "Name ". Any exception is logged and the labels stay as they are.
            userName.setText(sharedPreferencesHelper.getString(Global.SETTINGS_ACT_USER).split("\\(")[0]);
            companyName.setText(sharedPreferencesHelper.getString(Global.SETTINGS_COMPANY_NAME));
        } catch (Exception exc) {
            Log.e(TAG, "Exception: " + exc.getMessage(), exc);
        }

        // The menu must be built before onStart, because onStart toggles the sites row and line
        // that initMenu stores in fields.
        initMenu();
        BaseUtils.showThemedSnackBarWithDelay(this, getString(R.string.start_welcome_message), 300);
    } // onCreate


    /**
     * Every menu row reuses the same child ids for label, description and icon, so each row's
     * children are looked up inside that row, not in the whole window.
     */
    private void initMenu() {

        LinearLayout linearLayout;

        linearLayout = findViewById(R.id.new_entry_view_pumps_ll);
        TextView text = linearLayout.findViewById(R.id.new_entry_view_menu_item_label_tv);
        text.setText(R.string.xml_hint66);
        text = linearLayout.findViewById(R.id.new_entry_view_menu_item_description_tv);
        text.setText(R.string.xml_hint67);
        ImageView icon = linearLayout.findViewById(R.id.new_entry_view_menu_item_icon_iv);
        icon.setImageResource(R.drawable.ic_bluetooth_searching_white);
        linearLayout.setOnClickListener(menuOnClickListener);

        linearLayout = findViewById(R.id.new_entry_view_comm_ll);
        text = linearLayout.findViewById(R.id.new_entry_view_menu_item_label_tv);
        text.setText(R.string.xml_hint68);
        text = linearLayout.findViewById(R.id.new_entry_view_menu_item_description_tv);
        text.setText(R.string.xml_hint69);
        icon = linearLayout.findViewById(R.id.new_entry_view_menu_item_icon_iv);
        icon.setImageResource(R.drawable.ic_bluetooth_searching_white);
        linearLayout.setOnClickListener(menuOnClickListener);

        // The sites row and its divider line are kept in fields so onStart can show or hide them
        // by user role.
        sitesLinearLayout = findViewById(R.id.new_entry_view_sites_ll);
        sitesLine = findViewById(R.id.sites_line);

        text = sitesLinearLayout.findViewById(R.id.new_entry_view_menu_item_label_tv);
        text.setText(R.string.siteinfo_entry);
        text = sitesLinearLayout.findViewById(R.id.new_entry_view_menu_item_description_tv);
        text.setText(R.string.xml_hint70);
        icon = sitesLinearLayout.findViewById(R.id.new_entry_view_menu_item_icon_iv);
        icon.setImageResource(R.drawable.ic_archive_white);
        sitesLinearLayout.setOnClickListener(menuOnClickListener);

        linearLayout = findViewById(R.id.new_entry_view_settings_ll);
        text = linearLayout.findViewById(R.id.new_entry_view_menu_item_label_tv);
        text.setText(R.string.button_settings);
        text = linearLayout.findViewById(R.id.new_entry_view_menu_item_description_tv);
        text.setText(R.string.xml_hint71);
        icon = linearLayout.findViewById(R.id.new_entry_view_menu_item_icon_iv);
        icon.setImageResource(R.drawable.ic_settings_white);
        linearLayout.setOnClickListener(menuOnClickListener);

        linearLayout = findViewById(R.id.new_entry_view_troubleshooting_ll);
        // Hiding the troubleshooting row means its click branch is not reachable from the menu.
        linearLayout.setVisibility(View.GONE);
    }

    /**
     * Sends the default string unchanged, or the stored license after keyStoreHelper decrypts it;
     * the request itself runs on the thread-pool executor.
     */
    private void connectToServer() {
        Log.d(TAG, "connectToServer");
        String code = sharedPreferencesHelper.getString(Global.SETTINGS_LICENSE_ID, "9999999999" );
        if ( code.equals( "9999999999" ) ) {
            new connectToServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "9999999999" );
        } else {
            new connectToServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyStoreHelper.decrypt( code ));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 2 is handled. If the first permission was granted, the pending
        // currentIntent is launched; a denial leaves it unlaunched.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (currentIntent != null)
                    startActivity(currentIntent);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Repeated on every start, as in onCreate after key setup.
        SecurityUtils.initS();

        // kontrolle, ob ich eigentlich gerade gestartet worden bin....
        boolean boolHelpStartMaker = startMaker;
        // The first onStart after an online onCreate only clears the flag. Every other start sets
        // the reference time, from the stored last-used date when online or from the device clock
        // when offline, and runs the time check.
        if (boolHelpStartMaker) {
            startMaker = false;
        } else {
            long systemTime = Calendar.getInstance().getTime().getTime();

            if (BaseUtils.isInternetOn(this)) {
                long serverTime = sharedPreferencesHelper.getLong(Global.SETTINGS_DATE_LAST_USED, systemTime);
                absMilliSecondsNow = serverTime;
            } else {
                absMilliSecondsNow = systemTime;
            }

            checkRunningState();
        }

        // Roles 1 to 4 show the sites row and line; 5, 6 and any other value hide them. A missing
        // role defaults to 5, so it is hidden.
        switch (sharedPreferencesHelper.getInt(Global.USER_ROLE, 5)){
            case 1:
                sitesLinearLayout.setVisibility(View.VISIBLE);
                sitesLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                sitesLinearLayout.setVisibility(View.VISIBLE);
                sitesLine.setVisibility(View.VISIBLE);
                break;
            case 3:
                sitesLinearLayout.setVisibility(View.VISIBLE);
                sitesLine.setVisibility(View.VISIBLE);
                break;
            case 4:
                sitesLinearLayout.setVisibility(View.VISIBLE);
                sitesLine.setVisibility(View.VISIBLE);
                break;
            case 5:
                sitesLinearLayout.setVisibility(View.GONE);
                sitesLine.setVisibility(View.GONE);
                break;
            case 6:
                sitesLinearLayout.setVisibility(View.GONE);
                sitesLine.setVisibility(View.GONE);
                break;
            default:
                sitesLinearLayout.setVisibility(View.GONE);
                sitesLine.setVisibility(View.GONE);
                break;
        }
        // Refreshes the header from preferences, which the server task or other screens may have
        // changed since onCreate.
        try {
            userName.setText(sharedPreferencesHelper.getString(Global.SETTINGS_ACT_USER).split("\\(")[0]);
            companyName.setText(sharedPreferencesHelper.getString(Global.SETTINGS_COMPANY_NAME));
        } catch (Exception exc) {
            Log.e(TAG, "Exception: " + exc.getMessage(), exc);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // first get the Mode, which calls the StartView
        Global.connectionCode rC = Global.connectionCode.values()[requestCode];
        // requestCode is used as an index into Global.connectionCode.values(), so it must be one
        // of its ordinals, as startSettings passes; only CHANGE_SETTINGS is acted on.
        switch (rC) {
            case CHANGE_SETTINGS:
                try {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // After a language change this activity finishes and starts a new
                        // instance, whose onCreate reapplies the locale stored in preferences.
                        if (extras.getBoolean(Global.LANGUAGE_HAS_CHANGED)) {
                            extras.putBoolean(Global.LANGUAGE_HAS_CHANGED, false);
                            finish();
                            startActivity(new Intent(this, NewEntryView.class));
                        }

                        // The result extras are merged into this activity's intent, then all of
                        // the intent's extras are copied into the bundle from which DeviceSettings
                        // is built. A null data or any other exception is caught and logged.
                        getIntent().putExtras(data);
                        extras.putAll(getIntent().getExtras());
                        new DeviceSettings(extras);
                    }
                } catch (Exception exc) {
                    Log.e(TAG, "Exception: " + exc.getMessage(), exc);
                }
                break;
            default:
                break;
        }
    }

    private void checkLocationPermission() {
        String permissionType = android.Manifest.permission.ACCESS_FINE_LOCATION;
        Log.d(TAG, "checkPermission: " + permissionType);
        // PermissionHelper is given a listener that launches currentIntent once the permission is
        // available; the result of a runtime request can also arrive through
        // onRequestPermissionsResult.
        PermissionHelper.checkPermission(this, permissionType, "PERMISSION_TAG_LOCATION_FOR_BLUETOOTH", new PermissionHelper.PermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                Log.d(TAG, "onPermissionGranted: " + permissionType);
                if (currentIntent != null)
                    startActivity(currentIntent);
            }
        });
    }

    private void startPumps() {
        // Pumps and communication need location permission first, so they only record the target
        // screen and then ask for it.
        currentIntent = new Intent(NewEntryView.this, Start.class);
        checkLocationPermission();
    }

    private void startComm() {
        currentIntent = new Intent(NewEntryView.this, CommStart.class);
        checkLocationPermission();
    }

    private void startSites() {
        startActivity(new Intent(NewEntryView.this, SiteOverview.class));
    }

    private void startSettings() {
        Intent intent = new Intent(NewEntryView.this, Settings.class);
        intent.putExtra(Global.SETTINGS_USE_US_UNITS, sharedPreferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false));
        // The request code is the CHANGE_SETTINGS ordinal, which onActivityResult maps back
        // through connectionCode.values().
        startActivityForResult(intent, Global.connectionCode.CHANGE_SETTINGS.ordinal());
    }

    private void startSavingCalculator() {
        startActivity(new Intent(NewEntryView.this, SavingsCalculator.class));
    }


    private void showPsTestNotValidDialog() {

        // Non-cancelable alert whose positive button closes this activity.
        DialogHelper.showDialog(this, android.R.drawable.ic_dialog_alert, getString(R.string.start_servercomm_text3), getString(R.string.start_servercomm_text7), false, false,
                new DialogHelper.DialogListener() {
                    @Override
                    public void onClickPositive() {
                        finish();
                    }
                });

    }

    private void showPumpScannerTimeReserveDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle(R.string.start_servercomm_text3);
        dialog.setCancelable(false);
        // With an update hint, the update button sets the download flag and opens settings when
        // online, or shows a notice when offline; cancel just closes. Without the hint, OK just
        // closes. In either case the app stays usable.
        if (updateHint) {
            dialog.setMessage(R.string.start_servercomm_text13);
            dialog.setPositiveButton(R.string.button_update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (BaseUtils.isInternetOn(NewEntryView.this)) {
                        sharedPreferencesHelper.putBoolean(Global.SETTINGS_DOWNLOAD_FLAG, true);
                        startSettings();
                    } else {
                        DialogHelper.showDialog(NewEntryView.this, getString(R.string.settings_hint1), getString(R.string.settings_hint8), false, false, null);
                    }
                }
            });
            dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            dialog.setMessage(R.string.start_servercomm_text11);
            dialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        dialog.show();
    }

    private void showTimeOverDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle(R.string.start_servercomm_text3);
        dialog.setCancelable(false);
        // Unlike the reserve dialog, most choices here finish the activity: cancel, and OK on the
        // offline notice.
        if (updateHint) {
            dialog.setMessage(R.string.start_servercomm_text14);
            dialog.setPositiveButton(R.string.button_update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (BaseUtils.isInternetOn(NewEntryView.this)) {
                        sharedPreferencesHelper.putBoolean(Global.SETTINGS_DOWNLOAD_FLAG, true);
                        startSettings();
                    } else {
                        DialogHelper.showDialog(NewEntryView.this, getString(R.string.settings_hint1), getString(R.string.settings_hint8), false, false, new DialogHelper.DialogListener() {
                            @Override
                            public void onClickPositive() {
                                finish();
                            }
                        });
                    }
                }
            });
            dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            dialog.setMessage(R.string.start_servercomm_text12);
            dialog.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // only finish when a real license code is stored
                    String actCode = keyStoreHelper.decrypt(sharedPreferencesHelper.getString(Global.SETTINGS_LICENSE_ID));
                    // The decrypted stored license is compared with the default string; the
                    // activity finishes only when the two differ, otherwise the dialog closes and
                    // the menu stays open.
                    if ("9999999999".equals( actCode ) == false) finish();
                }
            });
        }
        dialog.show();
    }

    private void checkRunningState() {
        // No dialogs are shown once the activity is finishing.
        if (isFinishing()) return;
        boolean isTimeStampsValid = false;
        boolean isTimeReserve = false;

        Calendar now = new GregorianCalendar();
        // Test auf Zeit
        if (now.get(Calendar.YEAR) >= 2019 && now.get(Calendar.MONTH) <= 9) {
            isTimeStampsValid = true;
        } else if (now.get(Calendar.YEAR) == 2019) {
            isTimeStampsValid = true;
        } else {
            isTimeStampsValid = false;
        }

        // The stored status, 0 when missing, decides the branch: TIME_VALID takes the first check
        // and TIME_RESERVE the second.
        int test = sharedPreferencesHelper.getInt(Global.SETTINGS_TIME_STATUS, 0);
        if (test == Global.timeStatus.TIME_VALID.ordinal()) {
            isTimeStampsValid = true;
        } else {
            isTimeStampsValid = false;
        }

        // Test auf Reserve
        if (test == Global.timeStatus.TIME_RESERVE.ordinal()) {
            isTimeReserve = true;
        } else {
            isTimeReserve = false;
        }

        // 86400000 ms is one day and 5184000000 ms is 60 days. A valid status older than last OK +
        // 61 days switches to TIME_RESERVE and moves last OK to now minus 60 days, so the reserve
        // check below starts counting from now.
        if (isTimeStampsValid) {
            // Global.SETTINGS_DATE_LAST_OK >> SystemDate
            // jetzt verwende ich hier die basis fuer die Akzeptanz und addiere dazu noch mal 1 Tag - wg. der Zeitzonen....
            if (absMilliSecondsNow > (sharedPreferencesHelper.getLong(Global.SETTINGS_DATE_LAST_OK, 0)) + 86400000L + 5184000000L) {
                sharedPreferencesHelper.putInt(Global.SETTINGS_TIME_STATUS, Global.timeStatus.TIME_RESERVE.ordinal());
                // start the trial period again....
                sharedPreferencesHelper.putLong(Global.SETTINGS_DATE_LAST_OK, absMilliSecondsNow - 5184000000L);
            }
        } else if (isTimeReserve) {
            // TIME_RESERVE wird dann als ueberschritten definiert, wenn Anzahl der verwendeten Tage > 1 + 60 + 7 Tage
            if (absMilliSecondsNow > (sharedPreferencesHelper.getLong(Global.SETTINGS_DATE_LAST_OK, 0)) + 86400000L + 5184000000L + 604800000L) {
                // 604800000 ms is 7 days, so reserve ends after last OK + 1 + 60 + 7 days. For
                // example, with last OK moved to now - 60 days, TIME_OVER is written 8 days later.
                sharedPreferencesHelper.putInt(Global.SETTINGS_TIME_STATUS, Global.timeStatus.TIME_OVER.ordinal());
            }
        }

        // The status is read again after the updates above, so a change just written here shows
        // its dialog in the same call.
        if (sharedPreferencesHelper.getInt(Global.SETTINGS_TIME_STATUS, 0) == Global.timeStatus.TIME_RESERVE.ordinal()) {
            showPumpScannerTimeReserveDialog();
        }
        if (sharedPreferencesHelper.getInt(Global.SETTINGS_TIME_STATUS, 0) == Global.timeStatus.TIME_OVER.ordinal()) {
            showTimeOverDialog();
        }
    }

    private void showServerErrorDialog() {
        if (isFinishing()) return;
        // ServerCommunication maps the last server answer to a string resource id, which is shown
        // as the message.
        int errorId = serverCommunication.analyzeServerErrors();

        DialogHelper.showDialog(this, getString(R.string.settings_hint18), getString(errorId), false, false, null);
    }

    private void showChangeLog() {
        InputStream inputStream = getResources().openRawResource(R.raw.changelog);
        String log = BaseUtils.getStringFromInputStream(inputStream);
        DialogHelper.showDialog(this, getString(R.string.about_what_new), log, false, true, null);
    }

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    private native byte[] invokeNativeA();
    /**
     * Like invokeNativeA, each of these returns a byte array that onCreate passes to the matching
     * KeyStoreHelper setter.
     */
    private native byte[] invokeNativeAb();
    private native byte[] invokeNativeC();
    private native byte[] invokeNativeCd();
    private native byte[] invokeNativeE();
    private native byte[] invokeNativeEf();

    /**
     * Reprocesses stored data off the main thread with a horizontal progress dialog. The dialog is
     * created in the constructor, shown in onPreExecute, and dismissed in onPostExecute unless the
     * activity is finishing.
     */
    @SuppressLint("StaticFieldLeak")
    private class ReworkDBTask extends AsyncTask<Boolean, Integer, String> {

        ProgressDialog progressDialog;
        int exportCase;

        private ReworkDBTask() {
            progressDialog = BaseUtils.buildHorizontalProgressDialog(NewEntryView.this, getString(R.string.data_hint_2), true, false);
            exportCase = 0;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Boolean... result) {

            try {
                // The progress dialog is handed to ReworkDBFunction. If an IOException occurs,
                // exportCase keeps the 0 set in the constructor, and "success" is still returned.
                exportCase = reworkDBFunction.reworkDB(sharedPreferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false), progressDialog);
            } catch (IOException exc) {
                Log.e(TAG, "Exception: " + exc.getMessage(), exc);
            }

            return "success";
        }

        @Override
        protected void onPostExecute(String result) {

            // NO_DATASET and ABORT leave the reprocessing flag set, so the prompt returns on the
            // next onCreate. Any other result clears it.
            if (result.contains("success")) {
                String showResult = "";
                if (exportCase == Global.ExportCase.NO_DATASET.ordinal()) {
                    showResult = getString(R.string.data_export_hint2);
                } else if (exportCase == Global.ExportCase.ABORT.ordinal()) {
                    showResult = getString(R.string.data_hint_6);
                } else {
                    showResult = getString(R.string.data_hint_7);
                    if (sharedPreferencesHelper != null) {
                        sharedPreferencesHelper.putBoolean(Global.REPROCESSING_DATA, false);
                    }
                }

                // The dialog is dismissed and the toast shown only while the activity is still
                // alive, since both need a live window.
                if (!NewEntryView.this.isFinishing()) {
                    BaseUtils.dismissProgressDialog(NewEntryView.this, progressDialog);
                    BaseUtils.showToast(NewEntryView.this, showResult, Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Sends the license and IMEI to the server in the background, then applies the answer on the
     * main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class connectToServerTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... Lizenz) {
            // Lizenz[0] is the decrypted license or the default string passed by connectToServer.
            return serverCommunication.submitCodeToServer(Lizenz[0], imei);
        }

        @Override
        protected void onPostExecute(String result) {
            // The raw answer is split first; every later analyze and get call reads from that
            // split state.
            serverCommunication.separateAnswers(result);

            if (serverCommunication.analyzeOK()) {
                // On an OK answer, the company, user, role and pump rights are applied, the
                // company label is refreshed, and the server time replaces the reference time. The
                // update hint is set before checkRunningState so its dialogs can read it.
                serverCommunication.getCompanyName();
                companyName.setText(sharedPreferencesHelper.getString(Global.SETTINGS_COMPANY_NAME));
                serverCommunication.changeActualUser();
                serverCommunication.changeUserRole();
                serverCommunication.analyzePumpRights();
                absMilliSecondsNow = serverCommunication.getServerTime();
                updateHint = serverCommunication.analyzeUpdateHint();
                checkRunningState();
            } else {
                // Any answer that is not OK shows the mapped error, and the time check is skipped
                // for this start.
                showServerErrorDialog();
            }
        }
    }
}
