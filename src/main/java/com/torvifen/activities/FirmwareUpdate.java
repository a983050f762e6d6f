/*
 * Lets the user start a firmware update for the connected data module or its appended pump, and
 * returns that choice to the calling activity. onCreate resolves a pump profile and shows the
 * current and latest versions. It then enables or disables the two program buttons through a chain
 * of checks, where each later call overrides the earlier ones. The extras bundle from the
 * launching intent is shared state: listeners write the chosen file or update type into it, and
 * cancelSystem or initSave return it as the result with the PROGRAMM_FIRMWARE code. A confirmation
 * dialog must be accepted before initSave runs.
 */
package com.torvifen.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.PermissionHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Both exit paths, cancelSystem and initSave, finish with the same result code, so the caller
 * tells a cancel from an update by FILENAME_PROG. "NONE" means cancelled; any other value names
 * the chosen update type or file.
 */
public class FirmwareUpdate extends AppCompatActivity {

	private static final String TAG = "FirmwareUpdate";

	private TextView chooseText;
	private Spinner fileSpinner;

	/**
	 * Profile for the current pump number. If the lookup finds none, onCreate falls back to a
	 * default per device class, and it finishes the activity if no default applies.
	 */
	private PumpDatabase pumpDatabase;

	/**
	 * Bundle taken from the launching intent. It is changed in place by the listeners and sent
	 * back whole as the result extras.
	 */
	private Bundle extras;

	private LinearLayout manualChoiceLabel;
	private LinearLayout manualChoiceValue;
	private CheckBox spinnerCheckbox;
	private DeviceSettings deviceSettings;
	/**
	 * Set by the first check of the manual file checkbox. Only the second and later checks ask for
	 * storage permission and fill the spinner.
	 */
	private boolean onCheckCalledBefore;
	private Button pskProgramButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseUtils.logMintEventOnCreate(TAG);
		setContentView(R.layout.firmupdate);

		// Every later getInt, getBoolean and putString works on this bundle, so the activity
		// relies on being started with extras.
		extras = getIntent().getExtras();

		deviceSettings = DeviceSettings.getInstance();

		TextView title = (TextView) findViewById(R.id.title_tv);
		TextView title_add = (TextView) findViewById(R.id.title_add_tv);
		title.setText(deviceSettings.getPumpName());

		// A null profile here leaves the title suffix empty and triggers the default-profile
		// switch below.
		pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

		if (null != pumpDatabase) {
			title_add.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
		} else {
			title_add.setText("");
		}

		/**
		 * Zonder profiel een standaardprofiel per device class gebruiken.
		 */
		if (null == pumpDatabase) {
			// For example, a pump with no profile in the PS2 class uses profile 5000. Any class
			// other than the three listed ends the activity with a "NONE" result before any button
			// is wired.
			switch (deviceSettings.getDeviceClass()) {
				case Global.DM_CLASS:
					pumpDatabase = PumpDatabases.getProfile(1);
					break;
				case Global.PSK2A_CLASS:
					pumpDatabase = PumpDatabases.getProfile(500);
					break;
				case Global.PS2_CLASS:
					pumpDatabase = PumpDatabases.getProfile(5000);
					break;
				default:
					cancelSystem();
					// cancelSystem only schedules finish, so this return is what keeps the rest of
					// onCreate from running with a null profile.
					return;
			}
		}

		Button programbutton = (Button) findViewById(R.id.ProgramButton);
		programbutton.setOnClickListener(programOnClickListener);
		BaseUtils.enableButton(this, programbutton);

		pskProgramButton = (Button) findViewById(R.id.PskProgramButton);
		pskProgramButton.setOnClickListener(pskProgramOnClickListener);
		BaseUtils.enableButton(this, pskProgramButton);

		LinearLayout psk2_value_line = (LinearLayout) findViewById(R.id.psk2_value_line);
		LinearLayout psk2_label_line = (LinearLayout) findViewById(R.id.psk2_label_line);
		LinearLayout psk2_ButtonValueLine = (LinearLayout) findViewById(R.id.psk2_ButtonValueLine);
		manualChoiceLabel = (LinearLayout) findViewById(R.id.ManualChoiceLabel);
		manualChoiceValue = (LinearLayout) findViewById(R.id.ManualChoiceValue);

