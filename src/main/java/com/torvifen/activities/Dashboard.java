/*
 * Runs the pump dashboard. It binds the Bluetooth service, drives the connection state, turns pump
 * messages into broadcasts for other screens and runs the firmware download. Connecting binds the
 * service, and its binder callback hands over mHandler; from then on, status, settings, live-data,
 * list and programming messages all arrive on that handler. They update the shared extras bundle,
 * the DeviceSettings instance and the tiles. Tiles open sub-screens with the extras, and their
 * results come back through onActivityResult, which may send settings or a factory reset, or start
 * programming. Programming is a state machine in programmingActive that moves on as the handler
 * receives 6 or 21 replies.
 */
package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pump.messages.PumpData;
import com.torvifen.pumpscanner.R;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * onCreate reads and writes the launching intent's extras bundle directly, so the activity has to
 * be started with extras that hold at least V2_BT_MAC_ADDRESS and, for live pumps, ONLINE_STATUS.
 */
public class Dashboard extends AppCompatActivity {

	/**
	 * US symbols fix the grouping separator, so decimalFormat renders 12345 as 12,345 whatever the
	 * device locale is.
	 */
	public DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);
	private static final String TAG = "Dashboard";

	/**
	 * These are the connection states that setOnlineStatus handles. DEMO covers every demo pump
	 * type from 1 to 4 and marks the session online without any Bluetooth link.
	 */
	private enum onlineStatus {
		CONNECTING,
		CONNECTED,
		DISCONNECTED,
		DEMO
	}

	/**
	 * This is the working bundle shared with every sub-screen. It starts as the launching intent's
	 * extras, takes in handler payloads and activity results, goes along with each start method
	 * and is returned by goBack.
	 */
	private Bundle extras;
	/**
	 * Zero-pads to eight digits so sendSettings can cut the flow-meter range into four two-digit
	 * groups; for example, 1234 becomes 00001234.
	 */
	private DecimalFormat sequenceFormat = new DecimalFormat("00000000");
	private DecimalFormat decimalFormat = new DecimalFormat("#,##0", formatSymbols);
	private BluetoothAdapter mBluetoothAdapter = null;
	private DeviceSettings deviceSettings;
	private TextView titleTextView, titleAddTextView, newDashText, actualText, dataText, systemText, controlText, featuresText, newDashHeader, actualHeader, dataHeader, systemHeader, controlHeader, featuresHeader, firmUpdateHeader, debugViewHeader;
	private LinearLayout newDashLayout, actualLayout, dataLayout, systemLayout, controlLayout, featuresLayout, firmUpdateLayout, debugViewLayout, progScreen, dashboardScreen;
	private Button backButton, connectButton;
	private ImageButton passwordConfig;
	private ProgressBar dataProgress, newDashProgress, actualDataProgress, systemProgress, controlProgress, featuresProgress;
	private ProgressBar progProgress;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private Database db = null;
	private ProtocolOutputStreamV2 protocolOutputStreamV2;
	private PumpDatabase pumpDatabase;
	/**
	 * programmingActive holds the firmware state: 0 is idle, 1 is requested, 2 means init bytes
	 * were sent, 3 means the echo arrived, 4 means blocks are in flight, and 5 and 6 are end
	 * phases. settingsProgressCounter counts settings and live-data replies, and the tiles unlock
	 * once it reaches 3.
	 */
	private int programmingActive = 0, colorLorentzGrey, colorLorentzBlue, colorButtonDisabled, settingsProgressCounter;
	/**
	 * This is the value the device must echo back in programming state 2. onActivityResult or the
	 * password-not-ready dialog sets it to 123 or 116 by firmware type before firmwareUpdateStep1
	 * sends it.
	 */
	private byte magicByte = 0;
	/**
	 * firmwareUpdateHintMarker skips the version check in the ACTUAL handler once the hint has
	 * been shown. isFirmUpdateHintShow lets the firmware hint and the password-not-ready dialog
	 * appear only once between them.
	 */
	private boolean firmwareUpdateHintMarker  = false, isFirmUpdateHintShow  = false;
	private String firmwareType;
	/**
	 * The service connection callbacks set this, and setOnlineStatus reads it to decide whether
	 * unbindService may be called.
	 */
	boolean mBound = false;
	/**
	 * These are the transfer counters. globalDataPointer is the 1-based block number, bytesRead is
	 * the image size from the single read, and bytesReadTotally is the count not yet acknowledged,
	 * which drops by 128 on each acknowledged block.
	 */
	int globalDataPointer, bytesRead, bytesReadTotally;
	/**
	 * Position of the simulated demo update; the demo thread counts it up to 100.
	 */
	int progressbarPosition = 0;
	/**
	 * Counts consecutive 21 replies for the current block. A 6 resets it, and the tenth 21 in a
	 * row ends programming with the failure dialog.
	 */
	int repeatCounter = 0;
	/**
	 * One-byte buffer for bootloader control values: 0xFE, the magic byte and the end byte 0x04.
	 */
	byte[] sendInitByte = new byte[1];
	/**
	 * Three-byte legacy frame of 0xFE, a command byte and 0xFE. Command 20 goes out after each
	 * live-data message and command 30 for a factory reset.
	 */
	byte[] sendHeartBeatByte = new byte[3];
	/**
	 * One block frame. The first copy takes 132 bytes (header, number, complement, 128 data,
	 * checksum) and the second copy takes 131, because it leaves out the header byte; that gives
	 * 263 in all.
	 */
	byte[] sendByte = new byte[263];
	/**
	 * Holds the whole firmware image. It is read in one call and decrypted in place, and block n
	 * reads from offset (n-1)*128.
	 */
	byte[] firmwareByteInput = new byte[131071];
	/**
	 * PUMP_STOP_READY sets bFirmwareUpdate, which ends FirmwareWaitingTask's wait early. The
	 * SETTINGS message sets hasFirmware, which makes CheckFirmwareTask return cancel.
	 * sendHeartbeat keeps SendHeartbeatTask looping until something clears it.
	 */
	private boolean bFirmwareUpdate = false, hasFirmware = false, isPasswordDialogShow = false, sendHeartbeat = false;
	private EditText username_text, password;
	private ProgressBar pwdProgressBar;
	/**
	 * Kept in a field so the running task can cancel itself when the service goes away while it
	 * waits.
	 */
	private FirmwareWaitingTask firmwareWaitingTask;
	private LinearLayout checkPwdLinearLayout;
	/**
	 * The role sections get their visibility from USER_ROLE in onCreate and again from the
	 * password group on PASSWORD_CORRECT.
	 */
	LinearLayout roleProfileLayout, roleOperationsLayout, roleFeaturesLayout, roleStoredLayout, roleUpdateLayout, roleDebugLayout;


	/**
	 * Builds the screen, sets the first connection state from the extras, then applies role
	 * visibility. The view lookups must come before setOnlineStatus, because each state branch
	 * changes tiles, texts and buttons. deviceSettings must be set before checkPasswordDialog
	 * reads its device class.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseUtils.logMintEventOnCreate(TAG);

		setContentView(R.layout.dashboard);

		colorLorentzBlue = Color.parseColor("#0087CD");
		colorLorentzGrey = Color.parseColor("#808080");
		colorButtonDisabled = Color.parseColor("#33999999");

		// Marks the bundle as a connection attempt with no firmware file chosen yet.
		// onActivityResult later reads FILENAME_PROG from the merged firmware-screen result to
		// pick the update path.
		extras = getIntent().getExtras();
		extras.putString(Global.FILENAME_PROG, "");
		extras.putBoolean(Global.CONNECT_TO_PUMP, true);

		// DeviceSettings comes from a getInstance singleton, so the SETTINGS handler, sendSettings
		// and getStoredContentValues all read the same instance. SecurityUtils is initialised
		// before any encryption or decryption in this class runs.
		deviceSettings = DeviceSettings.getInstance();
		SecurityUtils.initS();

		db = Global.getDb(getApplicationContext());

		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

		titleTextView = (TextView) findViewById(R.id.title_tv);
		titleAddTextView = (TextView) findViewById(R.id.title_add_tv);
		progScreen = (LinearLayout) findViewById(R.id.prog_layout);
		dashboardScreen = (LinearLayout) findViewById(R.id.dashboard_layout);
		progProgress = (ProgressBar) findViewById(R.id.prog_progress);
		checkPwdLinearLayout = (LinearLayout) findViewById(R.id.check_pwd_ll);
		pwdProgressBar = (ProgressBar) findViewById(R.id.pwd_pb);

		newDashLayout = (LinearLayout) findViewById(R.id.dashboard_new_dash_layout);
		newDashHeader = (TextView) findViewById(R.id.dashboard_new_dash_header);
		actualLayout = (LinearLayout) findViewById(R.id.dashboard_actual_layout);
		actualHeader = (TextView) findViewById(R.id.dashboard_actual_header);
		dataLayout = (LinearLayout) findViewById(R.id.dashboard_data_layout);
		dataText = (TextView) findViewById(R.id.dashboard_data_text);
		dataHeader = (TextView) findViewById(R.id.dashboard_data_header);
		dataProgress = (ProgressBar) findViewById(R.id.data_progress);
		systemLayout = (LinearLayout) findViewById(R.id.dashboard_system_layout);
		controlLayout = (LinearLayout) findViewById(R.id.dashboard_control_layout);
		featuresLayout = (LinearLayout) findViewById(R.id.dashboard_features_layout);

		newDashText = (TextView) findViewById(R.id.new_dash_text);
		actualText = (TextView) findViewById(R.id.actual_text);
		systemText = (TextView) findViewById(R.id.dashboard_system_text);
		controlText = (TextView) findViewById(R.id.dashboard_control_text);
		featuresText = (TextView) findViewById(R.id.dashboard_features_text);

		systemHeader = (TextView) findViewById(R.id.dashboard_system_header);
		controlHeader = (TextView) findViewById(R.id.dashboard_control_header);
		featuresHeader = (TextView) findViewById(R.id.dashboard_features_header);

		newDashProgress = (ProgressBar) findViewById(R.id.new_dash_progress);
		actualDataProgress = (ProgressBar) findViewById(R.id.actual_data_progress);
		systemProgress = (ProgressBar) findViewById(R.id.system_progress);
		controlProgress = (ProgressBar) findViewById(R.id.control_progress);
		featuresProgress = (ProgressBar) findViewById(R.id.features_progress);

		firmUpdateLayout = (LinearLayout) findViewById(R.id.dashboard_firmupdate_layout);
		firmUpdateHeader = (TextView) findViewById(R.id.dashboard_firmupdate_header);

		debugViewLayout = (LinearLayout) findViewById(R.id.dashboard_debug_view_layout);
		debugViewHeader = (TextView) findViewById(R.id.dashboard_debug_view_header);

		// A determinate bar for real programming. The acknowledgement handler scales it by block
		// count against this maximum of 3000, and the demo path switches the maximum to 100.
		progProgress.setIndeterminate(false);
		progProgress.setMax(3000);
		progProgress.setProgress(0);

		newDashLayout.setOnClickListener(newDashOnClickListener);
		actualLayout.setOnClickListener(actualOnClickListener);
		dataLayout.setOnClickListener(dataOnClickListener);
		systemLayout.setOnClickListener(systemOnClickListener);
		controlLayout.setOnClickListener(controlOnClickListener);
		featuresLayout.setOnClickListener(featuresOnClickListener);
		firmUpdateLayout.setOnClickListener(firmupdateOnClickListener);
		debugViewLayout.setOnClickListener(debugViewOnClickListener);
		
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(backOnClickListener);
		BaseUtils.enableButton(this, backButton);

		connectButton = (Button) findViewById(R.id.connect_button);
		connectButton.setOnClickListener(connectOnClickListener);
		BaseUtils.enableButton(this, connectButton);

		passwordConfig = (ImageButton)findViewById(R.id.password_config_button);
		passwordConfig.setOnClickListener(passwordConfigOnClickListener);
		// The password button starts disabled and grey. It turns blue when SETTINGS reports a
		// data-module version at or above the class minimum, in demo types 3 and 4, or on a click
		// while online.
		passwordConfig.setEnabled(false);
		passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorButtonDisabled)));

		roleProfileLayout = (LinearLayout) findViewById(R.id.role_dash_profile_view);
		roleOperationsLayout = (LinearLayout) findViewById(R.id.role_dash_operations_view);
		roleFeaturesLayout = (LinearLayout) findViewById(R.id.role_dash_features_view);
		roleStoredLayout = (LinearLayout) findViewById(R.id.role_dash_stored_view);
		roleUpdateLayout = (LinearLayout) findViewById(R.id.role_dash_update_view);
		roleDebugLayout = (LinearLayout) findViewById(R.id.role_dash_debug_view);

		// This is null when the device has no Bluetooth; each use in this class checks for that
		// before touching it.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Demo types 1 to 4 skip Bluetooth entirely. Other values connect only if the caller
		// marked the session online. With the adapter on, CONNECTING starts binding at once;
		// otherwise the system enable dialog opens, and the ENABLE_BT branch of onActivityResult
		// continues from there.
		if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 1) {
			setOnlineStatus(onlineStatus.DEMO);
		} else if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 2){
			setOnlineStatus(onlineStatus.DEMO);
		} else if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 3){
			setOnlineStatus(onlineStatus.DEMO);
		} else if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 4){
			setOnlineStatus(onlineStatus.DEMO);
		} else {
			if (extras.getBoolean(Global.ONLINE_STATUS)) {
				if (mBluetoothAdapter != null) {
					if (mBluetoothAdapter.isEnabled()) {
						setOnlineStatus(onlineStatus.CONNECTING);
					} else {
						Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBTIntent, Global.connectionCode.ENABLE_BT.ordinal());
					}
				} else {
					Log.e(TAG, "Device does not support Bluetooth");
				}
			} else {
				setOnlineStatus(onlineStatus.DISCONNECTED);
			}
		}

		// The subtitle joins controller, pump type and pump from the profile found for this pump
		// number. A number with no profile leaves the subtitle empty.
		titleTextView.setText(deviceSettings.getPumpName());
		pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
		if (pumpDatabase != null) {
			titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
		} else {
			titleAddTextView.setText("");
		}

		// Only the PSK2A and PS2 classes, which can use passwords, show the password button at
		// all.
		if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS || deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
			passwordConfig.setVisibility(View.VISIBLE);
		} else {
			passwordConfig.setVisibility(View.GONE);
		}

		// Role 5 is the default when nothing is stored, and it shows only the stored-data section.
		// Any value outside 1 to 6 hides every section.
		switch (sharedPreferencesHelper.getInt(Global.USER_ROLE, 5)) {
			case 1:
				roleStoredLayout.setVisibility(View.VISIBLE);
				roleProfileLayout.setVisibility(View.VISIBLE);
				roleFeaturesLayout.setVisibility(View.VISIBLE);
				roleOperationsLayout.setVisibility(View.VISIBLE);
				roleUpdateLayout.setVisibility(View.VISIBLE);
				roleDebugLayout.setVisibility(View.GONE);
				break;
			case 2:
				roleProfileLayout.setVisibility(View.VISIBLE);
				roleStoredLayout.setVisibility(View.VISIBLE);
				roleFeaturesLayout.setVisibility(View.VISIBLE);
				roleOperationsLayout.setVisibility(View.VISIBLE);
				roleUpdateLayout.setVisibility(View.VISIBLE);
				roleDebugLayout.setVisibility(View.VISIBLE);
				break;
			case 3:
				roleProfileLayout.setVisibility(View.VISIBLE);
				roleStoredLayout.setVisibility(View.VISIBLE);
				roleFeaturesLayout.setVisibility(View.VISIBLE);
				roleOperationsLayout.setVisibility(View.VISIBLE);
				roleUpdateLayout.setVisibility(View.VISIBLE);
				roleDebugLayout.setVisibility(View.GONE);
				break;
			case 4:
				roleStoredLayout.setVisibility(View.VISIBLE);
				roleProfileLayout.setVisibility(View.VISIBLE);
				roleFeaturesLayout.setVisibility(View.VISIBLE);
				roleOperationsLayout.setVisibility(View.VISIBLE);
				roleUpdateLayout.setVisibility(View.VISIBLE);
				roleDebugLayout.setVisibility(View.GONE);
				break;
			case 5:
				roleStoredLayout.setVisibility(View.VISIBLE);
				roleProfileLayout.setVisibility(View.GONE);
				roleOperationsLayout.setVisibility(View.GONE);
				roleFeaturesLayout.setVisibility(View.GONE);
				roleUpdateLayout.setVisibility(View.GONE);
				roleDebugLayout.setVisibility(View.GONE);
				break;
			case 6:
				roleStoredLayout.setVisibility(View.VISIBLE);
				roleOperationsLayout.setVisibility(View.VISIBLE);
				roleFeaturesLayout.setVisibility(View.VISIBLE);
				roleUpdateLayout.setVisibility(View.VISIBLE);
				roleProfileLayout.setVisibility(View.GONE);
				roleDebugLayout.setVisibility(View.GONE);
				break;
			default:
				roleProfileLayout.setVisibility(View.GONE);
				roleOperationsLayout.setVisibility(View.GONE);
				roleFeaturesLayout.setVisibility(View.GONE);
				roleStoredLayout.setVisibility(View.GONE);
				roleUpdateLayout.setVisibility(View.GONE);
				roleDebugLayout.setVisibility(View.GONE);
				break;
		}

		// This overrides the switch, so the debug section ends up hidden for every role, role 2
		// included.
		roleDebugLayout.setVisibility(View.GONE);

		// For a device that needs a password in online-pump mode, the dashboard stays behind the
		// loading view until PASSWORD_CORRECT or SETTINGS brings it back.
		if (checkPasswordDialog() && sharedPreferencesHelper.getBoolean(Global.SETTINGS_ONLINE_PUMP, false)) {
			showLoadingScreen();
		}
	}

	/**
	 * Picks up a one-shot preference that drops the password loading view. It clears the flag so
	 * later resumes keep whatever view is current.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (sharedPreferencesHelper.getBoolean(Global.SETTINGS_REMOVE_PW_DIALOG, false)) {
			dashboardScreen.setVisibility(View.VISIBLE);
			checkPwdLinearLayout.setVisibility(View.GONE);
			sharedPreferencesHelper.putBoolean(Global.SETTINGS_REMOVE_PW_DIALOG, false);
		}
	}

	/**
	 * Going offline here stops and unbinds the service and stores the current settings for this
	 * MAC address through editConnection.
	 */
	@Override
    public void onDestroy() {
        super.onDestroy();

    	setOnlineStatus(onlineStatus.DISCONNECTED);

    }

	/**
	 * Request codes are connectionCode ordinals, mapped back with values(). The CHANGE_SETTINGS
	 * branch decodes resultCode the same way, so sub-screens must return connectionCode ordinals
	 * as their result codes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 	{
		switch (Global.connectionCode.values()[requestCode]) 		{
			case CHANGE_SETTINGS:
				switch (Global.connectionCode.values()[resultCode]) {
					case RESET_DATAMODULE:

						// Factory reset. Protocols 0 and 1 get the plain frame 0xFE 30 0xFE.
						// Protocol 2 sends the four key id bytes followed by 0x01, encrypted, with
						// a CRC16 appended. A send failure is only logged, and the dashboard
						// closes in every case.
						if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
							sendHeartBeatByte[0] = (byte) 0xFE;
							sendHeartBeatByte[1] = 30;
							sendHeartBeatByte[2] = (byte) 0xFE;
							mService.send(sendHeartBeatByte);
							Log.d("actual ", "Factory Reset sent");
						} else {
							try {
								// The key id array must have at least four bytes; only those four
								// plus the command byte are encrypted.
								byte[] sendByteReset = {deviceSettings.getkeyId()[0], deviceSettings.getkeyId()[1],deviceSettings.getkeyId()[2], deviceSettings.getkeyId()[3], 0x01};
								byte[] encrypted;
								encrypted = SecurityUtils.messageAESEncryption(sendByteReset);
								protocolOutputStreamV2.sendLongMessageBluetooth(Global.MSG_ORDER_FACTORY_RESET, SecurityUtils.appendCRC16(encrypted));
								Log.d(TAG, "Factory Reset sent");
							} catch (Exception e) {
								Log.e(TAG, "Factory Reset can't be sent: ", e);
							}
						}
						goBack();
						break;
					case CHANGE_SETTINGS:
						// Demo types 1, 3 and 4 only save the edited settings to the database and
						// refresh the titles. Any other online pump goes down the live branch,
						// which pushes the settings to the device.
						if (extras.getBoolean(Global.ONLINE_STATUS)) {
							if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 1 || extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 4 || extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 3) {
								ContentValues storedValues = getStoredContentValues();
								db.editConnection(storedValues, extras.getString(Global.V2_BT_MAC_ADDRESS), false);

								pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
								if (pumpDatabase != null) {
									titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
									titleTextView.setText(deviceSettings.getPumpName());
								}
							} else {
								titleTextView.setText(deviceSettings.getPumpName());

								// Locks five tiles behind the waiting text and raises the counter
								// to at least 1. The following ACTUAL messages then count it up to
								// 3 and unlock the tiles again.
								newDashProgress.setVisibility(View.VISIBLE);
								actualDataProgress.setVisibility(View.VISIBLE);
								systemProgress.setVisibility(View.VISIBLE);
								controlProgress.setVisibility(View.VISIBLE);
								featuresProgress.setVisibility(View.VISIBLE);

								newDashText.setText(R.string.dash_hint7);
								actualText.setText(R.string.dash_hint7);
								systemText.setText(R.string.dash_hint7);
								controlText.setText(R.string.dash_hint7);
								featuresText.setText(R.string.dash_hint7);

								newDashText.setVisibility(View.VISIBLE);
								actualText.setVisibility(View.VISIBLE);
								systemText.setVisibility(View.VISIBLE);
								controlText.setVisibility(View.VISIBLE);
								featuresText.setVisibility(View.VISIBLE);

								newDashLayout.setClickable(false);
								actualLayout.setClickable(false);
								systemLayout.setClickable(false);
								controlLayout.setClickable(false);
								featuresLayout.setClickable(false);

								newDashProgress.setIndeterminate(false);
								actualDataProgress.setIndeterminate(false);
								systemProgress.setIndeterminate(false);
								controlProgress.setIndeterminate(false);
								featuresProgress.setIndeterminate(false);

								settingsProgressCounter++;

								newDashProgress.setProgress(settingsProgressCounter);
								actualDataProgress.setProgress(settingsProgressCounter);
								systemProgress.setProgress(settingsProgressCounter);
								controlProgress.setProgress(settingsProgressCounter);
								featuresProgress.setProgress(settingsProgressCounter);

								// Merges the sub-screen's result extras into the working bundle,
								// so sendSettings and the V2 stream see the edited values,
								// SYNCHRONIZE_TIME among them.
								getIntent().putExtras(data);
								extras.putAll(getIntent().getExtras()); 							


								// Protocols 0 and 1 get the full settings frame from sendSettings.
								// Protocol 2 sends a settings message with parameter 40 for PSK2A
								// or 65 for PS2, then requests the device settings; other classes
								// send nothing.
								if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {

									sendSettings();
								} else {
									try {
										switch (deviceSettings.getDeviceClass()) {
											case Global.PSK2A_CLASS:
												protocolOutputStreamV2.sendSettingsMessage(40);
												protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_DM_SETTINGS);
												break;
											case Global.PS2_CLASS:
												protocolOutputStreamV2.sendSettingsMessage(65);
												protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_PS2_SETTINGS);
												break;
											default:
												break;
										}
									} catch (Exception e) {
										Log.e(TAG, "Exception: " + e.getMessage(), e);
									}
								}
							}
						}
						break;
					default:
						break;
				}
				break;
			// For the firmware screen's result, the merged extras carry FILENAME_PROG as the
			// chosen type. That type selects the demo simulation, one of two magic-byte paths, or,
			// with no usable firmware on a password device, the end of the session.
			case PROGRAMM_FIRMWARE:
				getIntent().putExtras(data);
				extras.putAll(getIntent().getExtras()); 		
				firmwareType = extras.getString(Global.FILENAME_PROG);

				// Demo pumps only animate. An inner thread steps the bar from 1 to 100 every 70
				// ms, about 7 s in all. The outer thread joins it and posts UPDATESIMULATION, so
				// showResult runs on the handler's thread.
				if ("Demopump".equalsIgnoreCase(firmwareType) && (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 1 || extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 4 || extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 3 || extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 2)) {
					progScreen.setVisibility(View.VISIBLE);
					progProgress.setIndeterminate(false);
					dashboardScreen.setVisibility(View.GONE);

					// Simulated update progress for demo pumps
					new Thread() {
						@Override
						public void run() {

							Thread t1 = new Thread(new Runnable() {
								@Override
								public void run() {
									progProgress.setMax(100);
									while (progressbarPosition < 100) {

										progressbarPosition++;

										progProgress.setProgress(progressbarPosition);
										try {
											Thread.sleep(70);
										} catch (Exception e) {
											Log.e(TAG, "Exception: " + e.getMessage(), e);
										}
									}

								}
							});

							t1.start();

							try {
								t1.join();

								Message m = mHandler.obtainMessage(Global.messageCode.UPDATESIMULATION.ordinal(), 0, 0, null);
								m.sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, "Exception: " + e.getMessage(), e);
							}
						}

					}.start();
				} else if ("DataModule".equalsIgnoreCase(firmwareType) || "DataModuleV2".equalsIgnoreCase(firmwareType)
						|| ("PS2").equalsIgnoreCase(firmwareType)) {

					// Data-module and PS2 images expect 123 as the echo. firmwareUpdateStep1
					// decides whether the V2 program order and FirmwareWaitingTask come first.
					magicByte = 123;

					programmingActive = 1;
					progScreen.setVisibility(View.VISIBLE);
					progProgress.setIndeterminate(true);
					dashboardScreen.setVisibility(View.GONE);

					firmwareUpdateStep1();
				} else if ("PSK2".equalsIgnoreCase(firmwareType) || "PSK2A".equalsIgnoreCase(firmwareType)
						|| "custom".equalsIgnoreCase(extras.getString(Global.CUSTOM_FIRMWARE_PSK2))){

					// The PSK2 family and custom files expect 116 as the echo; the custom case is
					// taken whenever CUSTOM_FIRMWARE_PSK2 says custom, whatever the type name.
					magicByte = 116;

					programmingActive = 1;
					progScreen.setVisibility(View.VISIBLE);
					progProgress.setIndeterminate(true);
					dashboardScreen.setVisibility(View.GONE);

					firmwareUpdateStep1();
				} else if (checkPasswordDialog() && extras.getBoolean(Global.NO_PROPER_FIRMWARE)){
					setOnlineStatus(onlineStatus.DISCONNECTED);
					goBack();
				}
				break;
			case VIEW_DATA:
				break;
			case DEBUG_VIEW:
				break;
			// The answer from the system enable-Bluetooth dialog opened by onCreate or the connect
			// button. Only RESULT_OK starts connecting.
			case ENABLE_BT:
				if (resultCode == RESULT_OK) {
					setOnlineStatus(onlineStatus.CONNECTING);
				} else {
					setOnlineStatus(onlineStatus.DISCONNECTED);
				}
				break;
			default:
				Log.d("actual ", "strange Activity closing reason");
				break;
		} 		
	}

	/**
	 * Receives every message the Bluetooth service posts. msg.what is a messageCode ordinal, and
	 * for CONNECTION, msg.arg1 is a statusMessage ordinal. The handler is created on the thread
	 * that builds the activity, so its UI changes run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		@SuppressLint("SetTextI18n")
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
			Intent intent;

			switch (Global.messageCode.values()[msg.what]) {
				case CONNECTION:
					// Every CONNECTION status ends with one broadcast of this intent.
					// PASSWORD_CORRECT replaces it with a PASSWORD_CONFIG intent that carries no
					// extras.
					intent = new Intent();
					intent.setAction(Global.ONLINE_STATUS);
					switch (Global.statusMessage.values()[msg.arg1]) {
						case CONNECTED:
							intent.putExtra(Global.ONLINE_STATUS, true);
							setOnlineStatus(onlineStatus.CONNECTED);

							// For protocol 2, this pauses the handler's thread for 500 ms, then
							// pings the data module or PS2. It then starts CheckFirmwareTask,
							// which gives the device 5 seconds to deliver settings.
							if (deviceSettings.getProtocolVersion() == 2) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									Log.e(TAG, "Exception: " + e.getMessage(), e);
								}

								switch (deviceSettings.getDeviceClass()) {
									case Global.PSK2A_CLASS:
										try {
											protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_PING_DM);
											Log.i("PING DM ", "start to ping DM");
										} catch (Exception e) {
											Log.e(TAG, "PING DM: " + e.getMessage(), e);
										}
										break;
									case Global.PS2_CLASS:
										try {
											protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_PING_PS2);
											Log.i("PING PS2 ", "start to ping PS2");
										} catch (Exception e) {
											Log.e(TAG, "PING PS2: " + e.getMessage(), e);
										}
										break;
									default:
										break;
								}
								new CheckFirmwareTask().execute();
							}
							break;
						case DISCONNECTED:
							intent.putExtra(Global.ONLINE_STATUS, false);
							break;
						// The connection attempt failed, so this toasts, goes offline and closes
						// the dashboard.
						case FAILED:
							BaseUtils.showToast(Dashboard.this, getString(R.string.dash_hint10), Toast.LENGTH_SHORT);
							intent.putExtra(Global.ONLINE_STATUS, false);
							setOnlineStatus(onlineStatus.DISCONNECTED);
							goBack();
							break;
						// Only a link that was still marked online counts as lost. A LOST report
						// that arrives after going offline changes nothing but broadcasts the
						// intent without a status extra.
						case LOST:
							if (extras.getBoolean(Global.ONLINE_STATUS)) {
								BaseUtils.showToast(Dashboard.this, getString(R.string.dash_hint12), Toast.LENGTH_SHORT);
								intent.putExtra(Global.ONLINE_STATUS, false);
								setOnlineStatus(onlineStatus.DISCONNECTED);
								goBack();
							}
							break;
						// The device refused the session. It goes offline first, then a
						// non-cancelable dialog appears whose OK closes the dashboard.
						case REFUSED:
							intent.putExtra(Global.ONLINE_STATUS, false);
							setOnlineStatus(onlineStatus.DISCONNECTED);
							builder.setTitle(getString(R.string.dash_password_hint6));
							builder.setCancelable(false);
							builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									goBack();
								}
							});
							builder.setMessage(getString(R.string.dash_password_hint1));
							final AlertDialog message = builder.create();
							DialogHelper.showDialogWithCheck(Dashboard.this, message);
							break;
						// Password accepted. Unless the new dashboard is due to open, the classic
						// dashboard is revealed. For password devices, the sections then follow
						// the group: admin sees all, user sees everything except profile, and any
						// other group sees only stored data.
						case PASSWORD_CORRECT:
							intent = new Intent();
							intent.setAction(Global.PASSWORD_CONFIG);

							if (!sharedPreferencesHelper.getBoolean(Global.OPEN_NEW_DASHBOARD, false)) {
								dashboardScreen.setVisibility(View.VISIBLE);
								checkPwdLinearLayout.setVisibility(View.GONE);
							}

							if (checkPasswordDialog()) {

								if (sharedPreferencesHelper.getInt(Global.SETTINGS_PUMP_PW_TYPE, Global.password_group.GUEST.ordinal()) == Global.password_group.ADMIN.ordinal()) {
									roleStoredLayout.setVisibility(View.VISIBLE);
									roleProfileLayout.setVisibility(View.VISIBLE);
									roleFeaturesLayout.setVisibility(View.VISIBLE);
									roleOperationsLayout.setVisibility(View.VISIBLE);
									roleUpdateLayout.setVisibility(View.VISIBLE);
								} else if (sharedPreferencesHelper.getInt(Global.SETTINGS_PUMP_PW_TYPE, Global.password_group.GUEST.ordinal()) == Global.password_group.USER.ordinal()) {
									roleStoredLayout.setVisibility(View.VISIBLE);
									roleOperationsLayout.setVisibility(View.VISIBLE);
									roleFeaturesLayout.setVisibility(View.VISIBLE);
									roleUpdateLayout.setVisibility(View.VISIBLE);

									roleProfileLayout.setVisibility(View.GONE);
								} else {
									roleStoredLayout.setVisibility(View.VISIBLE);

									roleProfileLayout.setVisibility(View.GONE);
									roleOperationsLayout.setVisibility(View.GONE);
									roleFeaturesLayout.setVisibility(View.GONE);
									roleUpdateLayout.setVisibility(View.GONE);
								}
							}
							break;
						case PASSWORD_DEACTIVE:
							intent.putExtra(Global.ONLINE_STATUS, false);
							setOnlineStatus(onlineStatus.DISCONNECTED);
							builder.setTitle(getString(R.string.dash_password_hint4));
							builder.setCancelable(false);
							builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									goBack();
								}
							});
							builder.setMessage(getString(R.string.dash_password_hint2));
							final AlertDialog message1 = builder.create();
							DialogHelper.showDialogWithCheck(Dashboard.this, message1);
							break;
						// If the dashboard is hidden, or a password device wants the new
						// dashboard, heartbeats keep the link alive while credentials are asked
						// for. Otherwise the stored password group is sent straight away through
						// requestPWInformation.
						case PASSWORD_DIALOG:
							if (!dashboardScreen.isShown()) {
								new SendHeartbeatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								showPasswordDialog();
							} else if (checkPasswordDialog() && sharedPreferencesHelper.getBoolean(Global.OPEN_NEW_DASHBOARD, false)) {
								new SendHeartbeatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								showPasswordDialog();
							} else {
								requestPWInformation();
							}
							break;
						// The device firmware lacks the password feature, and msg.obj says whether
						// an update can add it. With support, OK starts a DataModuleV2 download on
						// PSK2A below 4.3 or a PS2 download on PS2 below 1.41. Without support, OK
						// goes offline and closes. Heartbeats run while the dialog waits.
						case PASSWORD_NOT_READY:
							if (!isFirmUpdateHintShow) {
								isFirmUpdateHintShow = true;

								new SendHeartbeatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								builder.setCancelable(false);

								boolean firmwareSupport = (Boolean) msg.obj;

								if (firmwareSupport) {
									builder.setTitle(getString(R.string.dash_password_hint7));
									builder.setMessage(getString(R.string.dash_password_hint3));
									builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											sendHeartbeat = false;

											if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS) {
												// Version strings are parsed as doubles. For
												// example, "4.16" becomes 4.16, which is below 4.3
												// and so starts the download.
												if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 4.3) {
													firmwareType = "DataModuleV2";
													magicByte = 123;

													programmingActive = 1;
													progScreen.setVisibility(View.VISIBLE);
													progProgress.setIndeterminate(true);
													dashboardScreen.setVisibility(View.GONE);

													firmwareUpdateStep1();
												}
											} else if (deviceSettings.getDeviceClass() == Global.PS2_CLASS) {

												if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 1.41) {
													firmwareType = "PS2";
													magicByte = 123;

													programmingActive = 1;
													progScreen.setVisibility(View.VISIBLE);
													progProgress.setIndeterminate(true);
													dashboardScreen.setVisibility(View.GONE);

													firmwareUpdateStep1();
												}
											} else {
												goBack();
											}
										}
									});
									builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											setOnlineStatus(onlineStatus.DISCONNECTED);
											goBack();
										}
									});
								} else {
									builder.setTitle(getString(R.string.dash_password_hint4));
									builder.setMessage(getString(R.string.dash_password_hint5));
									builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											setOnlineStatus(onlineStatus.DISCONNECTED);
											goBack();
										}
									});
								}
								final AlertDialog message2 = builder.create();
								DialogHelper.showDialogWithCheck(Dashboard.this, message2);
							}
							break;
						default:
							break;
					} 
					sendBroadcast(intent);	
					break;
				// The first settings reply sets hasFirmware, which makes CheckFirmwareTask return
				// cancel. The payload bundle is merged into extras, and the password button
				// unlocks once the data-module version reaches the class minimum.
				case SETTINGS:
					hasFirmware = true;

					DeviceSettings getSettings = DeviceSettings.getInstance();

					extras.putAll((Bundle) msg.obj);

					titleTextView.setText(getSettings.getPumpName());

					pumpDatabase = PumpDatabases.getProfile(getSettings.getPumpNo());

					Log.i("time difference", " " + extras.getInt(Global.TIME_DIFFERENCE));
					Log.i("PUMP NUMBER", " " + getSettings.getPumpNo());
					Log.i("time corruption", " " + extras.getBoolean(Global.TIME_CORRUPT));

					if (getSettings.getDeviceClass() == Global.PSK2A_CLASS) {
						if (Double.parseDouble(getSettings.getDMSoftwareVersion()) >= Global.MIN_PW_PSK2A_SOFTWARE_VERSION) {
							passwordConfig.setEnabled(true);
							passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorLorentzBlue)));
						}
					} else if (getSettings.getDeviceClass() == Global.PS2_CLASS) {
						if (Double.parseDouble(getSettings.getDMSoftwareVersion()) >= Global.MIN_PW_PS2_SOFTWARE_VERSION) {
							passwordConfig.setEnabled(true);
							passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorLorentzBlue)));
						}
					}

					// This branch is for valid settings on a known pump with a profile and an
					// uncorrupted clock. If the time difference is outside -900..900, roles
					// outside the four listed, with a non-admin password, continue normally. The
					// listed roles or admin go to the installation screen with SYNCHRONIZE_TIME
					// set. Within range, everyone continues normally.
					if (!extras.getBoolean(Global.SETTINGS_CORRUPT) && getSettings.getPumpNo() != 0 && (pumpDatabase != null) && !extras.getBoolean(Global.TIME_CORRUPT)) {
						if (!extras.getBoolean(Global.SETTINGS_CORRUPT) && getSettings.getPumpNo() != 0 && (pumpDatabase != null) && !extras.getBoolean(Global.TIME_CORRUPT)
								&& (extras.getInt(Global.TIME_DIFFERENCE) > 900 || extras.getInt(Global.TIME_DIFFERENCE) < -900)) {
							if (!(sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.PARTNERTECH.ordinal()) && !(sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.LORENTZTECH.ordinal()) &&
									!(sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.PARTNERNORMAL.ordinal()) && !(sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.LORENTZNORMAL.ordinal()) &&
									!(sharedPreferencesHelper.getInt(Global.SETTINGS_PUMP_PW_TYPE, Global.password_group.GUEST.ordinal()) == Global.password_group.ADMIN.ordinal())) {

								// The normal path. The counter takes step 1 of 3, and the subtitle
								// is refreshed. A pending new-dashboard request is used up if the
								// data module is new enough: 4.3 for PSK2A, 1.41 for PS2, any
								// version for other classes.
								newDashProgress.setIndeterminate(false);
								actualDataProgress.setIndeterminate(false);
								systemProgress.setIndeterminate(false);
								controlProgress.setIndeterminate(false);
								featuresProgress.setIndeterminate(false);

								settingsProgressCounter++;

								newDashProgress.setProgress(settingsProgressCounter);
								actualDataProgress.setProgress(settingsProgressCounter);
								systemProgress.setProgress(settingsProgressCounter);
								controlProgress.setProgress(settingsProgressCounter);
								featuresProgress.setProgress(settingsProgressCounter);

								pumpDatabase = PumpDatabases.getProfile(getSettings.getPumpNo());
								if (pumpDatabase != null) {
									titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
								} else {
									titleAddTextView.setText("");
								}

								if (getSettings.getDeviceClass() == Global.PSK2A_CLASS) {
									if (Double.parseDouble(getSettings.getDMSoftwareVersion()) >= 4.3) {
										if (sharedPreferencesHelper.getBoolean(Global.OPEN_NEW_DASHBOARD, false)) {
											sharedPreferencesHelper.putBoolean(Global.OPEN_NEW_DASHBOARD, false);
											startNewDash();
										}
									}
								} else if (getSettings.getDeviceClass() == Global.PS2_CLASS) {
									if (Double.parseDouble(getSettings.getDMSoftwareVersion()) >= 1.41) {
										if (sharedPreferencesHelper.getBoolean(Global.OPEN_NEW_DASHBOARD, false)) {
											sharedPreferencesHelper.putBoolean(Global.OPEN_NEW_DASHBOARD, false);
											startNewDash();
										}
									}
								} else {
									if (sharedPreferencesHelper.getBoolean(Global.OPEN_NEW_DASHBOARD, false)) {
										sharedPreferencesHelper.putBoolean(Global.OPEN_NEW_DASHBOARD, false);
										startNewDash();
									}
								}
							} else {
								// Installation screen with the phone time marked for sending; its
								// CHANGE_SETTINGS result pushes it to the device.
								extras.putBoolean(Global.SYNCHRONIZE_TIME, true);
								startSystem();

								dashboardScreen.setVisibility(View.VISIBLE);
								checkPwdLinearLayout.setVisibility(View.GONE);

								sharedPreferencesHelper.putBoolean(Global.OPEN_NEW_DASHBOARD, false);
							}
						} else {
							// Time difference within range: counter step 1 of 3, subtitle refresh,
							// and any pending new-dashboard request opens without a version check.
							newDashProgress.setIndeterminate(false);
							actualDataProgress.setIndeterminate(false);
							systemProgress.setIndeterminate(false);
							controlProgress.setIndeterminate(false);
							featuresProgress.setIndeterminate(false);

							settingsProgressCounter++;

							newDashProgress.setProgress(settingsProgressCounter);
							actualDataProgress.setProgress(settingsProgressCounter);
							systemProgress.setProgress(settingsProgressCounter);
							controlProgress.setProgress(settingsProgressCounter);
							featuresProgress.setProgress(settingsProgressCounter);

							pumpDatabase = PumpDatabases.getProfile(getSettings.getPumpNo());
							if (pumpDatabase != null) {
								titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
							} else {
								titleAddTextView.setText("");
							}

							if (sharedPreferencesHelper.getBoolean(Global.OPEN_NEW_DASHBOARD, false)) {
								sharedPreferencesHelper.putBoolean(Global.OPEN_NEW_DASHBOARD, false);
								startNewDash();
							}
						}
					} else {
						// Settings corrupt, pump number 0, no profile or corrupt clock. The
						// dashboard is shown. Users outside the listed roles who have neither an
						// admin nor a user password only get a notice; everyone else goes to the
						// installation screen with time sync.
						dashboardScreen.setVisibility(View.VISIBLE);
						checkPwdLinearLayout.setVisibility(View.GONE);
						sharedPreferencesHelper.putBoolean(Global.OPEN_NEW_DASHBOARD, false);

						if (!(sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.PARTNERTECH.ordinal()) && !(sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.LORENTZTECH.ordinal()) &&
								!(sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.PARTNERNORMAL.ordinal()) && !(sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.LORENTZNORMAL.ordinal()) &&
								!(sharedPreferencesHelper.getInt(Global.SETTINGS_PUMP_PW_TYPE, Global.password_group.GUEST.ordinal()) == Global.password_group.ADMIN.ordinal()) &&
								!(sharedPreferencesHelper.getInt(Global.SETTINGS_PUMP_PW_TYPE, Global.password_group.GUEST.ordinal()) == Global.password_group.USER.ordinal())) {
							showSetSettingsHint();
						} else {
							extras.putBoolean(Global.SYNCHRONIZE_TIME, true);
							startSystem();
						}
					}

					break;
				// Live data. While settingsProgressCounter is positive, each message adds one. For
				// example, SETTINGS sets 1, and the next two ACTUAL messages make 2 and then 3. At
				// 3 the counter resets to 0, the tiles unlock and the firmware version check runs.
				case ACTUAL:
					if (settingsProgressCounter > 0) {
						settingsProgressCounter++;

						if (settingsProgressCounter >= 3) { 
							settingsProgressCounter = 0;
							newDashText.setVisibility(View.GONE);
							actualText.setVisibility(View.GONE);
							systemText.setVisibility(View.GONE);
							controlText.setVisibility(View.GONE);
							featuresText.setVisibility(View.GONE);

							newDashHeader.setTextColor(colorLorentzBlue);
							actualHeader.setTextColor(colorLorentzBlue);
							systemHeader.setTextColor(colorLorentzBlue);
							controlHeader.setTextColor(colorLorentzBlue);
							featuresHeader.setTextColor(colorLorentzBlue);

							newDashProgress.setVisibility(View.GONE);
							actualDataProgress.setVisibility(View.GONE);
							systemProgress.setVisibility(View.GONE);
							controlProgress.setVisibility(View.GONE);
							featuresProgress.setVisibility(View.GONE);

							newDashLayout.setClickable(true);
							actualLayout.setClickable(true);
							systemLayout.setClickable(true);
							controlLayout.setClickable(true);
							featuresLayout.setClickable(true);



							// Data-module minimum by class: 1.52 for PS2, 4.35 for PSK2A and 2.27
							// otherwise. Below it, roles other than DEFAULT and CUSTOMERNORMAL get
							// the hint, but PSK2A pumps only above 4.16. At or above it, the pump
							// firmware is checked instead.
							double min_fw_impl;
							switch (deviceSettings.getDeviceClass()) {
								case Global.PS2_CLASS:
									min_fw_impl = 1.52;
									break;
								case Global.PSK2A_CLASS:
									min_fw_impl = 4.35;
									break;
								default:
									min_fw_impl = 2.27;
									break;
							}
							if (Double.valueOf(deviceSettings.getDMSoftwareVersion()) < min_fw_impl) {
								if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
									if (Double.valueOf(deviceSettings.getDMSoftwareVersion()) > 4.16) {
										if (sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.DEFAULT.ordinal() && sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.CUSTOMERNORMAL.ordinal()) {
											showFirmwareHint();
										}
									}
								} else if (sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.DEFAULT.ordinal() && sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.CUSTOMERNORMAL.ordinal()) {
									showFirmwareHint();
								}
							} else {
								if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
									if (!deviceSettings.getPumpSoftwareVersion().equalsIgnoreCase("0.0")) {
										// The three terms reduce to a pump version below 1.3,
										// since any value under 1.3 is also at most 1.33 and under
										// 1.54.
										if (!(Double.valueOf(deviceSettings.getPumpSoftwareVersion()) >= 1.3) && (Double.valueOf(deviceSettings.getPumpSoftwareVersion())) <= 1.33 && Double.valueOf(deviceSettings.getPumpSoftwareVersion()) < Double.valueOf("1.54")) {
											if (sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.DEFAULT.ordinal() && sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.CUSTOMERNORMAL.ordinal()) {
												showFirmwareHint();
											}
										}
									}
								} else if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
									// PSK2A pumps are checked only when they report a version
									// other than "0.0" above 2.17. The required version is 2.30,
									// or 3.15 with controller type 7; for example, 3.0 on type 7
									// triggers the hint.
									double min_pump_fw = 2.30;

									if (!deviceSettings.getPumpSoftwareVersion().equalsIgnoreCase("0.0") && (Double.valueOf(deviceSettings.getPumpSoftwareVersion()) > 2.17)) {
										if (7 == deviceSettings.getControllerType()) {
											min_pump_fw = 3.15;
										}

										if (Double.valueOf(deviceSettings.getPumpSoftwareVersion()) < min_pump_fw && sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.DEFAULT.ordinal() && sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.CUSTOMERNORMAL.ordinal()) {
											showFirmwareHint();
										}
									}
								}
							}

						}

						// The bars show the counter, which reads 0 again once the tiles have
						// unlocked.
						newDashProgress.setProgress(settingsProgressCounter);
						actualDataProgress.setProgress(settingsProgressCounter);
						systemProgress.setProgress(settingsProgressCounter);
						controlProgress.setProgress(settingsProgressCounter);
						featuresProgress.setProgress(settingsProgressCounter);
					}

					// A historicalProgress of 1000 marks the stored-data download as complete;
					// lower positive values are the bar position.
					PumpData value = (PumpData) msg.obj;
					if (value.historicalProgress == 1000) {
						// A 1000 that arrives while the bar is still the indeterminate spinner
						// from CONNECTED only turns it into a bar and keeps the firmware tile
						// locked. A 1000 on a determinate bar unlocks the stored-data and firmware
						// tiles and runs the version check, unless the hint was already shown.
						if (!(dataProgress.isIndeterminate())) {
							dataText.setVisibility(View.GONE);
							dataProgress.setVisibility(View.GONE);

							dataHeader.setTextColor(colorLorentzBlue);
							dataLayout.setClickable(true); 

							firmUpdateHeader.setTextColor(colorLorentzBlue);
							firmUpdateLayout.setClickable(true);

							if (!firmwareUpdateHintMarker) {


								double min_fw_impl;
								switch (deviceSettings.getDeviceClass()) {
									case Global.PS2_CLASS:
										min_fw_impl = 1.52;
										break;
									case Global.PSK2A_CLASS:
										min_fw_impl = 4.35;
										break;
									default:
										min_fw_impl = 2.27;
										break;
								}
								if (Double.valueOf(deviceSettings.getDMSoftwareVersion()) < min_fw_impl) {
									if (pumpDatabase != null && pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
										if (Double.valueOf(deviceSettings.getDMSoftwareVersion()) > 4.16) {
											if (sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.DEFAULT.ordinal() && sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.CUSTOMERNORMAL.ordinal()) {
												showFirmwareHint();
											}
										}
									} else if (sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.DEFAULT.ordinal() && sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.CUSTOMERNORMAL.ordinal()) {
										showFirmwareHint();
									}
								} else if (pumpDatabase != null) {
									if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
										if (!deviceSettings.getPumpSoftwareVersion().equalsIgnoreCase("0.0")) {
											if (!(Double.valueOf(deviceSettings.getPumpSoftwareVersion()) >= 1.3) && (Double.valueOf(deviceSettings.getPumpSoftwareVersion())) <= 1.33 && Double.valueOf(deviceSettings.getPumpSoftwareVersion()) < Double.valueOf("1.54")) {
												if (sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.DEFAULT.ordinal() && sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.CUSTOMERNORMAL.ordinal()) {
													showFirmwareHint();
												}
											}
										}
									} else if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
											double min_pump_fw = 2.30;

											if (!deviceSettings.getPumpSoftwareVersion().equalsIgnoreCase("0.0") && (Double.valueOf(deviceSettings.getPumpSoftwareVersion()) > 2.17)) {
												if (7 == deviceSettings.getControllerType()) {
													min_pump_fw = 3.15;
												}

												if (Double.valueOf(deviceSettings.getPumpSoftwareVersion()) < min_pump_fw && sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.DEFAULT.ordinal() && sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) != Global.userrole.CUSTOMERNORMAL.ordinal()) {
													showFirmwareHint();
												}
											}
									}
								}
							}
						} else {
							dataProgress.setIndeterminate(false);
							firmUpdateHeader.setTextColor(colorLorentzGrey);
							firmUpdateLayout.setClickable(false);
						}
					} else if (value.totalDatasets > 0){
						// While the download runs, a remaining time above 60 is divided by 60 (150
						// becomes 2) and labelled with dash_hint13; smaller values are shown as
						// they are with dash_hint14. The firmware tile stays locked meanwhile.
						String remainingTimeHint;

						if (value.remainingTime > 60) {
							remainingTimeHint = (value.remainingTime/60) + " " + getString(R.string.dash_hint13);
						} else {
							remainingTimeHint = value.remainingTime + " " + getString(R.string.dash_hint14);
						}

						dataText.setText(getString(R.string.dash_hint15) + " " + decimalFormat.format(value.totalDatasets) + " " + getString(R.string.dash_hint16) + "\n" + remainingTimeHint);

						dataProgress.setIndeterminate(false);

						firmUpdateHeader.setTextColor(colorLorentzGrey);
						firmUpdateLayout.setClickable(false);

						dataProgress.setProgress(value.historicalProgress);
					}

					// Repackages the PumpData snapshot as ACTUAL_DATA extras for listening
					// screens. Power is input current times input voltage, for example 5 × 200 =
					// 1000, and irradiation is multiplied by 10 before sending.
					intent = new Intent();
					intent.setAction(Global.ACTUAL_DATA);
					intent.putExtra(Global.ACTUAL_POWER, (value.inputCurrent * value.inputVoltage));
					intent.putExtra(Global.ACTUAL_VOLTAGE, value.inputVoltage);
					intent.putExtra(Global.ACTUAL_FLOW, value.flowRate);
					intent.putExtra(Global.ACTUAL_TDH, value.totalDynamicHead);
					intent.putExtra(Global.ACTUAL_RPM, value.motorSpeed);
					intent.putExtra(Global.ACTUAL_INPUT_CURRENT, value.inputCurrent);
					intent.putExtra(Global.ACTUAL_MOTOR_CURRENT, value.motorCurrent);
					intent.putExtra(Global.ACTUAL_CABLE_LOSS, value.cableLoss);
					intent.putExtra(Global.ACTUAL_PCB_TEMPERATURE, value.pcbTemperature);
					intent.putExtra(Global.ACTUAL_PRESSURE, value.pressure);
					intent.putExtra(Global.ACTUAL_ANALOG_INPUT_1, value.analogInputValue1);
					intent.putExtra(Global.ACTUAL_ANALOG_INPUT_2, value.analogInputValue2);
					intent.putExtra(Global.ACTUAL_COOL_TEMPERATURE, value.coolTemperature);
					intent.putExtra(Global.ACTUAL_IRRADIATION, (value.actIrradiation * 10.0));
					intent.putExtra(Global.ACTUAL_SYSTEM_ON, value.systemOn);
					intent.putExtra(Global.ACTUAL_PUMP_ON, value.pumpOn);
					intent.putExtra(Global.ACTUAL_WELL_DRY, value.sourceLow);
					intent.putExtra(Global.ACTUAL_TANK_FULL, value.tankFull);
					intent.putExtra(Global.ACTUAL_OVERLOAD, value.overloadCurrent);
					intent.putExtra(Global.ACTUAL_OVERTEMPERATURE, value.overloadTemperature);
					intent.putExtra(Global.ACTUAL_IRRLIMIT, value.irrlimit);
					intent.putExtra(Global.V2_PUMP_SOFTWARE_VERSION, deviceSettings.getPumpSoftwareVersion());
					intent.putExtra(Global.V2_DM_ANALOG_INPUT1_OFFSET, deviceSettings.getDMAnalogInput1Offset());
					intent.putExtra(Global.ACTUAL_PSU_VOLT_L1, value.psuVoltL1);
					intent.putExtra(Global.ACTUAL_PSU_VOLT_L2, value.psuVoltL2);
					intent.putExtra(Global.ACTUAL_PSU_VOLT_L3, value.psuVoltL3);
					intent.putExtra(Global.ACTUAL_PSU_GRID_FREQ, value.psuGridFreq);
					intent.putExtra(Global.ACTUAL_PSU_PCB_TEMP, value.psuPcbTemp);
					intent.putExtra(Global.ACTUAL_PSU_COOL_TEMP, value.psuCoolTemp);
					intent.putExtra(Global.ACTUAL_PRESSURE_CONTROL, value.pressureControl);
					intent.putExtra(Global.ACTUAL_CREDIT_LEFT, value.creditLeft);
					intent.putExtra(Global.ACTUAL_IGBT_CLOSE_REQ, value.psuIgbtCloseRequest);
					intent.putExtra(Global.ACTUAL_IGBT_CLOSED, value.psuIgbtClosed);
					intent.putExtra(Global.ACTUAL_CONST_STOP, value.constantValueStop);
					intent.putExtra(Global.ACTUAL_AMOUNT_CONTROL, value.amountControl);
					intent.putExtra(Global.ACTUAL_PSU_HANDLING, value.psuHandling);
					intent.putExtra(Global.ACTUAL_TANKFULL_DELAY, value.tankFullDelay);
					intent.putExtra(Global.ACTUAL_PS_SPEED_CONTROL, value.pumpscannerSpeedControl);
					intent.putExtra(Global.ACTUAL_TIMER_CONTROL, value.timerControl);
					intent.putExtra(Global.ACTUAL_CREDIT_CONTROL, value.creditModeControl);
					intent.putExtra(Global.ACTUAL_COMMUN_ERR_PSU, value.internalCommErrorPsu);
					intent.putExtra(Global.ACTUAL_COMMUN_ERR_MPPT, value.internalCommErrorMppt);
					intent.putExtra(Global.ACTUAL_COMMUN_ERR_BLUETOOTH, value.BluetoothCommError);
					intent.putExtra(Global.ACTUAL_INPUT1_OUT_RANGE, value.analogInput1outRange);
					intent.putExtra(Global.ACTUAL_INPUT2_OUT_RANGE, value.analogInput2outRange);
					intent.putExtra(Global.ACTUAL_PSU_EXT_TEMP, value.psuExtTempSensor);
					intent.putExtra(Global.ACTUAL_PSU_INT_TEMP, value.psuIntTempSensor);
					intent.putExtra(Global.ACTUAL_PSU_UART_NO_COMM, value.psuUartNoComm);
					intent.putExtra(Global.ACTUAL_PSU_UART_CRC, value.psuUartCrcFailed);
					intent.putExtra(Global.ACTUAL_PSU_CHARGING, value.psuChargingFailed);
					intent.putExtra(Global.ACTUAL_WEAK_GRID, value.psuWeakGrid);
					intent.putExtra(Global.ACTUAL_PSU_OVERTEMP, value.psuOverTempShutDown);
					intent.putExtra(Global.ACTUAL_PSU_PHASE_MISSING, value.psuPhaseMissing);
					intent.putExtra(Global.ACTUAL_MPPT_OVERTEMP, value.mpptOverTemp);
					intent.putExtra(Global.ACTUAL_MPPT_TEMP_ERR, value.mpptTempSensorError);
					intent.putExtra(Global.ACTUAL_INT_COMM_LED_ERR, value.mpptLedCommError);
					intent.putExtra(Global.ACTUAL_MPPT_WRONG_VOLT, value.mpptWrongVoltage);
					intent.putExtra(Global.ACTUAL_MPPT_OVERCURRENT, value.mpptOverCurrent);
					intent.putExtra(Global.ACTUAL_IGBT_OVERTEMP, value.igbtOvertemp);
					intent.putExtra(Global.ACTUAL_IGBT_OVERCURRENT, value.igbtOverCurrent);
					intent.putExtra(Global.ACTUAL_PSU_IRRLIMIT, value.psuIrrlimit);
					intent.putExtra(Global.ACTUAL_BATT_MODE_CONTROL, value.batteryModeControl);
					intent.putExtra(Global.ACTUAL_MIN_SPEED_WAIT, value.minSpeedWaitFlag);
					intent.putExtra(Global.ACTUAL_IRR_OUT_RANGE, value.irradiationOutRange);
					intent.putExtra(Global.ACTUAL_COMMUTATION_LOST, value.commutationLost);
					intent.putExtra(Global.ACTUAL_HIGH_VOLTAGE, value.highVoltage);
					intent.putExtra(Global.ACTUAL_BINARY_OUTPUT, value.binaryOutputActive);
					intent.putExtra(Global.ACTUAL_ATMOSPHERIC_VALUE, value.atmoPressure);
					intent.putExtra(Global.ACTUAL_SHORT_CIRCUIT_MOTORCABLE, value.shortCircuitMotorCable);
					intent.putExtra(Global.ACTUAL_WATER_DETECTION, value.waterDetection);
					intent.putExtra(Global.ACTUAL_DIFFERENTIAL_VALUE, value.differentialValue);
					intent.putExtra(Global.ACTUAL_PSU_PERMANENTLY_OFF, value.psuPermanentlyOff);
					intent.putExtra(Global.ACTUAL_PWM_TEMP, value.pwmTemp);
					intent.putExtra(Global.ACTUAL_PWM_OVERCURRENT_SHUTDOWN, value.pwmOverCurrentShutDown);
					intent.putExtra(Global.ACTUAL_VOLTAGE_MEASUREMENT_MISMATCH, value.voltageMeasurementMismatch);
					intent.putExtra(Global.ACTUAL_MPPT_OVERCURRENT_SHUTDOWN, value.mpptOverCurrentShutDown);
					intent.putExtra(Global.ACTUAL_INTERNAL_POWER_SUPPLY_FAULT, value.intPowerSupplyFault);
					intent.putExtra(Global.ACTUAL_AC_CURRENT_SENSOR_OFFSET_FAULT, value.acCurrentSensorFault);
					intent.putExtra(Global.ACTUAL_RISO_LOW, value.risoLow);
					intent.putExtra(Global.ACTUAL_MOTOR_PHASE_DISCONNECTED, value.motorPhaseDisconnected);
					intent.putExtra(Global.ACTUAL_PWM_BOARD_FAULT, value.pwmBoardFault);
					intent.putExtra(Global.ACTUAL_PWM_COMM_ERROR, value.pwmCommError);
					intent.putExtra(Global.ACTUAL_POWER_STAGE_ERROR, value.powerStageError);
					intent.putExtra(Global.ACTUAL_DC_CURRENT_SENSOR_ERROR, value.dcCurrentSensorError);
					intent.putExtra(Global.ACTUAL_EXT_FAN_ERROR, value.extFanError);
					intent.putExtra(Global.ACTUAL_INT_FAN_ERROR, value.intFanError);
					intent.putExtra(Global.ACTUAL_INPUT1_OUT_RANGE_HINT, value.analogInput1outRangeHint);
					intent.putExtra(Global.ACTUAL_INPUT2_OUT_RANGE_HINT, value.analogInput2outRangeHint);
					intent.putExtra(Global.ACTUAL_DAYS_LEFT, value.leasingTimeLeftInSecond);

					// While programming, no request follows. Otherwise every live-data message is
					// answered with the next request: the flash-data order for protocol 2, or the
					// legacy frame 0xFE 20 0xFE.
					if (programmingActive >= 1) {
						Log.i(TAG, "handleMessage: " + "programmingActive");
					} else {
						if (deviceSettings.getProtocolVersion() == 2) {
							switch (deviceSettings.getDeviceClass()) {
								case Global.PS2_CLASS:
									try {
										protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_PS2_FLASH_DATA);
									} catch (Exception e) {
										Log.e(TAG, "Request for flash data : " + e.getMessage(), e);
									}
									break;
								case Global.PSK2A_CLASS:
									try {
										protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_DM_FLASH_DATA);
									} catch (Exception e) {
										Log.e(TAG, "Request for flash data : " + e.getMessage(), e);
									}
									break;
								default:
									break;
							}
						} else {
							sendHeartBeatByte[0] = (byte) 0xFE;
							sendHeartBeatByte[1] = 20;
							sendHeartBeatByte[2] = (byte) 0xFE;
							try {
								mService.send(sendHeartBeatByte);
								Log.d(TAG, "Heartbeat sent");
							} catch (Exception e) {
								Log.e(TAG, "Exception : " + e.getMessage(), e);
							}
						}
					}
					sendBroadcast(intent);											

					break;
				case ERRORLIST:

					// List-style replies (errors, running time, leasing code) merge their bundle
					// into extras and broadcast the whole working bundle under their own action.
					intent = new Intent();
					intent.setAction(Global.ERROR_LIST);
					extras.putAll((Bundle) msg.obj);
					intent.putExtras(extras);
					sendBroadcast(intent);											
					break;

				case UPDATESIMULATION:
					// This is the end of the demo simulation thread; it shows the same result
					// dialog as a real update.
					showResult();
					break;
				case RUNNING_TIME_MESSAGE:

					intent = new Intent();
					intent.setAction(Global.RUNNING_TIME);
					extras.putAll((Bundle) msg.obj);
					intent.putExtras(extras);
					sendBroadcast(intent);											
					break;
				case LEASING_CODE_RESULT:

					intent = new Intent();
					intent.setAction(Global.LEASING_CODE);
					extras.putAll((Bundle) msg.obj);
					intent.putExtras(extras);
					sendBroadcast(intent);											
					break;
				// Bootloader replies arrive as a single Byte in msg.obj and move programmingActive
				// on. Replies in states 0 and 1, or states above 6, change nothing.
				case PROGRAMMING:
					if (programmingActive >= 1) {
						switch (programmingActive) {
							// State 2 means the device echoed the magic byte. The bar becomes
							// determinate, and step 2 only moves to state 3 to wait for 21.
							case 2:
								if ((Byte) msg.obj == magicByte) {
									progProgress.setIndeterminate(false);
									firmwareUpdateStep2(); 									
								}
								break;
							// In state 3, a 21 starts the transfer: step 3 loads and decrypts the
							// image, sends block 1 and enters state 4.
							case 3:
								if ((Byte) msg.obj == 21) {
									firmwareUpdateStep3();
								}														
								break; 										
							// In state 4, a 6 acknowledges the current block. With more than 128
							// unacknowledged bytes the next block follows; otherwise step 5 sends
							// the end byte. For example, with a 300-byte image, 172 bytes remain
							// after block 1, 44 after block 2, and block 3's acknowledgement
							// triggers step 5.
							case 4:
								if ((Byte) msg.obj == 6) {
									repeatCounter = 0;													
									if (bytesReadTotally > 128) {										
										bytesReadTotally = bytesReadTotally - 128;
										globalDataPointer++;										
										firmwareUpdateStep4(globalDataPointer);										
									}

									else {
										globalDataPointer++;										
										programmingActive = 5;										
										firmwareUpdateStep5();
									}

									try {
										// Progress is max divided by the block count, times
										// pointer+1, all in integer steps; for example, 4096 bytes
										// give 32 blocks and 3000/32 = 93 per block. An image
										// under 128 bytes makes the divisor 0, and the
										// ArithmeticException is logged.
										progProgress.setProgress((progProgress.getMax() / (bytesRead / 128)) * (globalDataPointer + 1));
									} catch (ArithmeticException e) {
										Log.e(TAG, "Cannot devide by zero: " + e.getMessage(), e);
									}													
								} 
								else if ((Byte) msg.obj == 21) {        							

									// A 21 asks for the same block again. The tenth in a row stops
									// programming and shows the failure dialog.
									repeatCounter = repeatCounter + 1;

									if (repeatCounter < 10) {
										firmwareUpdateStep4(globalDataPointer);
									} else { 
										programmingActive = 0;
										showFailure();
									}
								} 
								break;	
							// In state 5, a 6 repeats the end byte and a 21 resends the current
							// block. In state 6, a 6 fills the bar, returns to idle and shows the
							// result.
							case 5:
								if ((Byte) msg.obj == 6) {
									firmwareUpdateStep5();
								}        							
								else if ((Byte) msg.obj == 21) {
									firmwareUpdateStep4(globalDataPointer);
								}
								break;
							case 6:
								if ((Byte) msg.obj == 6) {
									Log.d("debug","final ACK received");
									programmingActive = 0;
									progProgress.setProgress(progProgress.getMax());
									showResult();
								} else if ((Byte) msg.obj == 21) {
									Log.d("debug","final NAK received!!!!!!!!");
								}
								break;	
							default:
								break;
						}
					}
					break;
				// The device is ready to be programmed; FirmwareWaitingTask polls this flag to
				// stop waiting.
				case PUMP_STOP_READY:
					bFirmwareUpdate = true;
					break;
				default:
					break;
			} 
		}
	};

	/**
	 * Starts programming. V2 data-module and PS2 images first send the V2 program order and wait
	 * in FirmwareWaitingTask, which later sends the magic byte six times. Other types send it
	 * here, legacy protocols with 0xFE plus the magic byte first. Then protocol 1 is forced, the
	 * byte goes out six times, and the state becomes 2. With no service, this fails at once.
	 */
	private void firmwareUpdateStep1() {

		if (mService != null) {
			if("DataModuleV2".equalsIgnoreCase(firmwareType)) {
				protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_PROGRAM_DM_V2);
				sendInitByte[0] = magicByte;

				firmwareWaitingTask = new FirmwareWaitingTask();
				firmwareWaitingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if ("PS2".equalsIgnoreCase(firmwareType)) {
				protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_PROGRAM_PS2);
				sendInitByte[0] = magicByte;

				firmwareWaitingTask = new FirmwareWaitingTask();
				firmwareWaitingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				// For protocols 0 and 1, the magic byte goes out once after 0xFE here, then six
				// more times below.
				if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
					sendInitByte[0] = (byte) 0xFE;
					mService.sendBootloader(sendInitByte);

					sendInitByte[0] = magicByte;
					mService.sendBootloader(sendInitByte);

				} else if ("PSK2A".equalsIgnoreCase(firmwareType)){
					protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_PROGRAM_PSK2A);
					sendInitByte[0] = magicByte;
				} else if ("custom".equalsIgnoreCase(extras.getString(Global.CUSTOM_FIRMWARE_PSK2))) {
					protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_PROGRAM_PSK2A);
					sendInitByte[0] = magicByte;
				} else {
					sendInitByte[0] = magicByte;
				}

				// From here on, the branches in this class that test getProtocolVersion take the
				// protocol-1 path, including the heartbeat after live data.
				deviceSettings.setProtocolVersion(1);
				mService.sendBootloader(sendInitByte);
				mService.sendBootloader(sendInitByte);
				mService.sendBootloader(sendInitByte);
				mService.sendBootloader(sendInitByte);
				mService.sendBootloader(sendInitByte);
				mService.sendBootloader(sendInitByte);

				programmingActive = 2;

			}
		} else {
			showFailure();
		}
	}

	/**
	 * The echo has arrived; the next 21 reply moves on to step 3.
	 */
	private void firmwareUpdateStep2() { 		

		programmingActive = 3;
	}

	/**
	 * Loads the image into firmwareByteInput, sends block 1 and enters state 4. Built-in images
	 * are raw resources decrypted by SecurityUtils. A custom file is read unencrypted from
	 * download/ under external storage, named by firmwareType. PSK2A uses a separate image for
	 * controller type 7.
	 */
	private void firmwareUpdateStep3() {
		byte[] decData = null;
		try {
			InputStream is;
			if("DataModule".equalsIgnoreCase(firmwareType) || "DataModuleV2".equalsIgnoreCase(firmwareType) || "PS2".equalsIgnoreCase(firmwareType)) {

				if ("DataModule".equalsIgnoreCase(firmwareType)) {
					is = getResources().openRawResource(R.raw.e_v1_dm_fw);
				} else if ("DataModuleV2".equalsIgnoreCase(firmwareType)) {
					is = getResources().openRawResource(R.raw.e_v2_dm_fw);
				} else if ("PS2".equalsIgnoreCase(firmwareType)) {
					is = getResources().openRawResource(R.raw.e_v2_ps2_fw);
				} else{
					is = getResources().openRawResource(R.raw.e_v1_dm_fw);
				}
				BufferedInputStream bis = new BufferedInputStream(is);
				// A single read call is made, and the count it returns is the image size used for
				// the whole transfer and for the progress scale.
				int read = bis.read(firmwareByteInput);
				byte newData[] = new byte[read];
				System.arraycopy(firmwareByteInput, 0, newData, 0, read);
				try {
					decData = SecurityUtils.firmwareAESDecryption(newData);
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
				// The decrypted bytes overwrite the start of the buffer, copying as many bytes as
				// the encrypted read returned.
				System.arraycopy(decData, 0, firmwareByteInput, 0, read);
				bytesRead = read;
				bytesReadTotally = read;

				bis.close();
				is.close();

			} else if ("custom".equalsIgnoreCase(extras.getString(Global.CUSTOM_FIRMWARE_PSK2))) {
				String host_path = Environment.getExternalStorageDirectory().getPath();
				// The file name comes straight from FILENAME_PROG as the firmware screen returned
				// it.
				File file = new File(host_path + "/download/" + firmwareType);
				FileInputStream fis = new FileInputStream(file);
				bytesRead = fis.read(firmwareByteInput);

				fis.close();

				bytesReadTotally = bytesRead;
			} else if("PSK2".equalsIgnoreCase(firmwareType)) {

				is = getResources().openRawResource(R.raw.e_psk2_fw);
				BufferedInputStream bis = new BufferedInputStream(is);
				int read = bis.read(firmwareByteInput);	
				byte newData[] = new byte[read];
				System.arraycopy(firmwareByteInput, 0, newData, 0, read);
				try {
					decData = SecurityUtils.firmwareAESDecryption(newData);
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
				System.arraycopy(decData, 0, firmwareByteInput, 0, read);
				bytesRead = read;
				bytesReadTotally = read;

				bis.close();
				is.close();			

			} else if("PSK2A".equalsIgnoreCase(firmwareType)) {
				if(7 == deviceSettings.getControllerType()){
					is = getResources().openRawResource(R.raw.e_v2_psk2a_100k_fw);
				} else {
					is = getResources().openRawResource(R.raw.e_v2_psk2a_fw);
				}

				BufferedInputStream bis = new BufferedInputStream(is);
				int read = bis.read(firmwareByteInput);	
				byte newData[] = new byte[read];
				System.arraycopy(firmwareByteInput, 0, newData, 0, read);

				try {
					decData = SecurityUtils.firmwareAESDecryption(newData);
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}

				System.arraycopy(decData, 0, firmwareByteInput, 0, read);
				bytesRead = read;
				bytesReadTotally = read;

				bis.close();
				is.close();			
			} else {

				is = getResources().openRawResource(R.raw.e_psk2_fw);
				BufferedInputStream bis = new BufferedInputStream(is);
				int read = bis.read(firmwareByteInput);	
				byte newData[] = new byte[read];
				System.arraycopy(firmwareByteInput, 0, newData, 0, read);

				try {
					decData = SecurityUtils.firmwareAESDecryption(newData);
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}

				System.arraycopy(decData, 0, firmwareByteInput, 0, read);
				bytesRead = read;
				bytesReadTotally = read;

				bis.close();
				is.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}

		// Blocks are numbered from 1. The state becomes 4 only after step 4 has handed block 1 to
		// the service.
		globalDataPointer = 1;
		firmwareUpdateStep4(globalDataPointer); 		

		programmingActive = 4;
	}

	// Sends one firmware block (128 bytes) twice in one frame: header, block number and its complement, data, checksum
	private void firmwareUpdateStep4(int blockNumber) {
		// Block n takes bytes (n-1)*128 to n*128-1; for example, block 3 sends bytes 256..383 with
		// number byte 3 and complement 252. The checksum adds the data bytes as unsigned values
		// and keeps the low 8 bits. The number byte holds only the low 8 bits of blockNumber,
		// while the data offset uses the full value.
		long checksum = 0;

		sendByte[0] = (byte) 0x01;
		sendByte[1] = (byte) blockNumber;
		sendByte[132] = sendByte[1];
		sendByte[2] = (byte) (255 - sendByte[1]);
		sendByte[133] = sendByte[2];

		for (int j = 0; j < 128; j++) {
			int index = (blockNumber - 1) * 128 + j;
			sendByte[j + 3] = firmwareByteInput[index];
			sendByte[j + 134] = firmwareByteInput[index];
			checksum += firmwareByteInput[index] & 0xFF;
		}

		sendByte[131] = (byte) (checksum % 256);
		sendByte[262] = (byte) (checksum % 256);

		try {
			mService.sendBootloader(sendByte);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}
	}

	/**
	 * Sends the end byte 0x04, returns to idle, fills the bar and shows the result dialog, all
	 * without waiting for a reply.
	 */
	private void firmwareUpdateStep5() {
		sendInitByte[0] = (byte) 0x04;
		mService.sendBootloader(sendInitByte);
		programmingActive = 0;
		progProgress.setProgress(progProgress.getMax());		
		showResult(); 					
	}

	/**
	 * Success dialog: dash_hint3 followed by the bundled changelog for PSK2A or PS2. Its OK
	 * switches back to the dashboard view and then closes through goBack.
	 */
	private void showResult() {
		try {
			String changelog = "";
			String title = getString(R.string.firm_title);

			String message = getString(R.string.dash_hint3) + "\n\n\n";

			if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS) {
				changelog = BaseUtils.getStringFromInputStream(getResources().openRawResource(R.raw.v2_psk2a_changelog));
				message = message + changelog;
			} else if (deviceSettings.getDeviceClass() == Global.PS2_CLASS){
				changelog = BaseUtils.getStringFromInputStream(getResources().openRawResource(R.raw.v2_ps2_changelog));
				message = message + changelog;
			}

			DialogHelper.DialogListener listener = new DialogHelper.DialogListener()  {
				@Override
				public void onClickPositive() {
					progScreen.setVisibility(View.GONE);
					dashboardScreen.setVisibility(View.VISIBLE);
					goBack();
				}
			};

			DialogHelper.showDialog(this, title, message, false, false, listener);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}
	}

	/**
	 * Failure dialog, shown when the service is missing at step 1, after ten consecutive 21
	 * replies, or on a disconnect during programming. OK closes through goBack.
	 */
	private void showFailure() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.firm_title);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				progScreen.setVisibility(View.GONE);
				dashboardScreen.setVisibility(View.VISIBLE);
				goBack();
			}
		});

		builder.setMessage(R.string.dash_hint4);
		AlertDialog alert = builder.create();
		DialogHelper.showDialogWithCheck(this, alert);
	}

	/**
	 * Offers the update once per activity and sets both hint flags. OK opens the firmware screen
	 * through startFirmupdate; cancel only closes the dialog.
	 */
	private void showFirmwareHint() {
		if (!isFirmUpdateHintShow) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			firmwareUpdateHintMarker = true;
			isFirmUpdateHintShow = true;
			builder.setTitle(R.string.firm_title);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					startFirmupdate();
				}
			});
			builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			builder.setMessage(R.string.dash_hint6);
			AlertDialog alert = builder.create();
			DialogHelper.showDialogWithCheck(this, alert);
		}
	}

	// The password dialog is needed for PSK2A/PS2 devices that are neither whitelisted nor used by a super user
	private boolean checkPasswordDialog() {
		// Looks up the pump id stored for this MAC in connectionsV2, with the MAC wrapped in
		// single quotes for the query, and checks it against the whitelist for this device class.
		int deviceId = db.queryDeviceId("connectionsV2", "pumpId", "BTMacAddress", "'" + extras.getString(Global.V2_BT_MAC_ADDRESS) + "'");
		boolean whiteListed = db.queryWhiteListExisting(deviceId, deviceSettings.getDeviceClass());
		boolean superUser = sharedPreferencesHelper.getBoolean(Global.SUPER_USER, false);
		boolean passwordDevice = false;

		if (deviceSettings != null) {
			passwordDevice = deviceSettings.getDeviceClass() == Global.PSK2A_CLASS || deviceSettings.getDeviceClass() == Global.PS2_CLASS;
		} else {
			Log.w(TAG, "checkPasswordDialog: deviceSettings are: null");
		}

		return !whiteListed && !superUser && passwordDevice;
	}

	/**
	 * Leaves the dashboard. It goes offline, which saves the settings, and hands the extras back
	 * as the result with code CONNECT_BT. For pumps with no number it calls editConnection again
	 * with empty values and true.
	 */
	private void goBack() {
		setOnlineStatus(onlineStatus.DISCONNECTED);

		Intent intent = new Intent();
		intent.putExtras(extras);

		if (deviceSettings.getPumpNo() <= 0) {
			db.editConnection(new ContentValues(), extras.getString(Global.V2_BT_MAC_ADDRESS), true);
		}

		setResult(Global.connectionCode.CONNECT_BT.ordinal(), intent);
		finish();
	}

	/**
	 * The back button runs goBack, which already finishes the activity.
	 */
	private OnClickListener backOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			goBack();

			finish();
		} 
	};

	/**
	 * Toggles the link. Online, it disconnects with a toast; offline, it connects, or first asks
	 * to enable Bluetooth as onCreate does.
	 */
	private OnClickListener connectOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (extras.getBoolean(Global.ONLINE_STATUS)) {
				setOnlineStatus(onlineStatus.DISCONNECTED);
				BaseUtils.showToast(Dashboard.this, getString(R.string.dash_hint17), Toast.LENGTH_SHORT);
			} else if (mBluetoothAdapter != null) {
				if (mBluetoothAdapter.isEnabled()) {
					setOnlineStatus(onlineStatus.CONNECTING);
				} else {
					Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBTIntent, Global.connectionCode.ENABLE_BT.ordinal());
				}
			} else {
				Log.e(TAG, "Device does not support Bluetooth");
			}
		} 
	};

	/**
	 * Opens the password configuration only while online. Offline, it greys the button out
	 * instead.
	 */
	private OnClickListener passwordConfigOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (extras.getBoolean(Global.ONLINE_STATUS)) {
				passwordConfig.setEnabled(true);
				passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorLorentzBlue)));
				startPasswordConfigView();
			} else {
				passwordConfig.setEnabled(false);
				passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorButtonDisabled)));
			}

		}
	};

	private OnClickListener newDashOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startNewDash();
		} 
	};

	private OnClickListener actualOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startActual();
		} 
	};

	private OnClickListener dataOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startData();
		} 
	};

	private OnClickListener systemOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startSystem();
		} 
	};

	private OnClickListener controlOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startOperations();
		} 
	};

	private OnClickListener featuresOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startFeatures();
		} 
	};

	private OnClickListener firmupdateOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startFirmupdate();
		} 
	};

	private OnClickListener debugViewOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startDebugView();
		}
	};

	/**
	 * The new dashboard gets the working extras and returns no result.
	 */
	private void startNewDash() {

		final Intent intent = new Intent(this, NewDashboard.class);
		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * The start methods pick the screen by device class (PS2, PSK2A or other) and pass the extras.
	 * Those started for a result come back through onActivityResult by request code.
	 */
	private void startActual() {
		Intent intent;
		switch(deviceSettings.getDeviceClass()) {
			case Global.PS2_CLASS:
				intent = new Intent(this, ActualPS2.class);
				break;
			case Global.PSK2A_CLASS:
				intent = new Intent(this, ActualPSK2A.class);
				break;
			default:
				intent = new Intent(this, Actual.class);
				break;
		}
		intent.putExtras(extras);
		startActivity(intent);
	}

	private void startData() {
		Intent intent = new Intent(this, StoredData.class);
		intent.putExtras(extras);
		// onActivityResult takes no action on VIEW_DATA results.
		startActivityForResult(intent, Global.connectionCode.VIEW_DATA.ordinal());
	}

	private void startSystem() {
		Intent intent;
		switch(deviceSettings.getDeviceClass()) {
			case Global.PS2_CLASS:
				intent = new Intent(this, PumpInstallationSettingsPS2.class);
				break;
			case Global.PSK2A_CLASS:
				intent = new Intent(this, PumpInstallationSettingsPSK2A.class);
				break;
			default:
				intent = new Intent(this, PumpInstallationSettingsPS1.class);
				break;
		}
		intent.putExtras(extras);
		// The installation, operation and feature screens share CHANGE_SETTINGS, so their results
		// go through the same send-settings path.
		startActivityForResult(intent, Global.connectionCode.CHANGE_SETTINGS.ordinal());
	}

	private void startOperations() {
		Intent intent;
		switch(deviceSettings.getDeviceClass()) {
			case Global.PS2_CLASS:
				intent = new Intent(this, PumpOperationsPS2.class);
				break;
			case Global.PSK2A_CLASS:
				intent = new Intent(this, PumpOperationsPSK2A.class);
				break;
			default:
				intent = new Intent(this, PumpOperations.class);
				break;
		}
		intent.putExtras(extras);
		startActivityForResult(intent, Global.connectionCode.CHANGE_SETTINGS.ordinal());
	}

	/**
	 * Feature screens above PS2 1.38 or PSK2A 4.27 use the newer classes; for example, PSK2A 4.3
	 * opens NewPumpFeaturesPSK2A.
	 */
	private void startFeatures() {
		Intent intent;
		switch(deviceSettings.getDeviceClass()) {
			case Global.PS2_CLASS:
				if (Double.valueOf(deviceSettings.getDMSoftwareVersion()) > 1.38) {
					intent = new Intent(this, NewPumpFeaturesPS2.class);
				} else {
					intent = new Intent(this, PumpFeaturesPS2.class);
				}
				break;
			case Global.PSK2A_CLASS:
				if (Double.valueOf(deviceSettings.getDMSoftwareVersion()) > 4.27) {
					intent = new Intent(this, NewPumpFeaturesPSK2A.class);
				} else {
					intent = new Intent(this, PumpFeaturesPSK2A.class);
				}
				break;
			default:
				intent = new Intent(this, PumpFeatures.class);
				break;
		}
		intent.putExtras(extras);
		startActivityForResult(intent, Global.connectionCode.CHANGE_SETTINGS.ordinal());
	}

	/**
	 * While the stored-data download shows a determinate bar, the firmware screen stays closed and
	 * only the hint marker is cleared. The version check in the ACTUAL handler can then run again
	 * when the download reaches 1000.
	 */
	private void startFirmupdate() {
		if (!dataProgress.isIndeterminate() && dataProgress.isShown()) {
			firmwareUpdateHintMarker  = false;
		} else {
			Intent intent = new Intent(this, FirmwareUpdate.class);
			intent.putExtras(extras);
			startActivityForResult(intent, Global.connectionCode.PROGRAMM_FIRMWARE.ordinal());
		}
	}

	private void startDebugView() {
		Intent intent = new Intent(this, DebugView.class);
		intent.putExtras(extras);
		startActivityForResult(intent, Global.connectionCode.DEBUG_VIEW.ordinal());
	}

	private void startPasswordConfigView() {
		Intent intent = new Intent(this, PasswordConfig.class);
		intent.putExtras(extras);
		startActivityForResult(intent, Global.connectionCode.PASSWORD_CONFIG.ordinal());
	}

	/**
	 * Builds and sends the legacy settings frame: 0xFE, command 10, the payload, then 0xFE at the
	 * last index. Data modules from 1.13 get 86 bytes with an extended block from byte 65; older
	 * ones get 66. The profile must exist, because several fields read it.
	 */
	private void sendSettings() {
		byte[] initPump;

		pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

		// Versions are compared as parsed doubles, not as strings.
		if (Double.valueOf(deviceSettings.getDMSoftwareVersion()) >= Double.valueOf("1.13")) {
			initPump = new byte[86];

			if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
				initPump[65] = (byte) 0x01;
			} else {
				initPump[65] = (byte) 0x00;
			}

			// The limit is sent in tens, so 350 becomes 35.
			initPump[66] = (byte) (deviceSettings.getSunswitchLimitValue1() / 10);

			initPump[67] = (byte) 0x00;
			initPump[68] = (byte) 0x00;
			// Eight flags are packed with the most significant bit first: pressure input control
			// is bit 7 and pump off is bit 0. For example, only TDH override and pump off set
			// gives 0b00000011.
			initPump[69] = (byte) ((((((((deviceSettings.isPressureInputControl1Flag() ? 0x01 : 0x00) << 1 | (deviceSettings.isSmartPSUTimerControlFlag() ? 0x01 : 0x00))
					<< 1 | (deviceSettings.isSmartPSUSunControlFlag() ? 0x01 : 0x00))
					<< 1 | (deviceSettings.isSmartPSUPermanentlyOnFlag() ? 0x01 : 0x00))
					<< 1 | (deviceSettings.isPressureWLMFlag() ? 0x01 : 0x00))
					<< 1 | (deviceSettings.isFlowMeterSwapUnitFlag() ? 0x01 : 0x00))
					<< 1 | (deviceSettings.isPressureTDHOverrideFlag() ? 0x01 : 0x00))
					<< 1 | (deviceSettings.isPumpOffFlag() ? 0x01 : 0x00));

			// Pressure values are sent doubled, so 30 becomes 60.
			initPump[70] = (byte) (deviceSettings.getPressureInputControl1Value1() * 2);
			initPump[71] = (byte) (deviceSettings.getPressureInputControl1Value2() * 2);

			initPump[72] = (byte) (deviceSettings.getSunswitchLimitValue2() / 10);

			// Each duration is split into quotient and remainder by 60, so 125 gives 2 and 5.
			initPump[73] = (byte) (deviceSettings.getSmartPSURunningValue() / 60);
			initPump[74] = (byte) (deviceSettings.getSmartPSURunningValue() % 60);
			initPump[75] = (byte) (deviceSettings.getSmartPSUStopValue() / 60);
			initPump[76] = (byte) (deviceSettings.getSmartPSUStopValue() % 60);

			// Five flags fill bits 4..0: battery mode, tank-full delay, pressure switch, sunswitch
			// setting 1 and clock timer. Bits 7..5 are filled later with the pump number's high
			// bits.
			initPump[77] = (byte) (((((deviceSettings.isBatteryModeFlag() ? 0x01 : 0x00) << 1 | (deviceSettings.isTankFullDelayFlag() ? 0x01 : 0x00)) << 1 | (deviceSettings.isPressureSwitchControl1Flag() ? 0x01 : 0x00)) << 1 | (deviceSettings.getSunswitchSettings() == 1 ? 0x01 : 0x00)) << 1 | (deviceSettings.isClockTimerFlag() ? 0x01 : 0x00));

			initPump[78] = (byte) (deviceSettings.getTimerOnValue() / 60);
			initPump[79] = (byte) (deviceSettings.getTimerOnValue() % 60);
			initPump[80] = (byte) (deviceSettings.getTimerOffValue() / 60);
			initPump[81] = (byte) (deviceSettings.getTimerOffValue() % 60);

			initPump[82] = (byte) (deviceSettings.getMotorCharacteristicType());

			// The offset is shifted by 1000 and sent high byte first, so -5 becomes 995, giving 3
			// and 227.
			int tempDmAIO1Offset = (int) (deviceSettings.getDMAnalogInput1Offset() + 1000);

			initPump[83] = (byte) (tempDmAIO1Offset / 256);
			initPump[84] = (byte) (tempDmAIO1Offset % 256);

			initPump[85] = (byte) 0xFE;
		} else {
			// The short frame for older data modules ends right after byte 64.
			initPump = new byte[66];
			initPump[65] = (byte) 0xFE;
		}

		Calendar currentDate = Calendar.getInstance();

		initPump[0] = (byte) 0xFE;
		initPump[1] = (byte) 10;

		// Sample-rate indexes 1..7 map to fixed device codes; any other index sends the same code
		// as index 4.
		switch (deviceSettings.getSampleRateValue()) {
			case 1:
				initPump[6] = (byte) 0x01;
				break;
			case 2:
				initPump[6] = (byte) 10;
				break;
			case 3:
				initPump[6] = (byte) 101;
				break;
			case 4:
				initPump[6] = (byte) 105;
				break;
			case 5:
				initPump[6] = (byte) 110;
				break;
			case 6:
				initPump[6] = (byte) -126;
				break;
			case 7:
				initPump[6] = (byte) -96;
				break;
			default:
				initPump[6] = (byte) 105;
				break;
		}

		initPump[7] = (byte) (deviceSettings.isSpeedLimitFlag() ? 0x01 : 0x00);

		if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
			// PSK2 pumps take the speed limit doubled. Other pumps scale it from the profile's
			// minimum set speed to its maximum onto 0..255; for example, 2000 in a range of
			// 1000..3000 gives 127.
			initPump[8] = (byte) (deviceSettings.getSpeedLimitValue() * 2);
		} else {
			initPump[8] = (byte) (((deviceSettings.getSpeedLimitValue() - pumpDatabase.getMinSetSpeed()) * 255.0) / (pumpDatabase.getMaxSpeed() - pumpDatabase.getMinSetSpeed()));
		}

		initPump[9] = (byte) (deviceSettings.isCountdownTimerFlag() ? 0x01 : 0x00);
		initPump[10] = (byte) (deviceSettings.getTimerOnValue() / 60);
		initPump[11] = (byte) (deviceSettings.getTimerOnValue() % 60);
		initPump[12] = (byte) (deviceSettings.getTimerOffValue() / 60);
		initPump[13] = (byte) (deviceSettings.getTimerOffValue() % 60);

		// With SYNCHRONIZE_TIME set, the phone clock is sent as years since 2000 (at least 11),
		// with month and day both counted from 0; for example, 5 March gives 2 and 4. Without it,
		// these bytes stay 0.
		if (extras.getBoolean(Global.SYNCHRONIZE_TIME)) {
			initPump[16] = (byte) (Math.max(currentDate.get(Calendar.YEAR) - 2000, 11));
			initPump[17] = (byte) ((currentDate.get(Calendar.MONTH) + 1) - 1);
			initPump[18] = (byte) ((currentDate.get(Calendar.DATE)) - 1);
			initPump[19] = (byte) (currentDate.get(Calendar.HOUR_OF_DAY));
			initPump[20] = (byte) (currentDate.get(Calendar.MINUTE));
			initPump[21] = (byte) (currentDate.get(Calendar.SECOND));
		}

		// Bytes 22..51 carry the first 30 characters of the name, each cast to a byte, and are
		// zero-padded when the name is shorter; a five-letter name fills bytes 22..26.
		for (byte i = 22; i <= 51; i++) {
			if (deviceSettings.getPumpName().length() >= (i - 21)) {
				initPump[i] = (byte) deviceSettings.getPumpName().charAt(i - 22);
			} else {
				initPump[i] = (byte) 0x00;
			}
		}

		// Only the low byte of the pump number goes into byte 52. Bits 7, 6 and 5 of byte 77 carry
		// 1024, 512 and 256, but only in the long frame. For example, 1300 sets bit 7 and leaves
		// 276, which sets bit 5 and leaves 20.
		int pumpNoLowByte = deviceSettings.getPumpNo();

		if (pumpNoLowByte > 1023) {
			if (initPump.length > 77) {
				initPump[77] |= 0b10000000;
			}
			pumpNoLowByte = pumpNoLowByte - 1024;
		}

		if (pumpNoLowByte > 511) {
			if (initPump.length > 77) {
				initPump[77] |= 0b01000000;
			}
			pumpNoLowByte = pumpNoLowByte - 512;
		}

		if (pumpNoLowByte > 255) {
			if (initPump.length > 77) {
				initPump[77] |= 0b00100000;
			}
			pumpNoLowByte = pumpNoLowByte - 256;
		}

		initPump[52] = (byte) pumpNoLowByte;

		// TDH and cable length go as hundreds and remainder, so 1234 gives 12 and 34.
		initPump[53] = (byte) ((int) deviceSettings.getTDHValue() / 100);
		initPump[54] = (byte) ((int) deviceSettings.getTDHValue() % 100);
		initPump[55] = (byte) (deviceSettings.getCableLengthValue() / 100);
		initPump[56] = (byte) (deviceSettings.getCableLengthValue() % 100);

		// Cable size 336 is sent as 0xFD; other sizes go as their byte value.
		if (deviceSettings.getCableSizeValue() == 336) {
			initPump[57] = (byte) 0xFD;
		} else {
			initPump[57] = (byte) deviceSettings.getCableSizeValue();
		}

		initPump[58] = (byte) (deviceSettings.isFlowMeterFlag() ? 0x01 : 0x00);
		// The eight-digit range is sent as four decimal pairs, lowest first, so 12345678 gives 78,
		// 56, 34 and 12.
		initPump[59] = Byte.valueOf(sequenceFormat.format(deviceSettings.getFlowMeterRange()).substring(6, 8));
		initPump[60] = Byte.valueOf(sequenceFormat.format(deviceSettings.getFlowMeterRange()).substring(4, 6));
		initPump[61] = Byte.valueOf(sequenceFormat.format(deviceSettings.getFlowMeterRange()).substring(2, 4));
		initPump[62] = Byte.valueOf(sequenceFormat.format(deviceSettings.getFlowMeterRange()).substring(0, 2));

		// Before 1.45, byte 63 is the sensor flag and byte 64 is the range. From 1.45 the range is
		// sent times 10: the high part plus 0x80, plus 0x40 for the sensor flag, in byte 63, and
		// the low byte in byte 64. For example, range 25 with the sensor set gives 192 and 250.
		if (Double.valueOf(deviceSettings.getDMSoftwareVersion()) < 1.45) {
			initPump[63] = (byte) ((deviceSettings.isPressureSensorFlag() ? 0x01 : 0x00));
			initPump[64] = (byte) (deviceSettings.getDMAnalogInput1Range());
		} else {
			int temp_value_1 = (int) ((deviceSettings.getDMAnalogInput1Range() * 10)/256);
			int temp_value_2 = (int) ((deviceSettings.getDMAnalogInput1Range() * 10)%256);
			initPump[63] = (byte) ((temp_value_1 + (0b10000000)) + (deviceSettings.isPressureSensorFlag() ? 0b01000000 : 0x00));
			initPump[64] = (byte) (temp_value_2);
		}

		// Payload bytes equal to 0xFF or 0xFE are replaced by 0xFD
		for (byte r = 1; r <= (initPump.length - 2); r++) {
			// Only bytes 1 to length-2 are checked, so the 0xFE markers at both ends stay in
			// place.
			if (initPump[r] == (byte) 0xFF || initPump[r] == (byte) 0xFE) {
				initPump[r] = (byte) 0xFD;
			}
		}

		mService.send(initPump);
	}

	/**
	 * A non-cancelable notice using dash_hint19 and dash_hint20; OK only closes it.
	 */
	private void showSetSettingsHint() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
		builder.setTitle(R.string.dash_hint19);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		String hint = getString(R.string.dash_hint20);

		builder.setMessage(hint);
		final AlertDialog message = builder.create();
		DialogHelper.showDialogWithCheck(Dashboard.this, message);
	}

	/**
	 * CONNECTING shows the password loading view when needed, then binds the service. DISCONNECTED
	 * resets tiles and buttons, stops the heartbeat, drops the service and saves the settings.
	 * CONNECTED shows spinners and creates the V2 output stream on the bound service. DEMO marks
	 * the session online and unlocks the firmware tile without a link.
	 */
	private void setOnlineStatus(onlineStatus state) {
		switch (state) {
			case CONNECTING:
				if (checkPasswordDialog()) {
					showLoadingScreen();
				}

				connectingFunction();
				break;
			case DISCONNECTED:

				extras.putBoolean(Global.ONLINE_STATUS, false);

				newDashText.setVisibility(View.GONE);
				actualText.setVisibility(View.GONE);
				dataText.setVisibility(View.GONE);
				systemText.setVisibility(View.GONE);
				controlText.setVisibility(View.GONE);
				featuresText.setVisibility(View.GONE);

				newDashHeader.setTextColor(colorLorentzBlue);
				actualHeader.setTextColor(colorLorentzBlue);
				systemHeader.setTextColor(colorLorentzBlue);
				controlHeader.setTextColor(colorLorentzBlue);
				featuresHeader.setTextColor(colorLorentzBlue);
				dataHeader.setTextColor(colorLorentzBlue);

				firmUpdateHeader.setTextColor(colorLorentzGrey);
				firmUpdateLayout.setClickable(false);

				debugViewHeader.setTextColor(colorLorentzGrey);
				debugViewLayout.setClickable(false);

				dataProgress.setVisibility(View.GONE);
				newDashProgress.setVisibility(View.GONE);
				actualDataProgress.setVisibility(View.GONE);
				systemProgress.setVisibility(View.GONE);
				controlProgress.setVisibility(View.GONE);
				featuresProgress.setVisibility(View.GONE);

				connectButton.setText(R.string.button_connect);
				BaseUtils.enableButton(this, connectButton);
				BaseUtils.enableButton(this, backButton);

				passwordConfig.setEnabled(false);
				passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorButtonDisabled)));

				newDashLayout.setClickable(true);
				actualLayout.setClickable(true);
				dataLayout.setClickable(true);
				systemLayout.setClickable(true);
				controlLayout.setClickable(true);
				featuresLayout.setClickable(true);

				sendHeartbeat = false;

				// Unbinds only while bound. It then clears the static reference so getService and
				// the null checks in this class see no service.
				if (mService != null) {
					mService.stop();

					if (mBound) {
						if(mConnection != null){
							unbindService(mConnection);
							mBound = false;
						}
					}

					mService = null;
				}

				// Settings are saved under this MAC. The last editConnection argument is true when
				// the pump has no number yet.
				ContentValues values = getStoredContentValues();
				if (deviceSettings.getPumpNo() <= 0) {
					db.editConnection(values, extras.getString(Global.V2_BT_MAC_ADDRESS), true);
				} else {
					db.editConnection(values, extras.getString(Global.V2_BT_MAC_ADDRESS), false);
				}

				// A drop during programming ends it with the failure dialog.
				if (programmingActive >= 1) {
					showFailure();
				}
				break;
			case CONNECTED:
				extras.putBoolean(Global.ONLINE_STATUS, true);

				newDashProgress.setVisibility(View.VISIBLE);
				actualDataProgress.setVisibility(View.VISIBLE);
				dataProgress.setVisibility(View.VISIBLE);
				systemProgress.setVisibility(View.VISIBLE);
				controlProgress.setVisibility(View.VISIBLE);
				featuresProgress.setVisibility(View.VISIBLE);

				dataProgress.setIndeterminate(true);
				newDashProgress.setIndeterminate(true);
				actualDataProgress.setIndeterminate(true);
				systemProgress.setIndeterminate(true);
				controlProgress.setIndeterminate(true);
				featuresProgress.setIndeterminate(true);

				connectButton.setText(R.string.dash_hint8);
				BaseUtils.enableButton(this, connectButton);
				BaseUtils.enableButton(this, backButton);

				debugViewHeader.setTextColor(colorLorentzBlue);
				debugViewLayout.setClickable(true);

				// This reads mService, so CONNECTED has to come after onServiceConnected. Every
				// protocol-2 send in this class goes through this stream.
				protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, extras);
				break;
			case DEMO:
				extras.putBoolean(Global.ONLINE_STATUS, true);

				dataProgress.setVisibility(View.GONE);
				newDashProgress.setVisibility(View.GONE);
				actualDataProgress.setVisibility(View.GONE);
				systemProgress.setVisibility(View.GONE);
				controlProgress.setVisibility(View.GONE);
				featuresProgress.setVisibility(View.GONE);

				featuresText.setVisibility(View.GONE);
				controlText.setVisibility(View.GONE);
				systemText.setVisibility(View.GONE);
				dataText.setVisibility(View.GONE);
				newDashText.setVisibility(View.GONE);
				actualText.setVisibility(View.GONE);

				dataProgress.setIndeterminate(false);
				newDashProgress.setIndeterminate(false);
				actualDataProgress.setIndeterminate(false);
				systemProgress.setIndeterminate(false);
				controlProgress.setIndeterminate(false);
				featuresProgress.setIndeterminate(false);


				connectButton.setText("");
				BaseUtils.disableButton(this, connectButton);
				BaseUtils.enableButton(this, backButton);

				// Demo types 3 and 4 offer the password screen; types 1 and 2 do not.
				if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 1) {
					passwordConfig.setEnabled(false);
					passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorButtonDisabled)));
				} else if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 2) {
					passwordConfig.setEnabled(false);
					passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorButtonDisabled)));
				} else if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 4) {
					passwordConfig.setEnabled(true);
					passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorLorentzBlue)));
				} else if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 3) {
					passwordConfig.setEnabled(true);
					passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorLorentzBlue)));
				}

				firmUpdateHeader.setTextColor(colorLorentzBlue);
				firmUpdateLayout.setClickable(true);

				break;
			default:
				break;
		}
	}


	/**
	 * Takes a snapshot of DeviceSettings for editConnection, keyed by column-style names. The
	 * earlier flags go in as 1 or 0, while from minSpeedCheck onward the booleans are put as
	 * Boolean values.
	 */
	private ContentValues getStoredContentValues() {
		ContentValues values = new ContentValues();

		values.put("pumpNo", deviceSettings.getPumpNo());
		values.put("pumpName", deviceSettings.getPumpName());
		values.put("pumpId", deviceSettings.getPumpId());
		values.put("deviceClass", deviceSettings.getDeviceClass());
		values.put("BTMacAddress", deviceSettings.getBluetoothMacAddress());
		values.put("protocolGeneration", deviceSettings.getProtocolVersion());

		values.put("TDHValue", deviceSettings.getTDHValue());
		values.put("cableLengthValue", deviceSettings.getCableLengthValue());
		values.put("cableSize", deviceSettings.getCableSizeValue());
		values.put("sunswitchLimitValue1", deviceSettings.getSunswitchLimitValue1());

		values.put("flowMeterFlag", deviceSettings.isFlowMeterFlag() ? 1 : 0);
		values.put("flowMeterRange", deviceSettings.getFlowMeterRange());
		values.put("flowMeterSwapUnitFlag", deviceSettings.isFlowMeterSwapUnitFlag() ? 1 : 0);

		values.put("pressureSensorFlag", deviceSettings.isPressureSensorFlag() ? 1 : 0);
		values.put("pressureSensor2Flag", deviceSettings.isPressureSensor2Flag() ? 1 : 0);
		values.put("DMAnalogInput1Range", deviceSettings.getDMAnalogInput1Range());
		values.put("DMAnalogInput1Offset", deviceSettings.getDMAnalogInput1Offset());
		values.put("DMAnalogInput2Range", deviceSettings.getDMAnalogInput2Range());
		values.put("DMAnalogInput2Offset", deviceSettings.getDMAnalogInput2Offset());

		values.put("pressureTDHOverrideFlag", deviceSettings.isPressureTDHOverrideFlag() ? 1 : 0);
		values.put("pressureTDHOverrideFlag2", deviceSettings.isPressureTDHOverrideFlag2() ? 1 : 0);
		values.put("pressureWLMFlag", deviceSettings.isPressureWLMFlag() ? 1 : 0);
		values.put("pressureWLMFlag2", deviceSettings.isPressureWLMFlag2() ? 1 : 0);
		values.put("pressureInputControlFlag", deviceSettings.isPressureInputControl1Flag() ? 1 : 0);
		values.put("pressureInputControlValue1", deviceSettings.getPressureInputControl1Value1());
		values.put("pressureInputControlValue2", deviceSettings.getPressureInputControl1Value2());
		values.put("pressureSwitchControlFlag", deviceSettings.isPressureSwitchControl1Flag() ? 1 : 0);

		values.put("speedLimitFlag", deviceSettings.isSpeedLimitFlag() ? 1 : 0);
		values.put("speedLimitValue", deviceSettings.getSpeedLimitValue());

		values.put("countdownTimerFlag", deviceSettings.isCountdownTimerFlag() ? 1 : 0);
		values.put("timerOnValue", deviceSettings.getTimerOnValue());
		values.put("timerOffValue", deviceSettings.getTimerOffValue());
		values.put("pumpOffFlag", deviceSettings.isPumpOffFlag() ? 1 : 0);

		values.put("smartPSUPermanentlyOnFlag", deviceSettings.isSmartPSUPermanentlyOnFlag() ? 1 : 0);
		values.put("smartPSUSunControlFlag", deviceSettings.isSmartPSUSunControlFlag() ? 1 : 0);
		values.put("smartPSUTimerControlFlag", deviceSettings.isSmartPSUTimerControlFlag() ? 1 : 0);
		values.put("sunswitchLimitValue2", deviceSettings.getSunswitchLimitValue2());
		values.put("smartPSURunningValue", deviceSettings.getSmartPSURunningValue());
		values.put("smartPSUStopValue", deviceSettings.getSmartPSUStopValue());
		values.put("smartPSUSpeedLimitFlag", deviceSettings.isPSUSpeedControlFlag() ? 1 : 0);
		values.put("smartPSUSpeedLimitValue", deviceSettings.getPSUSpeedControlValue());
		values.put("smartPSUSmartStartFlag", deviceSettings.isPSUSmartStartControlFlag() ? 1 : 0);
		values.put("smartPSUSmartStartValue", deviceSettings.getPSUSmartStartValue());

		values.put("clockTimerFlag", deviceSettings.isClockTimerFlag() ? 1 : 0);

		values.put("sunswitchSettings", deviceSettings.getSunswitchSettings());
		values.put("sampleRate", deviceSettings.getSampleRateValue());
		values.put("DMSoftwareVersion", deviceSettings.getDMSoftwareVersion());
		values.put("pumpSoftwareVersion", deviceSettings.getPumpSoftwareVersion());

		values.put("motorCharacteristicType", deviceSettings.getMotorCharacteristicType());
		values.put("controllerType", deviceSettings.getControllerType());
		values.put("constantSetting", deviceSettings.getConstantValueSetting());
		values.put("setPointValue", deviceSettings.getConstantSetPointValue());
		values.put("stopValue", deviceSettings.getConstantMinStopValue());

		values.put("pidKpValue", deviceSettings.getPidKpValue());
		values.put("pidKiValue", deviceSettings.getPidKiValue());

		values.put("amountSetting", deviceSettings.getAmountControlSetting());
		values.put("amountValue", deviceSettings.getAmountValue());

		values.put("minSpeedCheck", deviceSettings.isMinSpeedCheckFlag());
		values.put("currentLimit", deviceSettings.isCurrentLimitFlag());
		values.put("batteryModeFlag", deviceSettings.isBatteryModeFlag());
		values.put("tankFullDelayFlag", deviceSettings.isTankFullDelayFlag());
		values.put("batteryModeHighRun", deviceSettings.isBatteryModeHighRunFlag());
		values.put("stopFalseFlowPrevention", deviceSettings.isStopFalseFlowPreventionFlag());
		values.put("creditMode", deviceSettings.isCreditModeFlag());
		values.put("currentLimitValue", deviceSettings.getCurrentLimitValue());
		values.put("minSpeedValue", deviceSettings.getMinSpeedValue());
		values.put("minSpeedWaitingTime", deviceSettings.getMinSpeedWaitingTime());
		values.put("powerLimit", deviceSettings.isPowerLimitFlag());
		values.put("powerLimitValue", deviceSettings.getPowerLimitValue());
		values.put("pressureControlSource", deviceSettings.getPressureControl1Source());
		values.put("constantValueSource", deviceSettings.getConstantValueSource());
		values.put("dailyAmountSource", deviceSettings.getDailyAmountSource());
		values.put("creditModeSource", deviceSettings.getCreditModeSource());
		values.put("binaryOutputSettings", deviceSettings.getBinaryOutputSettings());
		values.put("amountResetTime", deviceSettings.getAmountResetTime());
		values.put("sunsensorModifierValue", deviceSettings.getSunSensorModifierValue());
		values.put("sunsensorSerialNo", deviceSettings.getSunSensorSerialId());
		values.put("atmosphericPossible", deviceSettings.isAtmosphericPossibleFlag());
		values.put("atmosphericInput1", deviceSettings.isAtmosphericInput1Flag());
		values.put("atmosphericInput2", deviceSettings.isAtmosphericInput2Flag());
		values.put("DMAnalogInput1Factor", deviceSettings.getDMAnalogInput1Factor());
		values.put("DMAnalogInput2Factor", deviceSettings.getDMAnalogInput2Factor());

		values.put("pressureControlDelay", deviceSettings.getPressureControl1Delay());
		values.put("constantMaxStopValue", deviceSettings.getConstantMaxStopValue());
		values.put("constantMinAcceptTime", deviceSettings.getConstantMinAcceptTime());
		values.put("constantMaxAcceptTime", deviceSettings.getConstantMaxAcceptTime());
		values.put("constantEvoSettings", deviceSettings.getConstantEvoSettings());
		values.put("constantMinRestartSettings", deviceSettings.getConstantMinRestartSettings());
		values.put("constantMaxRestartSettings", deviceSettings.getConstantMaxRestartSettings());
		values.put("constantMinRestartValue", deviceSettings.getConstantMinRestartValue());
		values.put("constantMaxRestartValue", deviceSettings.getConstantMaxRestartValue());
		values.put("pressureInputControl2Flag", deviceSettings.isPressureInputControl2Flag());
		values.put("pressureSwitchControl2Flag", deviceSettings.isPressureSwitchControl2Flag());
		values.put("pressureInputControl2Value1", deviceSettings.getPressureInputControl2Value1());
		values.put("pressureInputControl2Value2", deviceSettings.getPressureInputControl2Value2());
		values.put("pressureControl2Delay", deviceSettings.getPressureControl2Delay());
		values.put("activateUartFlag", deviceSettings.isActivateUartFlag());
		values.put("speedPoti1Flag", deviceSettings.isSpeedPoti1Flag());
		values.put("speedPoti2Flag", deviceSettings.isSpeedPoti2Flag());
		values.put("surfacePumpFlag", deviceSettings.isSurfacePumpFlag());
		values.put("leasingModeEnabled", deviceSettings.isLeasingModeEnabled() ? 1 : 0);
		values.put("leasingModeValue", deviceSettings.getLeasingModeValue());

		return values;
	}

	/**
	 * Static so that other classes can reach the bound service through getService.
	 * onServiceConnected sets it and DISCONNECTED clears it.
	 */
	private static Bluetooth mService;

	public static Bluetooth getService(){
		return mService;
	}

	/**
	 * Copies the four stored timestamps for this MAC into extras. It then binds the service with
	 * auto-create and locks the tiles behind the waiting text until data arrives.
	 */
	private void connectingFunction() {

		Intent intent = new Intent(this, Bluetooth.class);

		// Each timestamp query matches the MAC wrapped in single quotes, as checkPasswordDialog
		// does.
		extras.putInt(Global.TIME_STAMP_0, db.queryNumber("connectionsV2", "timestamp_0", new String[]{"BTMacAddress"}, new String[]{"'" + extras.getString(Global.V2_BT_MAC_ADDRESS) + "'"}));
		extras.putInt(Global.TIME_STAMP_1, db.queryNumber("connectionsV2", "timestamp_1", new String[]{"BTMacAddress"}, new String[]{"'" + extras.getString(Global.V2_BT_MAC_ADDRESS) + "'"}));
		extras.putInt(Global.TIME_STAMP_2, db.queryNumber("connectionsV2", "timestamp_2", new String[]{"BTMacAddress"}, new String[]{"'" + extras.getString(Global.V2_BT_MAC_ADDRESS) + "'"}));
		extras.putInt(Global.TIME_STAMP_3, db.queryNumber("connectionsV2", "timestamp_3", new String[]{"BTMacAddress"}, new String[]{"'" + extras.getString(Global.V2_BT_MAC_ADDRESS) + "'"}));

		Log.d("TIME_STAMP_0", ":  " + extras.getInt(Global.TIME_STAMP_0));
		Log.d("TIME_STAMP_1", ":  " + extras.getInt(Global.TIME_STAMP_1));
		Log.d("TIME_STAMP_2", ":  " + extras.getInt(Global.TIME_STAMP_2));
		Log.d("TIME_STAMP_3", ":  " + extras.getInt(Global.TIME_STAMP_3));

		// ONLINE_STATUS is removed before the extras go to the service; CONNECTED sets it again.
		extras.remove(Global.ONLINE_STATUS);
		intent.putExtras(extras);

		intent.putExtra(Global.V2_BT_MAC_ADDRESS, extras.getString(Global.V2_BT_MAC_ADDRESS));

		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		newDashText.setText(R.string.dash_hint7);
		actualText.setText(R.string.dash_hint7);
		dataText.setText(R.string.dash_hint7);
		systemText.setText(R.string.dash_hint7);
		controlText.setText(R.string.dash_hint7);
		featuresText.setText(R.string.dash_hint7);

		newDashText.setVisibility(View.VISIBLE);
		actualText.setVisibility(View.VISIBLE);
		dataText.setVisibility(View.VISIBLE);
		systemText.setVisibility(View.VISIBLE);
		controlText.setVisibility(View.VISIBLE);
		featuresText.setVisibility(View.VISIBLE);

		newDashLayout.setClickable(false);
		actualLayout.setClickable(false);
		dataLayout.setClickable(false);
		systemLayout.setClickable(false);
		controlLayout.setClickable(false);
		featuresLayout.setClickable(false);

		dataHeader.setTextColor(colorLorentzGrey);

		firmUpdateHeader.setTextColor(colorLorentzGrey);
		firmUpdateLayout.setClickable(false);

		debugViewHeader.setTextColor(colorLorentzGrey);
		debugViewLayout.setClickable(false);

		newDashHeader.setTextColor(colorLorentzGrey);
		actualHeader.setTextColor(colorLorentzGrey);
		systemHeader.setTextColor(colorLorentzGrey);
		controlHeader.setTextColor(colorLorentzGrey);
		featuresHeader.setTextColor(colorLorentzGrey);
	}

	/**
	 * When bound, the binder yields the service instance, which straight away gets the handler and
	 * the device to connect to.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder iBinder) {

			Bluetooth.LocalBinder binder = (Bluetooth.LocalBinder) iBinder;
			mService = binder.getService();
			mBound = true;


			connectDevice();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the bound flag is cleared here; mService keeps its reference until
			// DISCONNECTED.
			mBound = false;
		}
	};

	/**
	 * Resolves the MAC from extras to a device, registers mHandler for the service's reports and
	 * starts connecting. The outcome comes back as CONNECTION messages.
	 */
	private void connectDevice() {

		String check = extras.getString(Global.V2_BT_MAC_ADDRESS);


		if (mBluetoothAdapter != null) {
			BluetoothDevice mBTDevice = mBluetoothAdapter.getRemoteDevice(check);
			mService.initialize(mHandler);
			mService.connect(mBTDevice);
		} else {
			Log.e(TAG, "bluetooth adapter is null mBluetoothAdapter >> "+ mBluetoothAdapter);
		}
	}

	/**
	 * Back with no programming running leaves at once. During programming, a confirmation stops
	 * the service before leaving, and cancel lets programming continue.
	 */
	@Override
	public void onBackPressed () {
		if (programmingActive == 0) {
			goBack();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.firm_title);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					progScreen.setVisibility(View.GONE);
					dashboardScreen.setVisibility(View.VISIBLE);
					try {
						mService.stopSelf();
					} catch (Exception e) {
						Log.e(TAG, "Exception: " + e.getMessage(), e);
					}
					goBack();
				}
			});

			builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			builder.setMessage(R.string.dash_hint18);
			final AlertDialog message = builder.create();
			DialogHelper.showDialogWithCheck(this, message);
		}
	}

	/**
	 * A credential dialog prefilled from preferences. OK stores the name and password, shows the
	 * loading view, stops heartbeats and requests password info. Cancel goes offline and leaves.
	 */
	private void showPasswordDialog() {
		isPasswordDialogShow = true;

		EditText editText = new EditText(Dashboard.this);

		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);

		LayoutInflater inflater = LayoutInflater.from(this);

		View customLayout = inflater.inflate(R.layout.password_layout, null, false);

		username_text = (EditText) customLayout.findViewById(R.id.username_text);
		username_text.setText(sharedPreferencesHelper.getString(Global.SETTINGS_PUMP_USERNAME, ""));
		username_text.setSelection(username_text.getText().length());
		password = (EditText) customLayout.findViewById(R.id.password_text);
		password.setText(sharedPreferencesHelper.getString(Global.SETTINGS_PUMP_PW, ""));
		password.setSelection(password.getText().length());

		builder.setView(customLayout)
				.setTitle(getString(R.string.password_hint10))
				.setMessage(getString(R.string.password_hint11))
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						sharedPreferencesHelper.putString(Global.SETTINGS_PUMP_USERNAME, username_text.getText().toString());

						// Only the exact, case-sensitive names Admin and User select those groups;
						// any other name stores GUEST.
						if (username_text.getText().toString().equals("Admin")) {
							sharedPreferencesHelper.putInt(Global.SETTINGS_PUMP_PW_TYPE, Global.password_group.ADMIN.ordinal());
						} else {
							if (username_text.getText().toString().equals("User")) {
								sharedPreferencesHelper.putInt(Global.SETTINGS_PUMP_PW_TYPE, Global.password_group.USER.ordinal());
							} else {
								if (username_text.getText().toString().equals("Guest")) {
									sharedPreferencesHelper.putInt(Global.SETTINGS_PUMP_PW_TYPE, Global.password_group.GUEST.ordinal());
								} else {
									sharedPreferencesHelper.putInt(Global.SETTINGS_PUMP_PW_TYPE, Global.password_group.GUEST.ordinal());
								}
							}
						}

						sharedPreferencesHelper.putString(Global.SETTINGS_PUMP_PW, password.getText().toString());

						showLoadingScreen();

						sendHeartbeat = false;
						requestPWInformation();
					}
				})
				.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						setOnlineStatus(onlineStatus.DISCONNECTED);
						goBack();
					}
				});
		AlertDialog passworddialog = builder.create();
		passworddialog.show();
	}

	/**
	 * Sends the stored password group ordinal as a one-byte request, only for PSK2A and PS2. A
	 * send failure is logged.
	 */
	private void requestPWInformation() {
		Log.i(TAG, "Request for password message is sent");
		try {
			switch (deviceSettings.getDeviceClass()) {
				case Global.PSK2A_CLASS:
				case Global.PS2_CLASS:
					byte[] passwordType = new byte[1];

					passwordType[0] = (byte) sharedPreferencesHelper.getInt(Global.SETTINGS_PUMP_PW_TYPE, Global.password_group.GUEST.ordinal());

					protocolOutputStreamV2.sendLongMessageBluetooth(Global.MSG_REQUEST_SEND_PW_INFO, passwordType);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}
	}

	/**
	 * Hides the dashboard behind the password-check view and its spinner.
	 */
	private void showLoadingScreen() {
		dashboardScreen.setVisibility(View.GONE);
		checkPwdLinearLayout.setVisibility(View.VISIBLE);
		pwdProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the device session alive while a dialog waits, sending MSG_ORDER_RESET_HEARTBEAT every
	 * 4 seconds until sendHeartbeat turns false.
	 */
	@SuppressLint("StaticFieldLeak")
	private class SendHeartbeatTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The flag is set on the UI thread before the loop starts, so a clear issued
			// afterwards stops the loop at its next check.
			sendHeartbeat = true;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			while (sendHeartbeat) {
				try {
					Log.i(TAG, "Send Pump Heartbeat");
					protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_RESET_HEARTBEAT);

					Thread.sleep(4000);
				} catch (Exception e) {
					Log.e(TAG, "Send Heartbeat Exception: " + e.getMessage(), e);
				}
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
		}
	}

	/**
	 * Waits up to 50 × 100 ms, about 5 s, after connecting. It returns cancel once settings have
	 * arrived, a hint has shown, the link is offline or the password dialog is up; otherwise it
	 * returns proceed.
	 */
	@SuppressLint("StaticFieldLeak")
	private class CheckFirmwareTask extends AsyncTask<Void, Void, String > {

		private int i = 50;

		@Override
		protected String doInBackground(Void... voids) {
			while (i > 0) {
				if (!hasFirmware && !isFirmUpdateHintShow && extras.getBoolean(Global.ONLINE_STATUS) && !isPasswordDialogShow) {
					try {
						i--;
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Log.e(TAG, "Exception: " + e.getMessage(), e);
					}
				} else {
					return "cancel";
				}
			}
			return "proceed";
		}

		@Override
		protected void onPostExecute(String string) {
			// No settings arrived in time. PS2 and PSK2A go to the firmware screen flagged
			// NO_PROPER_FIRMWARE. Other classes do so only for the five listed roles; everyone
			// else gets a dialog that leaves.
			if (string.equals("proceed")) {
				if (deviceSettings.getDeviceClass() == Global.PS2_CLASS || deviceSettings.getDeviceClass() == Global.PSK2A_CLASS) {
					extras.putBoolean(Global.NO_PROPER_FIRMWARE, true);
					startFirmupdate();
				} else {
					if (!(sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.PARTNERTECH.ordinal()) && !(sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.LORENTZTECH.ordinal())
							&& !(sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.PARTNERNORMAL.ordinal()) && !(sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.LORENTZNORMAL.ordinal())
							&& !(sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.CUSTOMERTECH.ordinal())) {

						AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
						builder.setTitle(R.string.firm_title);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								goBack();
							}
						});
						builder.setMessage(getString(R.string.dash_hint22));
						AlertDialog alert = builder.create();
						DialogHelper.showDialogWithCheck(Dashboard.this, alert);
					} else {
						extras.putBoolean(Global.NO_PROPER_FIRMWARE, true);
						startFirmupdate();
					}
				}
			} else {
				// An early stop clears NO_PROPER_FIRMWARE.
				extras.putBoolean(Global.NO_PROPER_FIRMWARE, false);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Waits for PUMP_STOP_READY for up to 300 × 50 ms, about 15 s, then enters bootloader state 2
	 * by sending the magic byte six times under protocol 1.
	 */
	@SuppressLint("StaticFieldLeak")
	private class FirmwareWaitingTask extends AsyncTask<Void, Void, String> {

		private int i = 300;

		@Override
		protected String doInBackground(Void... voids) {
			while (!bFirmwareUpdate) {
				if (i > 0) {
					i--;
					try {
						Thread.sleep(10*5);

						// A lost service cancels the task and resets programming. A cancelled
						// AsyncTask gets onCancelled instead of onPostExecute, so no bytes are
						// sent.
						if (mService == null) {
							firmwareWaitingTask.cancel(true);
							programmingActive = 0;
							break;
						}
					} catch (Exception e) {
						Log.e(TAG, "Exception: " + e.getMessage(), e);
					}
				} else {
					break;
				}
			}
			// Reaching PUMP_STOP_READY and running out of time both return success, so
			// onPostExecute continues with the init bytes either way.
			return "success";
		}

		@Override
		protected void onPostExecute(String string) {
			if (string.equals("success")) {
				// Checks the service again, since it may have been released during the wait.
				if (mService != null) {
					deviceSettings.setProtocolVersion(1);

					mService.sendBootloader(sendInitByte);
					mService.sendBootloader(sendInitByte);
					mService.sendBootloader(sendInitByte);
					mService.sendBootloader(sendInitByte);
					mService.sendBootloader(sendInitByte);
					mService.sendBootloader(sendInitByte);

					programmingActive = 2;
				} else {
					programmingActive = 0;
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
