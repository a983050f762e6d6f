/*
 * Runs the settings screen: it stores unit, demo-pump and language choices in shared preferences
 * and offers buttons for license, update, pairing and info screens. A typed license code must be
 * ten characters long. With a connection it goes to the server on a background task, but only if
 * it passes a local two-check-digit test or is the demo code. Without one it is checked locally
 * only. The fields isUpdateClicked and isSecondBackendRequestCount steer which dialogs the task's
 * result shows. A phone-permission grant loops back into a second server request through
 * connectToServer. Leaving, or changing language, returns the CHANGE_SETTINGS result code with a
 * LANGUAGE_HAS_CHANGED flag in the launch extras.
 */
package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.base.upstream.ServerCommunication;
import com.torvifen.base.utils.AppUpdate;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.KeyStoreHelper;
import com.torvifen.base.utils.PermissionHelper;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pumpscanner.R;
import com.splunk.mint.Mint;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.torvifen.base.utils.Global.SETTINGS_DOWNLOAD_FLAG;
import static com.torvifen.base.utils.Global.SETTINGS_IMEI;
import static com.torvifen.base.utils.Global.SETTINGS_LICENSE_ID;
import static com.torvifen.base.utils.Global.SETTINGS_LICENSE_ID_MINT_NEW;
import static com.torvifen.base.utils.Global.SETTINGS_SHOW_DEMO_PUMP;
import static com.torvifen.base.utils.Global.SETTINGS_USER_LANGUAGE;
import static com.torvifen.base.utils.Global.SETTINGS_USE_US_UNITS;

/*=================================================*/
/**The Settings class
 * 
 */
@SuppressWarnings("Duplicates")
public class Settings extends AppCompatActivity {
	/*=============================================*/
    /* Constants & static vars                    */
    /*=============================================*/
    private static final String TAG = Settings.class.getSimpleName();
   /*=============================================*/
    /* Variables                                   */
    /*=============================================*/
    private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Taken from Global in onCreate and used only by the demo-pump checkbox listener.
	 */
	private Database db = null;
    /**
     * The launching intent's extras; the same bundle is changed and copied into every result
     * intent and into the restart intent.
     */
    private Bundle extras;				
	private EditText submitCodeEditText;	
    /**
     * Built in the task's onPreExecute and dismissed in its onPostExecute, so it spans one server
     * request.
     */
    private ProgressDialog connectToServerProgressDialog;	
    /**
     * True when the last server request came from the update button, false when it came from
     * Submit; onPostExecute uses it to pick the dialogs.
     */
    private boolean isUpdateClicked = false;
	private ServerCommunication serverCommunication;
	/**
	 * Read once in onCreate, with a fallback when nothing is stored, and sent with every server
	 * request this instance makes.
	 */
	private String imei = null;
	/**
	 * Encrypts license ids before they are stored and decrypts them before they are sent; the demo
	 * code is sent without decrypting.
	 */
	private KeyStoreHelper keyStoreHelper;
    /**
     * Set once a phone-permission request has started, so the follow-up request's result does not
     * ask again; onStop clears it.
     */
    private boolean isSecondBackendRequestCount = false;
    
