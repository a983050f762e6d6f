package com.torvifen.activities;
import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Global.connectionCode;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.PermissionHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Installation settings screen. It reports back through connectionCode ordinals as result codes:
 * CHANGE_SETTINGS on save and RESET_DATAMODULE on factory reset. Cancelling finishes without
 * setting a result.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {
	private static final String TAG = PumpOperationsPS2.class.getSimpleName();

	private CheckBox timeCheck;
	private Spinner intervalSpinner;

	private TextView serialText;
	private TextView firmwareText;
	private TextView firmwareMpptText;
	private CheckBox leasingModeCheckbox;
	private TextView resetButton;
	private LinearLayout resetButtonLl;

	private TextView clockText;

	private EditText sunSensorSerialNo;
	private LinearLayout leasingModeLayout;
	private DeviceSettings deviceSettings;

	private Bundle extras;
	Bundle originalDeviceSettings = new Bundle();

	private Output output;
	private PumpDatabase pumpDatabase;

	private boolean mustSave = false;

	private Calendar cal = new GregorianCalendar();

	CompoundButton.OnCheckedChangeListener timeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The checkbox writes straight into extras, which are handed back to the caller on
			// save or reset.
			extras.putBoolean(Global.SYNCHRONIZE_TIME, isChecked);
		}
	};

	CompoundButton.OnCheckedChangeListener leasingModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			startAssetProtectionMode();
		}
	};

	private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing value reads as 0.0. The cast truncates toward zero, so 812.9 shows as 812.
			setIrradiationValue((int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
		}
	};

	private void loadRate(Integer measurementRate) {
		ArrayList<String> profile_rate_hints = new ArrayList<String>();

		profile_rate_hints.add(getString(R.string.profile_rate_hint1));
		profile_rate_hints.add(getString(R.string.profile_rate_hint2));
		profile_rate_hints.add(getString(R.string.profile_rate_hint3));
		profile_rate_hints.add(getString(R.string.profile_rate_hint4));
		profile_rate_hints.add(getString(R.string.profile_rate_hint5));
		profile_rate_hints.add(getString(R.string.profile_rate_hint6));
		profile_rate_hints.add(getString(R.string.profile_rate_hint7));

		ArrayAdapter<String> measurementRateAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, profile_rate_hints);
		measurementRateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.intervalSpinner.setAdapter(measurementRateAdapter);
		this.intervalSpinner.setOnItemSelectedListener(new IntervalOnItemSelectedListener());

		// Rates 1 to 7 select index rate - 1. Any other value falls back to index 3 (rate 4). A
		// null rate throws NullPointerException when it is unboxed.
		switch (measurementRate) {
			case 1:
				this.intervalSpinner.setSelection(0);
				break;
			case 2:
				this.intervalSpinner.setSelection(1);
				break;
			case 3:
				this.intervalSpinner.setSelection(2);
				break;
			case 4:
				this.intervalSpinner.setSelection(3);
				break;
			case 5:
				this.intervalSpinner.setSelection(4);
				break;
			case 6:
				this.intervalSpinner.setSelection(5);
				break;
			case 7:
				this.intervalSpinner.setSelection(6);
				break;
			default:
				this.intervalSpinner.setSelection(3);
		}
	}

	private void loadTimeSync(Integer timeDifference, boolean timeSync) {
		// The listener is attached before setChecked, so a true initial value is also written into
		// extras. A false value leaves the checkbox unchanged, so it fires nothing and writes
		// nothing.
		this.timeCheck.setOnCheckedChangeListener(this.timeOnCheckedChangeListener);
		this.timeCheck.setChecked(timeSync);

		// This reads the difference from extras, not the timeDifference parameter. A value beyond
		// ±900 seconds (more than 15 minutes either way) or a corrupt flag shows the warning,
		// which only has to be dismissed.
		if (extras.getBoolean(Global.TIME_CORRUPT) || (extras.getInt(Global.TIME_DIFFERENCE) > 900) || (extras.getInt(Global.TIME_DIFFERENCE) < -900)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.profile_time_corrupt_title);
			builder.setMessage(R.string.profile_time_corrupt_msg);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			DialogHelper.showDialogWithCheck(this, builder.create());
		}

		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				clockText.setText(cal.getTime().toLocaleString());
				cal.add(Calendar.SECOND, 1);
				handler.postDelayed(this, 1000);
			}
		};
		cal.setTimeInMillis(new Date().getTime());
		// The clock is not re-read from the pump; the runnable adds one second per tick to this
		// local copy, so it drifts with the handler's timing. For example, a difference of 30
		// starts the display 36 seconds ahead of the phone.
		cal.add(Calendar.SECOND, timeDifference + 6);// pump clock: phone time plus reported difference plus 6 seconds
		handler.postDelayed(runnable, 1000);
	}

	/**
	 * The dialog cannot be cancelled, so OK, which discards through cancelSystem, is the only way
	 * out.
	 */
	private void showSavingWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.profile_alert_message1);
		builder.setMessage(getString(R.string.profile_alert_message2));
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				cancelSystem();
			}
		});

		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	private void showSavingSettingsHint() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.profile_alert_message1);
		builder.setMessage(R.string.profile_hint_message1);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		DialogHelper.showDialogWithCheck(this, builder.create());
	}


	private void loadInfo(String firmwareVersion, String pumpSerialNo, String firmwareVersionFP) {
		this.firmwareText.setText(firmwareVersion);
		this.serialText.setText(pumpSerialNo);
		this.firmwareMpptText.setText(firmwareVersionFP);
	}

	private void loadLeasingModeEnabled(boolean leasingModeEnabled, int leasingModeProtected) {
		if(leasingModeEnabled){
			leasingModeLayout.setVisibility(View.VISIBLE);
		}else{
			leasingModeLayout.setVisibility(View.GONE);
		}
		// Protection values 1 and 2 both count as protected. They lock time sync and factory
		// reset, and any other value unlocks them.
		if ((leasingModeProtected == 1) || (leasingModeProtected == 2)) {
			this.leasingModeCheckbox.setChecked(true);
			this.timeCheck.setEnabled(false);
			this.resetButton.setEnabled(false);
			this.resetButtonLl.setEnabled(false);
			this.resetButton.setTextColor(Color.GRAY);
		}
		else{
			this.leasingModeCheckbox.setChecked(false);
			this.timeCheck.setEnabled(true);
			this.resetButton.setEnabled(true);
			this.resetButtonLl.setEnabled(true);
			this.resetButton.setTextColor(Color.BLACK);
		}
		// The listener is attached only after the initial setChecked, so loading the state never
		// launches the leasing mode screen by itself.
		this.leasingModeCheckbox.setOnCheckedChangeListener(this.leasingModeOnCheckedChangeListener);

		//if we are online we can switch apm modes
		if (extras.getBoolean(Global.ONLINE_STATUS)) {
			this.leasingModeCheckbox.setEnabled(true);
		}
		else {
			this.leasingModeCheckbox.setEnabled(false);
		}
	}

	private void startAssetProtectionMode() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. That is caught here so the leasing screen still opens.
		try {
			if (this.connectStateReceiver != null) {
				unregisterReceiver(this.connectStateReceiver);
			}
			if (this.actualDataReceiver != null) {
				unregisterReceiver(this.actualDataReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: "+e.getMessage(), e);
		}

		extras.putBoolean(Global.LEASING_CODE_DASHBOARD, false);
		Intent newIntent = new Intent(PumpInstallationSettingsPS2.this, LeasingModeConfig.class);
		newIntent.putExtras(extras);
		// The answer arrives under LEASING_MODE in onActivityResult, which reopens this screen.
		startActivityForResult(newIntent, connectionCode.LEASING_MODE.ordinal());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is used as an index into connectionCode, so every request started here
		// must use an ordinal. Codes not handled below are ignored.
		connectionCode mCode = connectionCode.values()[requestCode];
		switch (mCode) {
			case BARCODE_RESULT:
				try {
					// A cancelled scan can deliver null data. The exception is caught and logged,
					// and the serial field keeps its old text.
					String barcodeResult = data.getExtras().getString(Global.BARCODE_RESULT);
					sunSensorSerialNo.setText(barcodeResult);
					sunSensorSerialNo.requestFocus();
				} catch (Exception e) {
					Log.e(TAG, "Exception: "+e.getMessage(), e);
				}
				break;
			case LEASING_MODE:
				// Whatever the leasing screen returns, this screen is closed and reopened with the
				// same extras.
				finish();
				Intent newIntent = new Intent(PumpInstallationSettingsPS2.this, PumpInstallationSettingsPS2.class);
				newIntent.putExtras(extras);
				startActivity(newIntent);
				break;
		}
	}

	private void saveSettings() {
		this.pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

		boolean usePumpMax = this.deviceSettings.isSpeedLimitFlag();
		boolean doPumpOff = this.deviceSettings.isPumpOffFlag();
		// With the limit off or pump-off set, the limit is forced to the profile maximum. Only
		// device class 4 with the limit on is clamped, and other classes keep their own value.
		if (!usePumpMax || doPumpOff) {
			this.deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
		} else if (this.deviceSettings.getDeviceClass() == 4 ) {
			if (this.deviceSettings.getSpeedLimitValue() > this.pumpDatabase.getMaxSpeed()) {
				this.deviceSettings.setSpeedLimitValue(this.pumpDatabase.getMaxSpeed());
			}
		}

		try {
			if (this.connectStateReceiver != null) {
				unregisterReceiver(this.connectStateReceiver);
			}
			if (this.actualDataReceiver != null) {
				unregisterReceiver(this.actualDataReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: "+e.getMessage(), e);
		}

		this.firmwareText.requestFocus();

		Intent newIntent = new Intent();
		if (deviceSettings.isFlowMeterSwapUnitFlag()) {

			if (this.output.unitSetting == 1) {
				//converting liters to gallons
				deviceSettings.setFlowMeterRange((int) (deviceSettings.getFlowMeterRange() * 0.2641720524 + 0.5));
			} else {
				//converting gallons to liters
				deviceSettings.setFlowMeterRange((int) (deviceSettings.getFlowMeterRange() * 3.785411784 + 0.5));
			}
		}
		newIntent.putExtras(extras);
		// The result code is an enum ordinal, not RESULT_OK, so the caller must compare against
		// connectionCode.CHANGE_SETTINGS.ordinal().
		setResult(connectionCode.CHANGE_SETTINGS.ordinal(), newIntent);
		finish();
	}

	private void cancelSystem() {
		new DeviceSettings(originalDeviceSettings);

		try {
			if (this.connectStateReceiver != null) {
				unregisterReceiver(this.connectStateReceiver);
			}
			if (this.actualDataReceiver != null) {
				unregisterReceiver(this.actualDataReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: "+e.getMessage(), e);
		}

		finish();
	}

	private void askForReset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.profile_Factory_reset_1);

		// A missing demo flag counts as 0, not a demo. Demo pumps only get an information dialog
		// and can never reach reset_DataModule.
		boolean isDemo = (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) != 0);
		if (isDemo) {
			builder.setMessage(R.string.profile_Factory_reset_3);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		} else { // Laatste vraag pas bij niet demo
			builder.setMessage(R.string.profile_Factory_reset_2);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					reset_DataModule();
				}
			});
			builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		}

		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	private void reset_DataModule() {
		if (this.connectStateReceiver != null) {
			unregisterReceiver(this.connectStateReceiver);
		}
		if (this.actualDataReceiver != null) {
			unregisterReceiver(this.actualDataReceiver);
		}

		Intent newIntent = new Intent();
		newIntent.putExtras(extras);
		// The caller recognises the reset request by this ordinal result code. The extras are
		// passed back unchanged.
		setResult(connectionCode.RESET_DATAMODULE.ordinal(), newIntent);
		finish();
	}

	public void OnSunSwitchHelpClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.profile_sunswitch));
		builder.setMessage(this.getString(R.string.profile_sunswitchhelp));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	public void OnSunSensorSNHelpClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.profile_sunswitch));
		builder.setMessage(this.getString(R.string.profile_sunsensor_serial_no_hint));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	public void OnBatModeHelpClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.profile_batterymode));
		builder.setMessage(this.getString(R.string.profile_batterymodehelp));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	public void OnBatModeHighRunHelpClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.profile_batt_high_run));
		builder.setMessage(this.getString(R.string.profile_hint_message2));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	public void OnTankFullDelayHelpClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.profile_tankfulldelay));
		builder.setMessage(this.getString(R.string.profile_tankfulldelayhelp));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	public void OnStopFalseFlowHelpClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.profile_stop_false_flow));
		builder.setMessage(this.getString(R.string.profile_hint_message3));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	public void OnLeasingModeHelpClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.leasing_apm_info_title));
		builder.setMessage(this.getString(R.string.installation_settings_apm_info_message));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	public void OnSyncTimeHelpClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.profile_sync_clock));
		builder.setMessage(this.getString(R.string.profile_sync_clockhelp));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	@Override
	public void onBackPressed() {
		try {
			// Settings are returned only when something changed and the pump is online. Every
			// other case leaves through cancelSystem without a result.
			if (this.mustSave && extras.getBoolean(Global.ONLINE_STATUS)) {
				saveSettings(); // Als er iets gewijzigd is moeten de instellingen in ieder geval worden opgeslagen
			} else {
				cancelSystem();
			}
		} catch (NullPointerException ex) {
			Log.e(TAG, "Exception: "+ex.getMessage(), ex);
		}
	}

	public void OnScanClick(View v) {
		// Scanning starts only once camera permission is granted, either here or later in
		// onRequestPermissionsResult.
		checkCameraPermission();
	}

	private void startScan() {
		Intent newIntent = new Intent(this, CaptureActivity.class);
		// The scanned text comes back under BARCODE_RESULT and is put into the sun sensor serial
		// field.
		startActivityForResult(newIntent, connectionCode.BARCODE_RESULT.ordinal());
	}

	private void checkCameraPermission() {
		PermissionHelper.checkPermission(this, Manifest.permission.CAMERA, "", new PermissionHelper.PermissionListener() {
			@Override
			public void onPermissionGranted() {
				startScan();
			}

			@Override
			public void onNeedPermission() {
				PermissionHelper.showDialogRequestPermission(PumpInstallationSettingsPS2.this, Manifest.permission.CAMERA, "");
			}

			@Override
			public void onPermissionPreviouslyDenied() {
				PermissionHelper.showDialogRequestPermissionAgain(PumpInstallationSettingsPS2.this, Manifest.permission.CAMERA, "");
			}

			@Override
			public void onPermissionDisabled() {
				PermissionHelper.showDialogPermissionDenied(PumpInstallationSettingsPS2.this, Manifest.permission.CAMERA, "");
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 3: // camera request
				Log.d(TAG, "onRequestPermissionsResult: " + Arrays.toString(permissions));
				// An empty result array means the request was interrupted, and no scan starts.
				// Only the first entry is checked because only the camera is requested.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "onRequestPermissionsResult: REQUEST_CODE_CAMERA granted");
					startScan();
				}
				break;
		}
	}
}