		LinearLayout spinnerCheckboxLayout = (LinearLayout) findViewById(R.id.spinner_checkbox_layout);
		spinnerCheckbox = (CheckBox) findViewById(R.id.spinner_checkbox);

		// The PSK2 rows appear only when the appended pump ordinal matches PSK2 or PSK2A.
		// Otherwise the manual file choice rows are hidden as well.
		if ((pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal())||
				(pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal())) {
			psk2_value_line.setVisibility(View.VISIBLE);
			psk2_label_line.setVisibility(View.VISIBLE);
			psk2_ButtonValueLine.setVisibility(View.VISIBLE);
		} else {
			psk2_value_line.setVisibility(View.GONE);
			psk2_label_line.setVisibility(View.GONE);
			psk2_ButtonValueLine.setVisibility(View.GONE);

			manualChoiceLabel.setVisibility(View.GONE);
			manualChoiceValue.setVisibility(View.GONE);

			spinnerCheckboxLayout.setVisibility(View.GONE);
			spinnerCheckbox.setVisibility(View.GONE);
		}

		Button changelogbutton = (Button) findViewById(R.id.changelog_button);
		changelogbutton.setOnClickListener(ChangeLogOnClickListener);
		BaseUtils.enableButton(this, changelogbutton);

		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(CancelOnClickListener);
		BaseUtils.enableButton(this, cancelButton);

		TextView softwareActualValue = (TextView) findViewById(R.id.firmware_actual_value);
		TextView softwarelatestValue = (TextView) findViewById(R.id.firmware_latest_value);
		TextView serialValue = (TextView) findViewById(R.id.serial_value);;

		TextView psk2softwareActualValue = (TextView) findViewById(R.id.firmware_psk2_actual_value);
		TextView psk2softwarelatestValue = (TextView) findViewById(R.id.firmware_psk2_latest_value);

		// Defaulting a missing version to "0.0" keeps the Double.valueOf comparisons below from
		// throwing on null.
		if (deviceSettings.getDMSoftwareVersion() == null) {
			deviceSettings.setDMSoftwareVersion("0.0");
		}

		if (deviceSettings.getPumpSoftwareVersion() == null) {
			deviceSettings.setPumpSoftwareVersion("0.0");
		}

		serialValue.setText(deviceSettings.getPumpId() + "");
		softwareActualValue.setText(deviceSettings.getDMSoftwareVersion());
		// The latest versions shown here are the same constants compared in the later switch on
		// device class, so a change to one must be repeated in the other.
		switch (deviceSettings.getDeviceClass()) {
			case Global.DM_CLASS:
				softwarelatestValue.setText("2.27");
				changelogbutton.setVisibility(View.GONE);
				break;
			case Global.PSK2A_CLASS:
				softwarelatestValue.setText("4.35");
				changelogbutton.setVisibility(View.VISIBLE);
				// When the caller sets NO_PROPER_FIRMWARE, only the displayed actual version
				// becomes "0.0", and a hint dialog with a single OK button appears. The stored
				// version in deviceSettings is left unchanged.
				if (extras.getBoolean(Global.NO_PROPER_FIRMWARE)) {
					softwareActualValue.setText("0.0");
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

					alertDialog.setMessage(getString(R.string.firm_hint2));
					alertDialog.setTitle(getString(R.string.firm_title))
						.setPositiveButton("OK",null);
					alertDialog.show();
				}
				break;
			case Global.PS2_CLASS:
				softwarelatestValue.setText("1.52");
				changelogbutton.setVisibility(View.VISIBLE);
				if (extras.getBoolean(Global.NO_PROPER_FIRMWARE)) {
					softwareActualValue.setText("0.0");
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

					alertDialog.setMessage(getString(R.string.firm_hint2));
					alertDialog.setTitle(getString(R.string.firm_title))
						.setPositiveButton("OK",null);
					alertDialog.show();
				}
				break;
			default:
				softwarelatestValue.setText("2.27");
				changelogbutton.setVisibility(View.GONE);
				break;
		}
		psk2softwareActualValue.setText(deviceSettings.getPumpSoftwareVersion());