    /*=============================================*/
    /* Activity base methods                       */
    /*=============================================*/
    /*----------------------------------------------*/
    /** Set up the UI.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout must be set before any findViewById below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.settings);
		extras = getIntent().getExtras();
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
		imei = sharedPreferencesHelper.getString(SETTINGS_IMEI, "000000000");
        db = Global.getDb(getApplicationContext());
		keyStoreHelper = new KeyStoreHelper(getApplicationContext());


        TextView title = (TextView) findViewById(R.id.title_tv);

        title.setText(R.string.flavored_app_name);

        TextView versionTextView = (TextView) findViewById(R.id.title_add_tv);
        // The same version literal is given to ServerCommunication at the end of this method.
        versionTextView.setText("3.21");

        TextView placeholder = (TextView) findViewById(R.id.subtitle_tv);
        placeholder.requestFocus();

        CheckBox useUsUnitsCb = (CheckBox) findViewById(R.id.us_units_cb);
        useUsUnitsCb.setOnCheckedChangeListener(usUnitsOnCheckedChangeListener);
        // The listener is attached before setChecked, so restoring a stored value that differs
        // from the layout's state fires it and writes the same value back.
        useUsUnitsCb.setChecked(sharedPreferencesHelper.getBoolean(SETTINGS_USE_US_UNITS, false));

		CheckBox showDemoPumpsCb = (CheckBox) findViewById(R.id.show_demo_pumps_cb);
		showDemoPumpsCb.setOnCheckedChangeListener(demoPumpOnCheckedChangeListener);
		// Defaults to true, and because the listener is already attached, restoring a true value
		// can run its delete-and-recreate of demo pumps on every start.
		showDemoPumpsCb.setChecked(sharedPreferencesHelper.getBoolean(SETTINGS_SHOW_DEMO_PUMP, true));

		Spinner languageSpinner = (Spinner) findViewById(R.id.language_sp);

		List<String> languages = new ArrayList<>();
		languages.add(getString(R.string.settings_language_en));
		languages.add(getString(R.string.settings_language_es));
		languages.add(getString(R.string.settings_language_fr));

		ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, languages);
		languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(languageAdapter);
		// The stored int is used directly as the list position, so it relies on positions 0, 1 and
		// 2 matching the order of the three strings added above.
		languageSpinner.setSelection(sharedPreferencesHelper.getInt(SETTINGS_USER_LANGUAGE, 0));
		languageSpinner.setOnItemSelectedListener(new LanguageOnItemSelectedListener());


        // Submit box ************************************
		submitCodeEditText = (EditText) findViewById(R.id.submit_code_et);
        // hide a stored license id behind asterisks
		String userId = sharedPreferencesHelper.getString(SETTINGS_LICENSE_ID, "9999999999");
        // An empty or demo id gives a blank hint; any other stored id shows ten masked slots
        // instead of the value. For example, "1234567815" shows the asterisks.
        if (userId.equals("") || userId.equals("9999999999")) {
			submitCodeEditText.setHint("");
		} else {
			submitCodeEditText.setHint ("* * * * * * * * * *");
		}

		Button submitCodeButton = (Button) findViewById(R.id.Submit_button);
        submitCodeButton.setOnClickListener(submitClickListener);
        // Every button goes through BaseUtils.enableButton after its listener is set.
        BaseUtils.enableButton(this, submitCodeButton);

		// Button update pumpscanner ******************************************
		Button updatePumpscannerButton = (Button) findViewById(R.id.update_pumpscanner_btn);
		updatePumpscannerButton.setOnClickListener(updatePumpscannerClickListener);
		updatePumpscannerButton.setVisibility(View.VISIBLE);

		// set update pumpscanner button enabled or disabled
		setUpdatePumpScannerButtonEnabled(updatePumpscannerButton);

		TextView updatePumpscannerTextView = (TextView) findViewById(R.id.pumpscanner_update_tv);
		updatePumpscannerTextView.setVisibility(View.VISIBLE);

		Button updateLicenseListButton = (Button) findViewById(R.id.update_license_list_btn);
		updateLicenseListButton.setOnClickListener(updateLicenseListClickListener);
        BaseUtils.enableButton(this, updateLicenseListButton);

		LinearLayout deletePairingsLabelLineLl = (LinearLayout) findViewById(R.id.delete_pairings_label_line_ll);
		LinearLayout deletePairingsValueLineLl = (LinearLayout) findViewById(R.id.delete_pairings_value_line_ll);
        ImageView removePairingSeparatorIv = (ImageView) findViewById(R.id.remove_pairing_separator_iv);

		// Button remove pairing ********************************************
		Button remove = (Button) findViewById(R.id.RemoveButton);
        remove.setOnClickListener(removeClickListener);
        BaseUtils.enableButton(this, remove);


        // Back button on screen *******************************
        Button backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(returnClickListener);
        BaseUtils.enableButton(this, backButton);

        // about button
        Button aboutButton = (Button) findViewById(R.id.about_button);
        aboutButton.setOnClickListener(aboutClickListener);
        BaseUtils.enableButton(this, aboutButton);

        // savings calculator button
		Button savingsCalculatorButton = (Button) findViewById(R.id.show_savings_btn);
		savingsCalculatorButton.setOnClickListener(savingsCalculatorListClickListener);
        BaseUtils.enableButton(this, savingsCalculatorButton);

        // view license button
        Button viewLicenseButton = (Button) findViewById(R.id.show_pumps_btn);
        viewLicenseButton.setOnClickListener(pumpLicenseListClickListener);
        BaseUtils.enableButton(this, viewLicenseButton);

        // if preferences is set to update the app, show a dialog
        if (sharedPreferencesHelper.getBoolean(SETTINGS_DOWNLOAD_FLAG, false)) {
            // reset flag
            sharedPreferencesHelper.putBoolean(SETTINGS_DOWNLOAD_FLAG, false);

            // The flag is cleared before the dialog is shown, so a restart of this screen does not
            // show the dialog a second time.
            AppUpdate.getInstance().showUpdateDialog(this);

        }

		// prevent that keyboard is opened when starting activity
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		deletePairingsLabelLineLl.setVisibility(View.GONE);
		deletePairingsValueLineLl.setVisibility(View.GONE);
		// These three views are hidden on every start, while the remove button keeps its listener.
		removePairingSeparatorIv.setVisibility(View.GONE);

		serverCommunication = new ServerCommunication(sharedPreferencesHelper, "3.21", getResources());
    }
    
    // Button update pumpscanner ******************************************
	private void setUpdatePumpScannerButtonEnabled(Button updatePumpscannerButton) {
		BaseUtils.enableButton(this, updatePumpscannerButton);
	}





    @Override
	protected void onStop() {
		// Leaving the screen re-arms the one-time phone-permission request for the next successful
		// submit.
		isSecondBackendRequestCount = false;
		super.onStop();
	}



    /**
     * Resends the stored license to the server, for example after the phone permission was
     * granted. Non-demo ids are stored encrypted and are decrypted here; the demo code goes out as
     * stored.
     */
    public void connectToServer() {
		String licenseId = sharedPreferencesHelper.getString(SETTINGS_LICENSE_ID, "9999999999");

		if (licenseId.equals("9999999999")) { //DEMO
			new ConnectToServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "9999999999");
		} else {
			new ConnectToServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyStoreHelper.decrypt(licenseId));
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Runs before the switch for every request code and has an empty body.
        onPermissionGranted(this, requestCode, grantResults);
        switch (requestCode) {
            // Request code 4 hands a granted result on to AppUpdate.
            case 4:
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUpdate.getInstance().writeStoragePermissionGranted(this);
                }
                break;
            // Request code 1: a grant saves the IMEI and reconnects, and a denial shows the info
            // dialog. An empty grantResults array, as when the request is cancelled, does neither.
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendImeiToServer(this);
                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showSuperUserDeniedPhonePermissionInfoDialog(this);
                }
                break;
        }
    }

    /**
     * Stores the chosen language's ordinal and then recreates this screen. The old instance sets
     * its result with LANGUAGE_HAS_CHANGED true and finishes, and a new Settings is started with
     * the same extras. Positions outside 0 to 2 skip the store and still restart.
     */
    private void changeLocale(int pos) {
		String languageCode = "";

		// change locale
		switch (pos) {
			case 0:
				sharedPreferencesHelper.putInt(Global.SETTINGS_USER_LANGUAGE, Global.Languages.ENGLISH.ordinal());
				languageCode = "";
				break;
			case 1:
				sharedPreferencesHelper.putInt(SETTINGS_USER_LANGUAGE, Global.Languages.SPANISH.ordinal());
				languageCode = "";
				break;
			case 2:
				sharedPreferencesHelper.putInt(SETTINGS_USER_LANGUAGE, Global.Languages.FRENCH.ordinal());
				languageCode = "";
				break;
		}

		// languageCode is an empty string in every case, so the Locale passed on is built from an
		// empty code.
		BaseUtils.updateResources(this, new Locale(languageCode));

		Intent intent = new Intent(this, Settings.class);
		Intent rName = new Intent();
		// The flag is set on the shared extras before both the result intent and the new intent
		// copy them, so both carry true.
		extras.putBoolean(Global.LANGUAGE_HAS_CHANGED, true);
		rName.putExtras(extras);
		setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), rName);
		finish();
		intent.putExtras(extras);
		startActivity(intent);

	}

	// Button cancel_Click ******************************************
	public void cancelSystem() {
		// return information to the main activity
		Intent rName = new Intent();
		// The flag is forced to false on the shared extras before they are copied, so the caller
		// can tell this exit from a language restart.
		extras.putBoolean(Global.LANGUAGE_HAS_CHANGED, false);
		rName.putExtras(extras);

		setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), rName);

		finish();
	}


	// Button about ******************************************
	private void startAbout() {
		Intent about = new Intent(this, About.class);
		startActivity(about);
	}

	// Button show_license ******************************************
	public void showPumpLicenseList(boolean updatePumpList) {
		// Hides the keyboard that the license field may have opened before switching screens.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		if (imm != null) {
			imm.hideSoftInputFromWindow(submitCodeEditText.getWindowToken(), 0);
		}

		// The download request reaches PumpLicenseList through shared preferences rather than
		// intent extras: true asks it to fetch the list, false only shows it.
		sharedPreferencesHelper.putBoolean(Global.UPDATE_PUMP_LIST, updatePumpList);

		Intent pumpList = new Intent(this, PumpLicenseList.class);
		startActivity(pumpList);
	}

	private void showSavingsCalculator() {
		Intent savingsCalculatorIntent = new Intent(this, SavingsCalculator.class);
		startActivity(savingsCalculatorIntent);
	}

	// Button remove ******************************************
    private void askForRemovePairings() {
		// The pairings are removed only after the positive button of this confirmation dialog.
		DialogHelper.showDialog(this, getString(R.string.settings_remove_pairings), getString(R.string.settings_remove_ask_message),
				true, true, new DialogHelper.DialogListener() {
					@Override
					public void onClickPositive() {
						startRemovePairing();
					}
				});
	}

	private void startRemovePairing() {
        // A null adapter means the device has no Bluetooth; then only an error is logged and no
        // dialog is shown.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            // Unpair first
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

            // dialog with success or error message
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(R.string.settings_remove_title);
            // The success message is the default; it is replaced only if a removal call throws.
            alertBuilder.setMessage(R.string.settings_remove_pos);
            alertBuilder.setCancelable(true);

            alertBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Do nothing but close the dialog
                }
            });

            // removeBond only starts the removal, so each bonded device is asked once.
            for (BluetoothDevice pairedDevice : pairedDevices) {
                try {
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(pairedDevice.getAddress());
                    // removeBond is looked up and called through reflection on each device got by
                    // its address.
                    Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                    m.invoke(device, (Object[]) null);

                } catch (Exception e) {
                    // The first exception switches the dialog to the failure message and stops the
                    // loop, so later devices are not tried. An empty bonded set leaves the success
                    // message.
                    alertBuilder.setMessage(R.string.settings_remove_neg);
                    break;
                }
            }

            AlertDialog alert = alertBuilder.create();
            DialogHelper.showDialogWithCheck(this, alert);
        } else {
            Log.e (TAG, "Device does not support Bluetooth");
        }
    }

    /**
     * Checks the last two characters as check digits for the first eight; the running "% 10" gives
     * the same result as one modulo at the end. Needs at least ten characters with digits at the
     * positions read, or substring or parseInt throws. Example "1234567815": 2*2 + 5*5 + 6 + 7*9 +
     * 3 = 101, which gives 1 and matches the ninth digit; 1*7 + 2*3 + 4*4 + 8*6 + 8 = 85, which
     * gives 5 and matches the tenth, so it returns true.
     */
    private boolean hashCheckUserId(String userIdParam) {
        // first check digit (position 9) from weighted digits
        int rest = 0;
        // weights for the digit
        rest = (rest + Integer.parseInt(userIdParam.substring(1, 2)) * 2) % 10;
        rest = (rest + Integer.parseInt(userIdParam.substring(4, 5)) * 5) % 10;
        rest = (rest + Integer.parseInt(userIdParam.substring(5, 6))) % 10;
        rest = (rest + Integer.parseInt(userIdParam.substring(6, 7)) * 9) % 10;
        rest = (rest + 3) % 10;

        // The second check runs only if the first digit matched; a mismatch at either digit
        // returns false.
        if (rest == Integer.parseInt(userIdParam.substring(8, 9))) {
            // second check digit (position 10)
            rest = 0;
            rest = (rest + Integer.parseInt(userIdParam.substring(0, 1)) * 7) % 10;
            rest = (rest + Integer.parseInt(userIdParam.substring(1, 2)) * 3) % 10;
            rest = (rest + Integer.parseInt(userIdParam.substring(3, 4)) * 4) % 10;
            rest = (rest + Integer.parseInt(userIdParam.substring(7, 8)) * 6) % 10;
            rest = (rest + 8) % 10;

            if (rest == Integer.parseInt(userIdParam.substring(9, 10))) {
                return true;
            } else return false;
        } else return false;
    }

	/**
	 * Local fallback with no connection. An id that passes hashCheckUserId is stored encrypted.
	 * The demo code fails the check: 9*2 + 9*5 + 9 + 9*9 + 3 = 156, giving 6, not 9. It is
	 * therefore stored in plain form with a normal role, a valid time status and the current time
	 * as the last-OK date. Any other id stores nothing, and the same hint dialog is shown in every
	 * case.
	 */
	private void checkIdWithoutInternet(String licenseId) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.settings_hint1);
		alertBuilder.setMessage(R.string.settings_hint2);
		alertBuilder.setCancelable(true);

		alertBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Do nothing but close the dialog
			}
		});

		// store the license id encrypted if check was ok
		if (hashCheckUserId(licenseId)) {
			sharedPreferencesHelper.putString(Global.SETTINGS_LICENSE_ID, keyStoreHelper.encrypt(licenseId));

			// store encrypted license id for mint
			try {
				// Stores a separately encrypted copy of the id for crash reporting and sets it as
				// the Mint user; a failure here is logged and does not undo the license store
				// above.
				sharedPreferencesHelper.putString(Global.SETTINGS_LICENSE_ID_MINT_NEW, SecurityUtils.licenseIdEncryption(licenseId.getBytes()));
				String userid = sharedPreferencesHelper.getString(SETTINGS_LICENSE_ID_MINT_NEW, "9999999999");
				BaseUtils.setMintUserIdentifier(userid);
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage(), e);
				Mint.logException("Settings: License id mint",
						"" + sharedPreferencesHelper.getString(SETTINGS_LICENSE_ID_MINT_NEW, "9999999999"), e);
			}

		} else if (licenseId.equalsIgnoreCase("9999999999")) {
			sharedPreferencesHelper.putString(Global.SETTINGS_LICENSE_ID, licenseId);
			sharedPreferencesHelper.putInt(Global.USER_ROLE, Global.userrole.CUSTOMERNORMAL.ordinal());
			sharedPreferencesHelper.putInt(Global.SETTINGS_TIME_STATUS, Global.timeStatus.TIME_VALID.ordinal());
			sharedPreferencesHelper.putLong(Global.SETTINGS_DATE_LAST_OK, Calendar.getInstance().getTime().getTime());
		}

		AlertDialog alert = alertBuilder.create();
		DialogHelper.showDialogWithCheck(this, alert);

	}
    
	/*=============================================*/
	// Base methods to intercept user keystrokes   //
	/*=============================================*/
	// if back button is pressed then cancel system.
	@Override
	public void onBackPressed() {
		// Back leaves through the same path as the on-screen back button, so the caller always
		// gets the CHANGE_SETTINGS result.
		cancelSystem();
	}

	/*=============================================*/
    // preferences changed check box hanling       //
    /*=============================================*/
    CompoundButton.OnCheckedChangeListener usUnitsOnCheckedChangeListener = (buttonView, isChecked) -> {
        // set sharedPrefs for new setting
        sharedPreferencesHelper.putBoolean(SETTINGS_USE_US_UNITS, isChecked);
    };

    /**
     * Only stores the flag when unchecked, and leaves existing demo pumps in place. When checked,
     * the inner test reads back the value just stored, so it is true and the demo pumps are
     * deleted and created again.
     */
    CompoundButton.OnCheckedChangeListener demoPumpOnCheckedChangeListener = (buttonView, isChecked) -> {
		// set sharedPrefs for new setting
		sharedPreferencesHelper.putBoolean(SETTINGS_SHOW_DEMO_PUMP, isChecked);

		if (isChecked) {
			db.deleteDemoPumps();

			if(sharedPreferencesHelper.getBoolean(SETTINGS_SHOW_DEMO_PUMP, true)) {
				db.createDemoPumps();
			}
		}

    };

	public SharedPreferencesHelper getSharedPreferencesHelper() {
		return sharedPreferencesHelper;
	}

	/*=============================================*/
	/* Internal classes
	/*=============================================*/
	@SuppressLint("StaticFieldLeak")
	private class ConnectToServerTask extends AsyncTask<String, String, String> {
		/**
		 * Kept from doInBackground so onPostExecute can set the hint and store the id it sent.
		 */
		private String userId = "";

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so the progress dialog is visible while
			// doInBackground blocks on the network.
			connectToServerProgressDialog = BaseUtils.buildSpinnerProgressDialog(Settings.this, getString(R.string.settings_hint34), true);
			connectToServerProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			userId = params[0];
			// Runs off the UI thread; the raw answer string is parsed only in onPostExecute.
			return serverCommunication.submitCodeToServer(userId, imei);
		}

		@Override
		protected void onPostExecute(String result) {
			BaseUtils.dismissProgressDialog(Settings.this, connectToServerProgressDialog);
			// The answer is passed to separateAnswers before any analyze or change call on the
			// same object.
			serverCommunication.separateAnswers(result);

			// The typed code is cleared, and the hint then shows blank for empty or demo ids and
			// the mask for others.
			submitCodeEditText.setText("");

            if (userId.equals("") || userId.equals("9999999999")) {
				submitCodeEditText.setHint("");
			} else {
                submitCodeEditText.setHint ("* * * * * * * * * *");
			}

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Settings.this);
			if (serverCommunication.analyzeOK()) {
				serverCommunication.getCompanyName();
				// On success the id is stored through ServerCommunication in encrypted form,
				// followed by the user, role, pump rights and server time from the same answer.
				serverCommunication.changeActualUserId(keyStoreHelper.encrypt(userId));

				// store encrypted license id for mint
				try {
					sharedPreferencesHelper.putString(SETTINGS_LICENSE_ID_MINT_NEW, SecurityUtils.licenseIdEncryption(userId.getBytes()));
					String userid = sharedPreferencesHelper.getString(SETTINGS_LICENSE_ID_MINT_NEW, "9999999999");
					BaseUtils.setMintUserIdentifier(userid);
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.getMessage(), e);
					Mint.logException("Settings: License id mint",
							"" + sharedPreferencesHelper.getString(SETTINGS_LICENSE_ID_MINT_NEW, "9999999999"), e);
				}

				serverCommunication.changeActualUser();
				serverCommunication.changeUserRole();
				serverCommunication.analyzePumpRights();
				serverCommunication.getServerTime();

				boolean updateHint = serverCommunication.analyzeUpdateHint();

				// content of if clause must not be called twice for the same request to prevent multiple permission requests
                boolean possibleSuperUser = BaseUtils.isPossibleSuperUser(sharedPreferencesHelper);
                // Only on the Submit path for a possible super user: the permission request starts
                // and the method returns before any dialog. A later grant reconnects through
                // connectToServer. That result finds the flag set and goes on to the dialogs.
                if (isUpdateClicked == false && possibleSuperUser && !isSecondBackendRequestCount) {
					isSecondBackendRequestCount = true;
					checkPhonePermission(Settings.this, android.Manifest.permission.READ_PHONE_STATE);
					return;
				}

				// show a dialog if an app update is available
				if (updateHint) {
					AppUpdate.getInstance().showUpdateDialog(Settings.this);
				}

				// The update button with no update available gets a "no update" dialog instead.
				if (isUpdateClicked == true && updateHint == false) {
					// dialog that no update is available
					alertBuilder.setTitle(R.string.settings_check);
					alertBuilder.setMessage(R.string.settings_hint14);
					alertBuilder.setCancelable(false);
					alertBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Do nothing but close the dialog
						}
					});

					AlertDialog alert = alertBuilder.create();
					DialogHelper.showDialogWithCheck(Settings.this, alert);
				}
				// The Submit path, or a reconnect after the permission grant, ends with a dialog
				// whose OK opens the license list and asks it to download.
				if (isUpdateClicked == false) {
					alertBuilder.setTitle(R.string.settings_hint10);
					alertBuilder.setMessage(R.string.settings_hint37);
					alertBuilder.setCancelable(false);
					alertBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// show license list activity
							try {
								// Start new activity to show pump list and tell it to download the list from server
								showPumpLicenseList(true);
							} catch (Exception e){
								BaseUtils.showToast(Settings.this, getString(R.string.error_hint3), Toast.LENGTH_LONG);
							}
						}
					});

					AlertDialog alert = alertBuilder.create();
					DialogHelper.showDialogWithCheck(Settings.this, alert);
				}

			} else {
				//  Dialog that the code was not found and there might be a problem with the server
                if (!Settings.this.isFinishing()) {
					alertBuilder.setTitle(R.string.settings_hint18);
					// The dialog text comes from the parsed server answer.
					alertBuilder.setMessage(serverCommunication.analyzeServerErrors());
					alertBuilder.setCancelable(false);
					alertBuilder.setPositiveButton(R.string.button_ok, (dialog, id) -> {
						// Do nothing but close the dialog
					});

					AlertDialog alert = alertBuilder.create();
					DialogHelper.showDialogWithCheck(Settings.this, alert);
				}
			}

		}
	}

    /**
     * Non-ASCII characters are removed only from the field's text, and input of ten or more
     * characters is cut to its first ten. Shorter input shows a toast. For example, "12345" is too
     * short, while "1234567815" passes the local check and is sent when a connection exists.
     */
    private View.OnClickListener submitClickListener = (view) -> {
		String userId = submitCodeEditText.getText().toString();
		try {
			// replace any non-ascii characters with nothing
			submitCodeEditText.setText(userId.replaceAll("[^\\p{ASCII}]", ""));

			if (userId.length() <= 0) {
				submitCodeEditText.setText("");
			}

			if (userId.length() >= 10) {
				userId = userId.substring(0, 10);
				submitCodeEditText.setText(userId);
			}
		} catch (Exception e) {
			submitCodeEditText.setText("9999999999");
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}

		if (userId.length() >= 10) {
			// check if internet connection exists
			if (BaseUtils.isInternetOn(Settings.this)) {
				// Only a code that passes hashCheckUserId or is the demo code starts a server
				// request; other ten-character codes show the same toast as short input.
				if (hashCheckUserId(userId) || userId.equalsIgnoreCase("9999999999")) { // call server if hash check passed or demo code
					isUpdateClicked = false;
					new ConnectToServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId);
				// check failed (and not demo code)
				} else {
					BaseUtils.showToast(Settings.this, getString(R.string.settings_hint21), Toast.LENGTH_LONG);
				}
				// no internet connection
			} else {
				// Without a connection no server call is made and the code is only checked
				// locally.
				checkIdWithoutInternet(userId);
			}
		} else {
			BaseUtils.showToast(Settings.this, getString(R.string.settings_hint21), Toast.LENGTH_LONG);
		}

	};

    private View.OnClickListener updatePumpscannerClickListener = (view) -> {
		// Marks the request as coming from the update button, so onPostExecute shows the no-update
		// dialog when needed and skips the permission request.
		isUpdateClicked = true;

		String userId = sharedPreferencesHelper.getString(Global.SETTINGS_LICENSE_ID, "9999999999");

		// check if internet connection exists
		if(BaseUtils.isInternetOn(Settings.this)) {
			if (userId.equals("9999999999")) { //DEMO
				new ConnectToServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "9999999999");
			} else {
				new ConnectToServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyStoreHelper.decrypt(userId));
			}

		} else {
			// check without internet
			if (userId.equals("9999999999")) { //DEMO
				checkIdWithoutInternet("9999999999");
			} else {
				checkIdWithoutInternet(keyStoreHelper.decrypt(userId));
			}
		}
	};

	/**
	 * The demo id gets a toast instead of a list. Otherwise a connection opens the list with a
	 * download, and no connection falls back to checkIdWithoutInternet. Any exception on this path
	 * shows the same toast.
	 */
	private View.OnClickListener updateLicenseListClickListener = (view) -> {
		try {
			String userId = sharedPreferencesHelper.getString(Global.SETTINGS_LICENSE_ID, "9999999999");
			if (userId.equalsIgnoreCase("9999999999")) {
				BaseUtils.showToast(Settings.this, getString(R.string.settings_hint21), Toast.LENGTH_LONG);
			} else {
				if(BaseUtils.isInternetOn(Settings.this)) {
					// Start new activity to show pump list
					showPumpLicenseList(true);
				} else {
					// check without internet
					checkIdWithoutInternet(userId);
				}
			}

		} catch (Exception e) {
			BaseUtils.showToast(Settings.this, getString(R.string.settings_hint21), Toast.LENGTH_LONG);
		}
	};

		/**
		 * The on-screen back button behaves like the hardware back key.
		 */
		private View.OnClickListener returnClickListener = (view) -> {
			cancelSystem();
	};

		private View.OnClickListener aboutClickListener = (view) -> {
			startAbout();
	};

		/**
		 * Opens the license list without asking it to download, unlike the update-license button
		 * and the dialogs that pass true.
		 */
		private View.OnClickListener pumpLicenseListClickListener = (view) -> {
			showPumpLicenseList(false);
	};

	private View.OnClickListener savingsCalculatorListClickListener = (view) -> {
		showSavingsCalculator();
	};

		private View.OnClickListener removeClickListener = (view) -> {
			askForRemovePairings();
	};

	public class LanguageOnItemSelectedListener implements Spinner.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// A spinner also reports its current selection once after layout, and the restarted
			// screen selects the stored index. Comparing with the stored value keeps either from
			// starting another restart.
			if (sharedPreferencesHelper.getInt(SETTINGS_USER_LANGUAGE, 0) != pos) {
				changeLocale(pos);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

		// check, if user has the phone permission and acquire it if necessary
	public void checkPhonePermission(Settings settingsActivity, String permission) {
		// The helper reports one of four states. Granted sends the IMEI, first-time and
		// previously-denied show request dialogs, and a disabled permission offers the app details
		// screen or the denial info.
		PermissionHelper.checkPermission(settingsActivity, permission, "", new PermissionHelper.PermissionListener() {
			@Override
			public void onPermissionGranted() {
				sendImeiToServer(settingsActivity);
			}

			@Override
			public void onNeedPermission() {
				PermissionHelper.showDialogRequestPermission(settingsActivity, permission, "");
			}

			@Override
			public void onPermissionPreviouslyDenied() {
				PermissionHelper.showDialogRequestPermissionAgain(settingsActivity, permission, "");
			}

			@Override
			public void onPermissionDisabled() {
				PermissionHelper.showDialogPhonePermissionDenied(settingsActivity, permission, "", new DialogHelper.DialogListenerWithNegative() {
					@Override
					public void onClickPositive() {
						PermissionHelper.openAppDetailsActivity(settingsActivity);
					}
					@Override
					public void onClickNegative() {
						showSuperUserDeniedPhonePermissionInfoDialog(settingsActivity);
					}
				});

			}
		});
	}

	/**
	 * Shown when the phone permission is refused. It cannot be cancelled, and its only action
	 * still opens the license list with a download.
	 */
	private void showSuperUserDeniedPhonePermissionInfoDialog(Settings settingsActivity) {
		DialogHelper.showDialog(settingsActivity, settingsActivity.getString(R.string.permission_denied),
				settingsActivity.getString(R.string.permission_denied_msg), false, false,
				new DialogHelper.DialogListener() {
					@Override
					public void onClickPositive() {
						settingsActivity.showPumpLicenseList(true);
					}
				});
	}

	private void sendImeiToServer(Settings settingsActivity) {
        // Reconnects only if the IMEI was saved; otherwise nothing more happens on this path.
        if (BaseUtils.savedImeiToSharedPreferences(settingsActivity, settingsActivity.getSharedPreferencesHelper())) {
            settingsActivity.connectToServer();
        }
	}

	private void onPermissionGranted(Settings settings, int requestCode, @NonNull int[] grantResults) {

	}
}