		// Versions are compared as decimal numbers: "1.6" parses to 1.6 and counts as newer than
		// "1.54". Below the target the PSK button stays enabled. At or above it, only demo values
		// 1 to 4 keep it enabled.
		if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
			psk2softwarelatestValue.setText("1.54");
			if(Double.valueOf(deviceSettings.getPumpSoftwareVersion()) < Double.valueOf("1.54")) {
				BaseUtils.enableButton(this, pskProgramButton);
			} else {
				if ((extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 1)||
						(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 2)||
						(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 3)||
						(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 4)){
					BaseUtils.enableButton(this, pskProgramButton);
				} else {
					BaseUtils.disableButton(this, pskProgramButton);
				}
			}
		} else if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
			double psk2aTargetVer;
			// Controller type 7 selects the target "3.15"; every other controller type uses
			// "2.30".
			if(7 == deviceSettings.getControllerType()) {
				psk2softwarelatestValue.setText("3.15");
				psk2aTargetVer = Double.valueOf("3.15");
			}
			else{
				psk2softwarelatestValue.setText("2.30");
				psk2aTargetVer = Double.valueOf("2.30");
			}

			if(Double.valueOf(deviceSettings.getPumpSoftwareVersion()) < psk2aTargetVer) {
				BaseUtils.enableButton(this, pskProgramButton);
			} else {
				if ((extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 1)||
						(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 2)||
						(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 3)||
						(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 4)){
					BaseUtils.enableButton(this, pskProgramButton);
				} else {
					BaseUtils.disableButton(this, pskProgramButton);
				}
			}
		}

		// Demo values 1 to 4 enable the main button. Otherwise it is disabled, unless
		// NO_PROPER_FIRMWARE is set, in which case it keeps the enabled state from earlier.
		if ((extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 1)	||
				(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 2)	||
				(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 3)	||
				(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 4)){
			BaseUtils.enableButton(this, programbutton);
		} else {
			if(!extras.getBoolean(Global.NO_PROPER_FIRMWARE)) {
				BaseUtils.disableButton(this, programbutton);
			}
		}

		/**
		 * Programm Button ook uitschakelen als versie nieuwer is.
		 */
		switch (deviceSettings.getDeviceClass()) {
			// This switch overrides the previous step: a version below the class target re-enables
			// the button even for non-demo pumps. A DM-class module at "2.10" ends enabled because
			// 2.10 < 2.27, while an unrecognised class always ends disabled.
			case Global.DM_CLASS:
				if (Double.valueOf(deviceSettings.getDMSoftwareVersion()) < Double.valueOf("2.27")) {
					BaseUtils.enableButton(this, programbutton);
				}
				break;
			case Global.PSK2A_CLASS:
				if (Double.valueOf(deviceSettings.getDMSoftwareVersion()) < Double.valueOf("4.35")) {
					BaseUtils.enableButton(this, programbutton);
				}
				break;
			case Global.PS2_CLASS:
				if (Double.valueOf(deviceSettings.getDMSoftwareVersion()) < Double.valueOf("1.52")) {
					BaseUtils.enableButton(this, programbutton);
				}
				break;
			default:
				BaseUtils.disableButton(this, programbutton);
				break;
		}
				
		// These are the last overrides. A PSK2 pump at 1.30 to 1.33 inclusive disables the PSK
		// button whatever came before. For PSK2A, a module version in (0, 4.16] disables the main
		// button, and a pump version in (0, 2.17] disables the PSK button. The "0.0" default is
		// excluded by the > 0 test.
		if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
				if ((Double.valueOf(deviceSettings.getPumpSoftwareVersion()) >= 1.30)&&
					(Double.valueOf(deviceSettings.getPumpSoftwareVersion()) <= 1.33)) {
						BaseUtils.disableButton(this, pskProgramButton);
	    		}
		} else if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
			if ((Double.valueOf(deviceSettings.getDMSoftwareVersion()) > 0.00)&&
					(Double.valueOf(deviceSettings.getDMSoftwareVersion()) <= 4.16)) {
				BaseUtils.disableButton(this, programbutton);

			}
			if ((Double.valueOf(deviceSettings.getPumpSoftwareVersion()) > 0.00)&&
					(Double.valueOf(deviceSettings.getPumpSoftwareVersion()) <= 2.17)) {
				BaseUtils.disableButton(this, pskProgramButton);
			}
		}

		// FILENAME_PROG starts as "NONE", so a result built before any spinner selection reads as
		// cancelled.
		extras.putString(Global.FILENAME_PROG, "NONE");    
	    chooseText = (TextView) findViewById(R.id.choosetextid);
	    fileSpinner = (Spinner) findViewById(R.id.filespinnerid);
	    spinnerCheckbox.setOnCheckedChangeListener(spinnercheckboxOnCheckedChangeListener);

	    /** Altijd standeard disable */
	    manualChoiceLabel.setVisibility(View.GONE);
	    manualChoiceValue.setVisibility(View.GONE);
	    spinnerCheckboxLayout.setVisibility(View.GONE);
	    spinnerCheckbox.setVisibility(View.GONE);
	    // The listener is attached before this call, so if the box was checked, unchecking it here
	    // runs the listener's hide branch.
	    spinnerCheckbox.setChecked(false);
		extras.putString(Global.CUSTOM_FIRMWARE_PSK2, "NONE");
	}

	CompoundButton.OnCheckedChangeListener spinnercheckboxOnCheckedChangeListener =
	new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	// Unchecking hides the manual rows but leaves CUSTOM_FIRMWARE_PSK2 untouched. The PSK
	    	// button handler sets that key when pressed.
	    	if (isChecked) {
	    		manualChoiceLabel.setVisibility(View.VISIBLE);
	    		manualChoiceValue.setVisibility(View.VISIBLE);
				if (onCheckCalledBefore) {
					checkReadStoragePermission();
				} else {
					onCheckCalledBefore = true;
				}
	    	} else {
	    		manualChoiceLabel.setVisibility(View.GONE);
	    		manualChoiceValue.setVisibility(View.GONE);
	    	}
		}
	};

	private void checkReadStoragePermission() {
		String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
		Log.d(TAG, "checkReadStoragePermission: " + permission);
		// When permission is granted, this callback builds the spinner. This path and
		// onRequestPermissionsResult both end in createFileSpinner.
		PermissionHelper.checkPermission(this, permission, "", new PermissionHelper.PermissionGrantedListener() {

			@Override
			public void onPermissionGranted() {
				String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
				Log.d(TAG, "onPermissionGranted: " + permission);
				createFileSpinner();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
						   @NonNull String[] permissions,
						   @NonNull int[] grantResults) {

		// Only request code 5 is handled, and the spinner is built only when the first result is
		// granted. Denials and other codes are ignored.
		if (requestCode == 5) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				createFileSpinner();
			}
		}
	}

	private void createFileSpinner() {
		// Lists the download folder on external storage. mkdirs runs first, so a missing folder is
		// created, and the else branch is reached only if the folder is still absent afterwards.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath();
			File update = new File(path + "/download/");
			update.mkdirs();

			if (update.exists()) {
				// File.list returns null when the directory cannot be read, which the null check
				// below covers.
				String[] fList = update.list();
				java.util.List<String> fileList = new ArrayList<String>();

				// Filter the files
				if (fList != null) {
					for (String fileName : fList) {
						if (!fileList.contains(fileName)) {
							// Each name is kept once, and only if its last three characters equal
							// "bin" ignoring case: "pump.BIN" is kept, "pump.hex" is dropped.
							if (fileName.length() >= 3 && (fileName.substring(fileName.length() - 3,
									fileName.length()))
									.equalsIgnoreCase("bin")) {
								fileList.add(fileName);
							}
						}
					}
				}

				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, fileList);
				arrayAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				fileSpinner.setAdapter(arrayAdapter);
				fileSpinner.setOnItemSelectedListener(new FileOnItemSelectedListener());
				// With no matching file, the spinner is hidden, a message is shown in its place
				// and the PSK button is disabled.
				if (fileList.isEmpty()) {
					fileSpinner.setVisibility(View.GONE);
					chooseText.setText(R.string.no_file_found);
					chooseText.setTextSize(25);
					BaseUtils.disableButton(this, pskProgramButton);
				}
			} else {
				// A folder that is still missing, or unmounted storage, ends the activity through
				// cancelSystem with "NONE" values.
				BaseUtils.showToast(this, "folder \"download\" not found, please create one",Toast.LENGTH_LONG);
				cancelSystem();
			}

		} else {
			BaseUtils.showToast(this, "SD-card not found", Toast.LENGTH_LONG);
			fileSpinner.setVisibility(View.GONE);
			cancelSystem();
		}
	}
	
	/**
	 * Mirrors the spinner selection into FILENAME_PROG. The PSK button passes that value on as the
	 * update type when the manual checkbox is checked.
	 */
	public class FileOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			extras.putString(Global.FILENAME_PROG, fileSpinner.getSelectedItem().toString());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			extras.putString(Global.FILENAME_PROG, "NONE");
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the cancel button, so the caller still receives the result code and
		// the bundle with both keys reset to "NONE".
		cancelSystem();
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch. Only the update button reaches
	 * initSave with the given type; the cancel button just closes the dialog and leaves the
	 * activity open.
	 */
	private void getconfirmation(final String type) {
	
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		alertDialog.setTitle(R.string.firm_title);
		alertDialog.setCancelable(false);
		
		alertDialog.setPositiveButton(R.string.button_update,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				initSave(type);
			}
		});
		
		alertDialog.setNegativeButton(R.string.button_cancel,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.setMessage(R.string.firm_hint1);
		DialogHelper.showDialogWithCheck(this, alertDialog.create());
	}
	
	private void cancelSystem() {
		Intent intent = new Intent();
		// Resetting both keys discards any file or custom flag chosen earlier, before the bundle
		// is returned.
		extras.putString(Global.FILENAME_PROG, "NONE");
		extras.putString(Global.CUSTOM_FIRMWARE_PSK2, "NONE");
		intent.putExtras(extras);		
		setResult(Global.connectionCode.PROGRAMM_FIRMWARE.ordinal(), intent);
		finish();		
	}

	private View.OnClickListener programOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Demo values 1 to 4 take priority, so the type is "Demopump" whatever the device
			// class.
			if ((extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 1)	||
					(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 2)	||
					(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 3)	||
					(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 4)) {
				getconfirmation("Demopump");
			} else {
				switch(deviceSettings.getDeviceClass()) {
					case Global.DM_CLASS:
						getconfirmation("DataModule");
						break;
					case Global.PSK2A_CLASS:
						getconfirmation("DataModuleV2");
						break;
					case Global.PS2_CLASS:
						getconfirmation("PS2");
						break;
					default:
						cancelSystem();
						break;
				}
			}
		}
	};

	private View.OnClickListener pskProgramOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ((extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 1)	||
					(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 2)	||
					(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 3)	||
					(extras.getInt(Global.PUMP_IS_DEMO_PUMP) == 4)) {
				getconfirmation("Demopump");
			} else {
				// With the manual box checked, the flag becomes "custom", and the selected file
				// name, or "NONE" when nothing is selected, becomes the type. Otherwise the flag
				// is reset, and the type is "PSK2" for the PSK2 ordinal and "PSK2A" for any other.
				if (spinnerCheckbox.isChecked()) {
					// The flag is written before the dialog, so it stays in the bundle if the user
					// declines, until cancelSystem resets it.
					extras.putString(Global.CUSTOM_FIRMWARE_PSK2, "custom");
					getconfirmation(extras.getString(Global.FILENAME_PROG));
				} else {
					extras.putString(Global.CUSTOM_FIRMWARE_PSK2, "NONE");
					if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
						getconfirmation("PSK2");
					} else {
						getconfirmation("PSK2A");
					}
				}
			}
		}
	};

	private View.OnClickListener ChangeLogOnClickListener = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			// The DM class and unknown classes leave the content empty. onCreate hides this button
			// for those classes.
			String content ="";

			switch(deviceSettings.getDeviceClass()) {
				case Global.PSK2A_CLASS:
					content = BaseUtils.getStringFromInputStream(getResources().openRawResource(R.raw.v2_psk2a_changelog));
				    break;
				case Global.PS2_CLASS:
					content = BaseUtils.getStringFromInputStream(getResources().openRawResource(R.raw.v2_ps2_changelog));
				    break;
				default:    break;
			}
			
			String title = getString(R.string.about_what_new);
			DialogHelper.showDialog(FirmwareUpdate.this, title, content,false, true, null);
		}
	};

	private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			cancelSystem();
		}
	};

	private void initSave(String type) {
					
		// Overwrites FILENAME_PROG with the type, so a class type such as "PS2" replaces the
		// "NONE" default. CUSTOM_FIRMWARE_PSK2 is returned as the button handler last set it.
		extras.putString(Global.FILENAME_PROG, type);
		Intent intent = new Intent();				
		intent.putExtras(extras);		
		setResult(Global.connectionCode.PROGRAMM_FIRMWARE.ordinal(), intent);
		finish();		
	}
}
