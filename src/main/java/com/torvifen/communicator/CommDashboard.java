/*
 * Shows the dashboard for one communicator reached over Bluetooth, and drives its connection,
 * command requests, settings upload and firmware programming. Connection state passes through
 * setOnlineStatus. CONNECTING binds the Bluetooth service, mConnection then connects the device
 * with mHandler, and the handler's CONNECTED status moves the screen to CONNECTED, which starts
 * the heartbeat and enableDashboard tasks. The extras Bundle is the shared state: it carries the
 * online flag, MAC address and settings, is handed to each child activity, is refreshed from their
 * results and is returned by goBack. Each outgoing command chooses a raw frame or a
 * ProtocolOutputStreamV2 message from deviceSettings' protocol version. Firmware is sent by an
 * AsyncTask that waits, after each block, for an ACK flag that the handler sets.
 */
package com.torvifen.communicator;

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
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.activities.Bluetooth;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;
import com.splunk.mint.Mint;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommDashboard extends AppCompatActivity {

    private final static String TAG = CommDashboard.class.getSimpleName();
    private TextView actualHeader, commandsHeader, firmUpdateHeader, routinesHeader, debugHeader, commandsText;
    private BluetoothAdapter mBluetoothAdapter = null;
    private Button connectButton, backButton;
    private LinearLayout firmUpdateLayout, actualLayout, commandsLayout, routinesLayout, debugLayout, dashboardScreen, progScreen;
    private ProgressBar progProgress, commandsProgress;
    private SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Protocol version values compared with deviceSettings. Every branch in this class treats 0
     * the same as FIRST_GENERATION, so any other value, SECOND_GENERATION included, selects the
     * ProtocolOutputStreamV2 path.
     */
    private static final int FIRST_GENERATION = 1, SECOND_GENERATION = 2;

    // Activity variables
    private int programming_active = 0, colorLorentzBlue, colorLorentzGrey;
    /**
     * Extras of the launching intent. This single Bundle is read and written by nearly every
     * method here, passed to each child activity, merged with their results and returned to the
     * parent by goBack.
     */
    private Bundle extras;
    private Database db = null;
    /**
     * Created on each transition to CONNECTED. All second-generation sends go through it, so they
     * depend on that transition having run first.
     */
    private ProtocolOutputStreamV2 protocolOutputStreamV2;


    /**
     * Shared singleton whose protocol version decides which frame format every send uses.
     * DISCONNECTED and the handler reset it to FIRST_GENERATION.
     */
    private DeviceSettings deviceSettings;

    // Bluetooth connection service
    private static Bluetooth mService = null;
    /**
     * True from onServiceConnected until DISCONNECTED unbinds or onServiceDisconnected fires. It
     * guards the unbindService call.
     */
    boolean mBound = false;

    // File to program
    int totalBytes;
    /**
     * Number of 256-byte blocks, computed by startProgram from the decrypted firmware length,
     * rounding up.
     */
    int totalBlocks;
    /**
     * Frame reused for every firmware block. The first-generation layout fills all 262 bytes: 5
     * header bytes, 256 data bytes and 1 checksum. The second-generation layout writes indexes 0
     * to 259: 3 header bytes, 256 data bytes and the checksum.
     */
    byte[] sendBlockByte = new byte[262];
    /**
     * Step counter advanced by the demo simulation's background loop and published as its
     * progress.
     */
    int progressbarPosition = 0;

    private simulateProgram simulateProgramTask;
    private startProgram startProgramTask;
    /**
     * Set by mHandler on COMM_ACK on the main thread and polled by startProgram's background
     * thread, hence volatile. The task clears it after each wait, so every block needs its own
     * acknowledgement.
     */
    private volatile boolean isACK = false;
    /**
     * sendHeartbeat keeps the heartbeat loop running until DISCONNECTED clears it. waitingFeedback
     * is cleared by enableDashboard's background work before onPostExecute unlocks the rows.
     */
    private boolean sendHeartbeat = true, waitingFeedback = true;

    /**
     * Activity Life Cycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.comm_dashboard);
        // Blue marks a row as usable and grey marks it as unavailable; setOnlineStatus and
        // enableDashboard switch the headers between the two.
        colorLorentzBlue = Color.parseColor("#0087CD");
        colorLorentzGrey = Color.parseColor("#808080");

        // FILENAME_PROG and CONNECT_TO_PUMP are overwritten on every launch, so values passed in
        // by the caller are not kept in this session's extras.
        extras = getIntent().getExtras();
        if (extras != null) {
            extras.putString(Global.FILENAME_PROG, "");
            extras.putBoolean(Global.CONNECT_TO_PUMP, false);
        }

        db = Global.getDb(getApplicationContext());
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        deviceSettings = DeviceSettings.getInstance();

        TextView headerTv = (TextView) findViewById(R.id.title_tv);

        progScreen = (LinearLayout) findViewById(R.id.comm_prog_layout);
        dashboardScreen = (LinearLayout) findViewById(R.id.comm_dashboard_layout);
        progProgress = (ProgressBar) findViewById(R.id.comm_prog_progress);
        actualLayout = (LinearLayout) findViewById(R.id.comm_dashboard_actual_layout);
        actualHeader = (TextView) findViewById(R.id.comm_dashboard_actual_header);
        commandsLayout = (LinearLayout) findViewById(R.id.comm_dashboard_settings_layout);
        commandsText = (TextView) findViewById(R.id.comm_dashboard_settings_text);
        commandsHeader = (TextView) findViewById(R.id.comm_dashboard_settings_header);
        commandsProgress = (ProgressBar) findViewById(R.id.comm_settings_progress);
        firmUpdateLayout = (LinearLayout) findViewById(R.id.comm_dashboard_firmupdate_layout);
        firmUpdateHeader = (TextView) findViewById(R.id.comm_dashboard_firmupdate_header);
        routinesLayout = (LinearLayout) findViewById(R.id.comm_dashboard_operations_layout);
        routinesHeader = (TextView) findViewById(R.id.comm_dashboard_operations_header);
        debugLayout = (LinearLayout) findViewById(R.id.comm_dashboard_debug_layout);
        debugHeader = (TextView) findViewById(R.id.comm_dashboard_debug_header);

        // The bar starts determinate at 0 out of 3000. Both programming tasks reset the maximum to
        // 100 before they publish progress.
        progProgress.setIndeterminate(false);
        progProgress.setMax(3000);
        progProgress.setProgress(0);

        // Below API 21 the progress drawable is tinted white through a DrawableCompat wrap and
        // unwrap. From API 21 a white SRC_IN colour filter gives the same look.
        if (Build.VERSION.SDK_INT < 21) {
            Drawable wrapDrawable = DrawableCompat.wrap(progProgress.getProgressDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(CommDashboard.this, android.R.color.white));
            progProgress.setProgressDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            progProgress.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        actualLayout.setOnClickListener(actualOnClickListener);
        commandsLayout.setOnClickListener(commandsOnClickListener);
        firmUpdateLayout.setOnClickListener(firmupdateOnClickListener);
        routinesLayout.setOnClickListener(routinesOnClickListener);
        debugLayout.setOnClickListener(debugOnClickListener);

        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(CommDashboard.this, backButton);

        connectButton = (Button) findViewById(R.id.connect_button);
        connectButton.setOnClickListener(connectOnClickListener);
        BaseUtils.enableButton(CommDashboard.this, connectButton);

        LinearLayout operationsLay = (LinearLayout) findViewById(R.id.role_comm_dash_operations_view);
        LinearLayout updateLay = (LinearLayout) findViewById(R.id.role_comm_dash_update_view);
        LinearLayout debugLay = (LinearLayout) findViewById(R.id.role_comm_dash_debug_view);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Chooses the start state. Demo flag 1 shows DEMO. An online request with Bluetooth off
        // asks the user to enable it, and onActivityResult's ENABLE_BT branch then connects. With
        // Bluetooth on it connects at once. Without an adapter only a log line is written, so the
        // rows keep their layout defaults. Any other launch opens disconnected.
        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 1) {
            setOnlineStatus(onlineStatus.DEMO);
        } else {
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                if (mBluetoothAdapter != null) {
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, Global.connectionCode.ENABLE_BT.ordinal());
                    } else {
                        setOnlineStatus(onlineStatus.CONNECTING);
                    }
                } else {
                    Log.e(TAG, "Device does not support Bluetooth");
                }
            } else {
                setOnlineStatus(onlineStatus.DISCONNECTED);
            }
        }

        headerTv.setText(extras.getString(Global.COMM_NAME));

        // The role defaults to 5 when none is stored. Role 5, and any value outside 1 to 6, hides
        // the operations, update and debug rows.
        int role = sharedPreferencesHelper.getInt(Global.USER_ROLE, 5);

        // set the buttons according the permissions of each role
        switch (role) {
            // Roles 1, 4 and 6 show operations and update, role 2 also shows debug, and role 3
            // shows only update.
            case 1:
                operationsLay.setVisibility(View.VISIBLE);
                updateLay.setVisibility(View.VISIBLE);
                debugLay.setVisibility(View.GONE);
                break;
            case 2:
                operationsLay.setVisibility(View.VISIBLE);
                updateLay.setVisibility(View.VISIBLE);
                debugLay.setVisibility(View.VISIBLE);
                break;
            case 3:
                operationsLay.setVisibility(View.GONE);
                updateLay.setVisibility(View.VISIBLE);
                debugLay.setVisibility(View.GONE);
                break;
            case 4:
                operationsLay.setVisibility(View.VISIBLE);
                updateLay.setVisibility(View.VISIBLE);
                debugLay.setVisibility(View.GONE);
                break;
            case 5:
                operationsLay.setVisibility(View.GONE);
                updateLay.setVisibility(View.GONE);
                debugLay.setVisibility(View.GONE);
                break;
            case 6:
                operationsLay.setVisibility(View.VISIBLE);
                updateLay.setVisibility(View.VISIBLE);
                debugLay.setVisibility(View.GONE);
                break;
            default:
                operationsLay.setVisibility(View.GONE);
                updateLay.setVisibility(View.GONE);
                debugLay.setVisibility(View.GONE);
                break;
        }
        // This runs after the switch, so the debug row ends up hidden for every role, role 2
        // included.
        debugLay.setVisibility(View.GONE);
    }

    /**
     * Actions Performed on Destroy Activity
     */

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the programming task, and its onCancelled shows the failure
        // dialog. DISCONNECTED then stops the heartbeat, closes the link and records the
        // disconnection in the database.
        super.onDestroy();
        if (startProgramTask != null) {
            startProgramTask.cancel(true);
        }
        setOnlineStatus(onlineStatus.DISCONNECTED);
    }

    /**
     * Set Online Status of Commnunicator (Bluetooth Connection Status)
     */

    private enum onlineStatus {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        DEMO
    }

    /**
     * Applies one connection state to the link and to the dashboard rows. It is entered from
     * onCreate, the handler, the connect button, onActivityResult, goBack and onDestroy, so
     * DISCONNECTED can run twice in a row and must cope with mService already being null.
     */
    private void setOnlineStatus(onlineStatus status) {
        /*
        Update UI based on Bluetooth Connection Status:
        - Connecting
        - Connected
        - Disconnected
        - Demo
        */
        int actualTemperature = db.queryCommunicatorStoredData(extras.getString(Global.V2_BT_MAC_ADDRESS)).getInt(Global.COMM_ACTUAL_DEVICE_TEMPERATURE);
        // The stored temperature is looked up by this communicator's MAC address for every state,
        // but only DISCONNECTED uses it.
        switch (status) {
            case CONNECTING:
                // The ONLINE_STATUS key is removed before the extras are copied, so the service
                // gets them without the online flag. BIND_AUTO_CREATE creates the service if
                // needed, and onServiceConnected then calls connectDevice.
                Intent intent = new Intent(CommDashboard.this, Bluetooth.class);
                extras.remove(Global.ONLINE_STATUS);
                intent.putExtras(extras);
                intent.putExtra(Global.V2_BT_MAC_ADDRESS, extras.getString(Global.V2_BT_MAC_ADDRESS));
                this.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                // While the attempt is pending every row is greyed and not clickable. Only
                // enableDashboard, after CONNECTED, or DISCONNECTED changes them again.
                commandsText.setText(R.string.dash_hint7);
                commandsText.setVisibility(View.VISIBLE);
                commandsLayout.setClickable(false);
                firmUpdateHeader.setTextColor(colorLorentzGrey);
                firmUpdateLayout.setClickable(false);
                routinesHeader.setTextColor(colorLorentzGrey);
                routinesLayout.setClickable(false);
                commandsHeader.setTextColor(colorLorentzGrey);
                debugHeader.setTextColor(colorLorentzGrey);
                debugLayout.setClickable(false);

                // Connect stays disabled during the attempt. Either enableDashboard or
                // DISCONNECTED turns it back on.
                BaseUtils.disableButton(CommDashboard.this, connectButton);
                actualLayout.setClickable(false);
                actualHeader.setTextColor(colorLorentzGrey);
                break;
            case CONNECTED:
                // Built before the heartbeat task, the ping and enableDashboard, all of which may
                // send through it.
                protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, extras);
                try {
                    // Pauses the calling thread for 500 ms before the first frame is sent.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
                }
                // Sends an empty first-generation frame, and only when a service is held.
                if (mService != null) {
                    byte[] send = new byte[] {};
                    mService.send(send);
                }
                // Start sending HeartBeat
                new sendHeartbeat().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The ping is always sent in the second-generation format, whatever the current
                // version, and PING_COMM is stored as true. A failure here is only logged, and the
                // dashboard is still unlocked by the task started below.
                try {
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_PING_COMM);
                    sharedPreferencesHelper.putBoolean(Global.PING_COMM, true);
                    Log.i(TAG, "Start to ping COMM");
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

                // Wait up to 4 sec for the communicator answer, then enable the dashboard
                new enableDashboard().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case DISCONNECTED:
                // Stops the heartbeat loop. The loop checks the flag only between sleeps, so it
                // can still send once more and exit up to 10 s later.
                sendHeartbeat = false;
                extras.putBoolean(Global.ONLINE_STATUS, false);
                commandsText.setVisibility(View.GONE);
                commandsHeader.setTextColor(colorLorentzGrey);
                firmUpdateHeader.setTextColor(colorLorentzGrey);
                firmUpdateLayout.setClickable(false);
                routinesHeader.setTextColor(colorLorentzGrey);
                routinesLayout.setClickable(false);
                debugHeader.setTextColor(colorLorentzGrey);
                debugLayout.setClickable(false);
                commandsProgress.setVisibility(View.GONE);
                connectButton.setText(R.string.button_connect);
                BaseUtils.enableButton(CommDashboard.this, connectButton);
                BaseUtils.enableButton(CommDashboard.this, backButton);
                commandsLayout.setClickable(false);

                // A stored temperature of -100 keeps the overview row disabled. Any other value
                // leaves it usable while offline, with the data already in extras.
                if (actualTemperature == -100) {
                    actualLayout.setClickable(false);
                    actualHeader.setTextColor(colorLorentzGrey);
                } else {
                    actualLayout.setClickable(true);
                    actualHeader.setTextColor(colorLorentzBlue);
                }
                // Runs only while a service is held. The first generation sends an empty frame and
                // the second sends MSG_ORDER_LEAVE_PS_MODE. The service is then stopped, unbound
                // if still bound, and dropped, so a repeated DISCONNECTED skips this whole block.
                if (mService != null) {
                    if (deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0) {
                        byte[] send = new byte[] {};
                        mService.send(send);
                        mService.stop();
                    } else {
                        protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_LEAVE_PS_MODE);
                        mService.stop();
                    }
                    if (mBound) {
                        this.unbindService(mConnection);
                        mBound = false;
                    }
                    mService = null;
                }
                // Resets the version, so the next connection uses the first-generation path until
                // something sets it to SECOND_GENERATION again.
                deviceSettings.setProtocolVersion(FIRST_GENERATION);
                // Update DB with the disconnected communicator
                ContentValues contentValues = new ContentValues();
                // Records the communicator as not connected under its MAC address, together with
                // both of its names.
                contentValues.put("name", extras.getString(Global.COMM_NAME));
                contentValues.put("v2_comm_name", extras.getString(Global.V2_COMM_NAME));
                db.editCommConnection(contentValues, extras.getString(Global.V2_BT_MAC_ADDRESS), false);

                // If the link drops while programming is active, the programming failure dialog
                // appears. Its OK button leaves the screen.
                if (programming_active >= 1) {
                    showFailure();
                }
                break;
            case DEMO:
                // Demo counts as online, but only the overview and firmware update rows become
                // usable and the connect button stays disabled.
                extras.putBoolean(Global.ONLINE_STATUS, true);
                actualLayout.setClickable(true);
                actualHeader.setTextColor(colorLorentzBlue);
                commandsProgress.setVisibility(View.GONE);
                commandsProgress.setIndeterminate(false);
                commandsText.setVisibility(View.GONE);
                connectButton.setText(getString(R.string.button_connect));
                BaseUtils.disableButton(CommDashboard.this, connectButton);
                BaseUtils.enableButton(CommDashboard.this, backButton);
                firmUpdateHeader.setTextColor(colorLorentzBlue);
                firmUpdateLayout.setClickable(true);
                break;
            default:
                break;
        }
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the Bluetooth service, cast the IBinder and get the service instance
            Bluetooth.LocalBinder binder = (Bluetooth.LocalBinder) service;
            // The service goes into the static field that getService returns. connectDevice then
            // gives it mHandler and the stored MAC address.
            mService = binder.getService();
            mBound = true;
            connectDevice();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared here. mService keeps its reference until DISCONNECTED
            // sets it to null.
            mBound = false;
        }
    };

    /**
     * Set up the Handler - receive messages from Bluetooth Service
     */

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.what must be a valid ordinal of Global.messageCode, and for CONNECTION msg.arg1
            // must be a valid ordinal of Global.statusMessage, because both are used directly as
            // indexes into values().
            switch (Global.messageCode.values()[msg.what]) {
                case CONNECTION:
                    // Every CONNECTION message ends in a broadcast with action ONLINE_STATUS. Its
                    // extra is true, false or absent depending on the status and the branch taken.
                    Intent data = new Intent();
                    data.setAction(Global.ONLINE_STATUS);
                    switch (Global.statusMessage.values()[msg.arg1]) {
                        case CONNECTED:
                            data.putExtra(Global.ONLINE_STATUS, true);
                            setOnlineStatus(onlineStatus.CONNECTED);
                            break;
                        // A plain DISCONNECTED status only resets the protocol version and reports
                        // offline. The dashboard rows and the service are left as they are.
                        case DISCONNECTED:
                            deviceSettings.setProtocolVersion(FIRST_GENERATION);
                            data.putExtra(Global.ONLINE_STATUS, false);
                            break;
                        // LOST acts only while the dashboard thinks it is online. A loss reported
                        // after DISCONNECTED has already run therefore only sends a broadcast
                        // without the extra.
                        case LOST:
                            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                                BaseUtils.showToast(CommDashboard.this, getString(R.string.dash_hint12), Toast.LENGTH_SHORT);
                                data.putExtra(Global.ONLINE_STATUS, false);
                                deviceSettings.setProtocolVersion(FIRST_GENERATION);
                                setOnlineStatus(onlineStatus.DISCONNECTED);
                            }
                            break;
                        // REFUSED disconnects, sets COMM_NUMBER to 0 in extras and leaves through
                        // goBack. goBack runs DISCONNECTED a second time, now with mService
                        // already null.
                        case REFUSED:
                            BaseUtils.showToast(CommDashboard.this, getString(R.string.dash_hint11), Toast.LENGTH_SHORT);
                            data.putExtra(Global.ONLINE_STATUS, false);
                            deviceSettings.setProtocolVersion(FIRST_GENERATION);
                            setOnlineStatus(onlineStatus.DISCONNECTED);
                            extras.putInt(Global.COMM_NUMBER, 0);
                            goBack();
                            break;
                        case FAILED:
                            BaseUtils.showToast(CommDashboard.this, getString(R.string.dash_hint10), Toast.LENGTH_SHORT);
                            data.putExtra(Global.ONLINE_STATUS, false);
                            deviceSettings.setProtocolVersion(FIRST_GENERATION);
                            setOnlineStatus(onlineStatus.DISCONNECTED);
                            break;
                        default:
                            break;
                    }
                    sendBroadcast(data);
                    break;
                // Each data message carries a Bundle in msg.obj. It is rebroadcast unchanged under
                // the action matching its message code, for any listening screen to pick up.
                case COMM_ACTUAL:
                    Intent communicatorActualData = new Intent();
                    communicatorActualData.setAction(Global.COMM_ACTUAL);
                    communicatorActualData.putExtras((Bundle) msg.obj);
                    sendBroadcast(communicatorActualData);
                    break;
                case COMM_STATUS:
                    Intent communicatorStatusData = new Intent();
                    communicatorStatusData.setAction(Global.COMM_STATUS);
                    communicatorStatusData.putExtras((Bundle) msg.obj);
                    sendBroadcast(communicatorStatusData);
                    break;
                case COMM_SETTINGS:
                    Intent communicatorSettingsData = new Intent();
                    communicatorSettingsData.setAction(Global.COMM_SETTINGS);
                    communicatorSettingsData.putExtras((Bundle) msg.obj);
                    sendBroadcast(communicatorSettingsData);
                    break;
                case COMM_APN_SETTINGS:
                    Intent apnSettingsData = new Intent();
                    apnSettingsData.setAction(Global.COMM_APN_SETTINGS);
                    apnSettingsData.putExtras((Bundle) msg.obj);
                    sendBroadcast(apnSettingsData);
                    break;
                case COMM_RSSI:
                    Intent communicatorRssiData = new Intent();
                    communicatorRssiData.setAction(Global.COMM_RSSI);
                    communicatorRssiData.putExtras((Bundle) msg.obj);
                    sendBroadcast(communicatorRssiData);
                    break;
                case ERRORLIST:
                    Intent errorListData = new Intent();
                    errorListData.setAction(Global.ERROR_LIST);
                    errorListData.putExtras((Bundle) msg.obj);
                    sendBroadcast(errorListData);
                    break;
                case GSM_ERROR_CODE_LIST:
                    Intent gsmList = new Intent();
                    gsmList.setAction(Global.GSM_ERROR_CODE_LIST);
                    gsmList.putExtras((Bundle) msg.obj);
                    sendBroadcast(gsmList);
                    break;
                case COMM_ONSITE:
                    Intent onsiteBTData = new Intent();
                    onsiteBTData.setAction(Global.COMM_BT_INFO);
                    onsiteBTData.putExtras((Bundle) msg.obj);
                    sendBroadcast(onsiteBTData);
                    break;
                case COMM_SIM:
                    Intent simData = new Intent();
                    simData.setAction(Global.COMM_SIM);
                    simData.putExtras((Bundle) msg.obj);
                    sendBroadcast(simData);
                    break;
                case COMM_SERVER:
                    Intent serverData = new Intent();
                    serverData.setAction(Global.COMM_SERVER);
                    serverData.putExtras((Bundle) msg.obj);
                    sendBroadcast(serverData);
                    break;
                case UPDATESIMULATION:
                    // Shows the programming success dialog, the same one the programming tasks
                    // show when they finish.
                    showResult();
                    break;
                case COMM_ACK:
                    // Releases startProgram's current wait, either for a block or for the finish
                    // order.
                    isACK = true;
                    break;
                case COMM_NAK:
                    // A NAK cancels the programming task. Its onCancelled then shows the failure
                    // dialog and clears programming_active.
                    if (startProgramTask != null) {
                        startProgramTask.cancel(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Click listeners for the dashboard buttons
     */

    private View.OnClickListener actualOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            startActual();
        }
    };

    private View.OnClickListener commandsOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            startCommands();
        }
    };

    private View.OnClickListener firmupdateOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            startFirmupdate();
        }
    };

    private View.OnClickListener routinesOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            startRoutines();
        }
    };

    private View.OnClickListener debugOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            startDebug();
        }
    };

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            goBack();
        }
    };

    private View.OnClickListener connectOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Toggles the link. When online it disconnects and shows a hint. When offline it
            // connects if Bluetooth is on; otherwise it asks the user to enable it, and
            // onActivityResult's ENABLE_BT branch moves on to CONNECTING.
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                setOnlineStatus(onlineStatus.DISCONNECTED);
                BaseUtils.showToast(CommDashboard.this, getString(R.string.com_dash_hint1), Toast.LENGTH_SHORT);
            } else {
                if (mBluetoothAdapter.isEnabled()) {
                    setOnlineStatus(onlineStatus.CONNECTING);
                } else {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, Global.connectionCode.ENABLE_BT.ordinal());
                }
            }
        }
    };

    /**
     * Connect the selected device (with MAC id)
     */

    private void connectDevice() {
        // Attempt to connect to the device with its id
        if (mService != null) {
            // The MAC address stored in extras selects the remote device. The service receives
            // mHandler before connect, and mHandler is where its connection status messages
            // arrive.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(extras.getString(Global.V2_BT_MAC_ADDRESS));
            mService.initialize(mHandler);
            mService.connect(device);

        } else {
            Log.w(TAG, "connectDevice: mService is null");
        }
    }

    /**
     * Stop the service and go to the parent activity
     */

    private void goBack() {
        // Disconnects first, then returns the possibly updated extras with CONNECT_BT's ordinal as
        // the result code and closes the screen.
        setOnlineStatus(onlineStatus.DISCONNECTED);
        Intent data = new Intent();
        data.putExtras(extras);
        setResult(Global.connectionCode.CONNECT_BT.ordinal(), data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Outside programming, back leaves through goBack. While a task is running it asks for
        // confirmation first.
        if (programming_active == 0 ) {
            goBack();
        } else {
            AlertDialog.Builder showPopUp = new AlertDialog.Builder(CommDashboard.this);
            showPopUp.setTitle(R.string.firm_title);
            showPopUp.setCancelable(false); // User can not dismiss pop-up
            showPopUp.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Confirming cancels whichever programming task exists, brings back the
                    // dashboard view and stops the service. Exceptions from stopSelf, a null
                    // mService included, are only logged.
                    if (simulateProgramTask != null) {
                        simulateProgramTask.cancel(true);
                    }
                    if (startProgramTask != null) {
                        startProgramTask.cancel(true);
                    }
                    progScreen.setVisibility(View.GONE);
                    dashboardScreen.setVisibility(View.VISIBLE);
                    try {
                        mService.stopSelf();
                    } catch (Exception e) {
                        Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
                    }
                }

            });
            // Cancel dismisses the dialog and leaves programming running.
            showPopUp.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            showPopUp.setMessage(getString(R.string.com_dash_hint2));
            DialogHelper.showDialogWithCheck(CommDashboard.this, showPopUp.create());
        }
    }

    /**
     * Start the next activity communicator overview
     */

    private void startActual() {
        // Only a real, online communicator is queried before the overview opens. The second
        // generation requests SIM info and status data, and the first sends an empty frame. Demo
        // or offline sessions open the overview with the extras already held.
        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 0) {
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                if (deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0) {
                    byte[] send = new byte[] {};
                    mService.send(send);
                } else {
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_SIM_INFO);
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_COMM_STATUS_DATA);
                }
            }
        }
        Intent startActual = new Intent(CommDashboard.this, CommOverview.class);
        startActual.putExtras(extras);
        startActivity(startActual);
    }

    /**
     * Start the next activity communicator settings
     */

    private void startCommands() {
        Intent startCommands = new Intent(CommDashboard.this, CommSettings.class);
        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 0) {
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                if (deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0) {
                    // Two first-generation requests are sent in order, and the same two-byte array
                    // is rewritten for the second one.
                    byte[] requestCode = {(byte) 0xFE, (byte) 0x9C};

                    mService.send(requestCode);
                    requestCode[0] = (byte) 0xFE;
                    requestCode[1] = (byte) 0x98;
                    mService.send(requestCode);
                } else {
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_COMM_STATUS_DATA);
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_COMM_SETTINGS);
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_COMM_APN_SETTINGS);
                }
            }
        }
        startCommands.putExtras(extras);
        // The settings screen's answer returns through onActivityResult under
        // COMM_CHANGE_COMMUNICATOR_SETTINGS, where sendSettings uploads it.
        startActivityForResult(startCommands, Global.connectionCode.COMM_CHANGE_COMMUNICATOR_SETTINGS.ordinal());
    }

    /**
     * Start the next activity OnSite Firmware update
     */

    private void startFirmupdate() {
        Intent startUpdate = new Intent(CommDashboard.this, CommFirmUpdate.class);
        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 0) {
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                // A real, online second-generation communicator is asked for its status data
                // before the update screen opens. The returned file name drives the COMM_UPDATE
                // branch of onActivityResult.
                if (deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0) {
                    byte[] send = new byte[] {};
                    mService.send(send);
                } else {
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_COMM_STATUS_DATA);
                }
            }
        }
        startUpdate.putExtras(extras);
        startActivityForResult(startUpdate, Global.connectionCode.COMM_UPDATE.ordinal());
    }

    /**
     * Start the next activity operations
     */

    private void startRoutines() {
        Intent startRoutines = new Intent(CommDashboard.this, CommOperations.class);
        startRoutines.putExtras(extras);
        // Its result code selects immediate sample, rescan or reset retry in onActivityResult.
        startActivityForResult(startRoutines, Global.connectionCode.COMM_COMMANDS.ordinal());
    }

    /**
     * Start the next activity debug
     */

    private void startDebug() {
        Intent startDebug = new Intent(CommDashboard.this, CommDebugView.class);
        startDebug.putExtras(extras);
        // Started without expecting a result, so nothing here reacts when it closes.
        startActivity(startDebug);
    }

    /**
     * Handle the result of a finished child activity
     *
     * @param requestCode The request code that started the activity, an ordinal of Global.connectionCode
     * @param resultCode  The result code of the finishing activity, an ordinal of Global.connectionCode
     * @param data        Input parameter containing the data received
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are both used as indexes into Global.connectionCode.values(),
        // so each must be a valid ordinal of that enum.
        switch (Global.connectionCode.values()[requestCode]) {
            case COMM_CHANGE_COMMUNICATOR_SETTINGS:
                switch (Global.connectionCode.values()[resultCode]) {
                    case COMM_CHANGE_COMMUNICATOR_SETTINGS:
                        // Settings are sent only for a real, online communicator. The returned
                        // data is merged into the intent and then into extras, so sendSettings
                        // reads the new values. In any other case a failure dialog explains that
                        // the command could not be sent.
                        if (extras.getBoolean(Global.ONLINE_STATUS) && extras.getInt(Global.COMM_IS_DEMO_COMM) == 0) {
                            getIntent().putExtras(data);
                            extras.putAll(getIntent().getExtras());
                            sendSettings();
                        } else {
                            showCommandsFailure(Global.connectionCode.COMM_CHANGE_COMMUNICATOR_SETTINGS);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case ENABLE_BT:
                // Any answer to the enable request moves to CONNECTING; the result code is not
                // checked.
                setOnlineStatus(onlineStatus.CONNECTING);
                break;
            case COMM_COMMANDS:
                switch (Global.connectionCode.values()[resultCode]) {
                    case COMM_IMMEDIATE_SAMPLE:
                        // Sample, rescan and reset retry follow the same rule as settings: they
                        // are sent only when online and not in demo mode, and otherwise the
                        // failure dialog is shown.
                        if (extras.getBoolean(Global.ONLINE_STATUS) && extras.getInt(Global.COMM_IS_DEMO_COMM) == 0) {
                            startImmediateSample();
                        } else {
                            showCommandsFailure(Global.connectionCode.COMM_IMMEDIATE_SAMPLE);
                        }
                        break;
                    case COMM_RESCAN:
                        if (extras.getBoolean(Global.ONLINE_STATUS) && extras.getInt(Global.COMM_IS_DEMO_COMM) == 0) {
                            startRescan();
                        } else {
                            showCommandsFailure(Global.connectionCode.COMM_RESCAN);
                        }
                        break;
                    case COMM_RESET_RETRY:
                        if (extras.getBoolean(Global.ONLINE_STATUS) && extras.getInt(Global.COMM_IS_DEMO_COMM) == 0) {
                            startResetRetry();
                        } else {
                            showCommandsFailure(Global.connectionCode.COMM_RESET_RETRY);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case COMM_UPDATE:
                try {
                    // Merges the update screen's result into extras, and FILENAME_PROG then
                    // selects the path. DemoComm on a demo communicator runs the simulation, NONE
                    // does nothing, and any other value starts real programming. Exceptions thrown
                    // while merging or starting are logged.
                    getIntent().putExtras(data);
                    extras.putAll(getIntent().getExtras());
                    if (("DemoComm").equalsIgnoreCase(extras.getString(Global.FILENAME_PROG)) && extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 1) {
                        simulateProgramTask = new simulateProgram();
                        simulateProgramTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        if ("NONE".equalsIgnoreCase(extras.getString(Global.FILENAME_PROG))) {
                            break;
                        } else {
                            startProgramTask = new startProgram();
                            startProgramTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                } catch (Exception e) {
                    Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * AsyncTask that simulates OnSite programming for the demo communicator
     */

    private class simulateProgram extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            // Marks programming as active, so back asks first and a disconnect shows the failure
            // dialog. It also swaps the dashboard for the progress screen on a 0 to 100 scale.
            programming_active = 1;
            progScreen.setVisibility(View.VISIBLE);
            progProgress.setIndeterminate(false);
            dashboardScreen.setVisibility(View.GONE);
            progProgress.setMax(100);
            progProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Advances one percent every 70 ms, so a run from 0 takes about 7 s. A cancel takes
            // effect between steps.
            while ((progressbarPosition < 100) && !isCancelled()) {
                progressbarPosition++;
                publishProgress(progressbarPosition);
                try {
                    Thread.sleep(70);
                } catch (Exception e) {
                    Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progProgress.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // A cancelled simulation shows the failure dialog and re-enables plain back
            // navigation.
            showFailure();
            programming_active = 0;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Fills the bar, shows the success dialog and clears programming_active.
            progProgress.setProgress(progProgress.getMax());
            showResult();
            programming_active = 0;
            super.onPostExecute(result);
        }
    }

    /**
     * AsyncTask that sends the firmware to the communicator block by block
     */

    private class startProgram extends AsyncTask<Void, Integer, Void> {
        /**
         * Two streams over the same raw resource. getFileLength reads the first to the end to size
         * the buffer, and the second supplies the content.
         */
        InputStream inputStream_FW, inputStream2_FW;
        byte[] encryptedFW, decryptedFW;

        @Override
        protected void onPreExecute() {
            programming_active = 1;
            progScreen.setVisibility(View.VISIBLE);
            progProgress.setIndeterminate(false);
            dashboardScreen.setVisibility(View.GONE);
            progProgress.setMax(100);
            progProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            byte[] send;
            inputStream_FW = new BufferedInputStream(getResources().openRawResource(R.raw.e_comm_fw)); // Open the firmware resource to measure its length
            inputStream2_FW = new BufferedInputStream(getResources().openRawResource(R.raw.e_comm_fw)); // Open the firmware resource to read its content
            encryptedFW = new byte[getFileLength(inputStream_FW)]; // Initialize the total number of bytes in the file
            try {
                inputStream2_FW.read(encryptedFW); // Read the whole firmware file into the buffer
                // Both streams are closed only when the read succeeds; an IOException skips the
                // closes and is logged.
                inputStream_FW.close();
                inputStream2_FW.close();
            } catch (IOException e) {
                Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
            }
            try {
                // SecurityUtils decrypts the resource with AES. If it throws, decryptedFW is set
                // to null.
                decryptedFW = SecurityUtils.firmwareAESDecryption(encryptedFW);
            } catch (Exception e) {
                Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
                decryptedFW = null;
            }
            // Blocks hold 256 bytes, and the count is rounded up. For 1000 bytes, 1000/256 = 3
            // with remainder 232, giving 4 blocks; the last holds 232 firmware bytes followed by
            // 24 zero bytes.
            totalBytes = decryptedFW.length;
            totalBlocks = totalBytes / 256;
            if (totalBytes % 256 != 0) {
                totalBlocks++;
            }
            int i = 0;
            // Each pass builds one block, sends it, reports progress and waits for the ACK. A
            // cancel from the back dialog, a NAK or onDestroy ends the loop.
            while (i < totalBlocks && !isCancelled()) {
                if ((deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0)) {
                    // First-generation header: two command bytes, the constant 0x01, the 1-based
                    // block number and the block count. The casts keep only the low 8 bits, so a
                    // count of 300 is written as 44.
                    sendBlockByte[0] = (byte) 0xFE;
                    sendBlockByte[1] = (byte) 0xA0;
                    sendBlockByte[2] = (byte) (0x01);
                    sendBlockByte[3] = (byte) (i + 0x01);
                    sendBlockByte[4] = (byte) totalBlocks;
                    // The checksum is the byte sum of all 256 data bytes, padding included, and
                    // wraps modulo 256. Data bytes 0xF0 and 0x20 add up to 0x110 and are stored as
                    // 0x10.
                    byte checkSum = 0;
                    for (int j = 0; j < 256 ; j++) {
                        if ((i * 256) + j < totalBytes) {
                            sendBlockByte[j + 5] = decryptedFW[(i * 256) + j];
                        } else {
                            sendBlockByte[j + 5] = (byte) 0x00;
                        }
                        checkSum += sendBlockByte[j + 5];
                    }
                    sendBlockByte[261] = checkSum;
                    mService.send(sendBlockByte);
                } else {
                    // Second-generation block: 0x01, the block number and the count, data at 3 to
                    // 258 and the checksum at 259. The whole 262-byte array is handed to
                    // sendLongMessageBluetooth.
                    sendBlockByte[0] = 0x01;
                    sendBlockByte[1] = (byte) (i + 0x01);
                    sendBlockByte[2] = (byte) totalBlocks;
                    byte checkSum = 0;
                    for (int j = 0; j < 256 ; j++) {
                        if ((i * 256) + j < totalBytes) {
                            sendBlockByte[j + 3] = decryptedFW[(i * 256) + j];
                        } else {
                            sendBlockByte[j + 3] = (byte) 0x00;
                        }
                        checkSum += sendBlockByte[j + 3];
                    }
                    sendBlockByte[259] = checkSum;
                    protocolOutputStreamV2.sendLongMessageBluetooth(Global.MSG_FIRMWARE_DATA, sendBlockByte);
                }
                i++;
                // Progress is the share of blocks already sent, so 4 blocks report 25, 50, 75 and
                // 100.
                publishProgress((int) ((i / (float) totalBlocks) * 100));
                // The loop polls without sleeping until mHandler sets isACK or the task is
                // cancelled. Clearing the flag afterwards means the next block waits for a fresh
                // ACK.
                while (!isACK && !isCancelled()) {} // Wait for the ACK from the communicator
                isACK = false;
            }

            if (!isCancelled()) {
                // After the last block a finish order is sent, and its ACK is polled every 500 ms.
                // The first generation sends an empty frame instead of the order.
                if ((deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0)) {
                    send = new byte[] {};
                    mService.send(send);
                } else {
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_COMM_FIRMWARE_FINISH);
                }
                while (!isACK && !isCancelled()) { // Wait for the ACK from the communicator
                    try {
                        Thread.sleep(500);
                    }catch (InterruptedException e) {
                        Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
                    }
                }
                isACK = false;
            }

            if (!isCancelled()) {
                // The program order comes last. Unlike the earlier steps, no ACK is awaited before
                // the task completes and shows success.
                if ((deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0)) {
                    send = new byte[3];
                    send[0] = (byte) 0xFE;
                    send[1] = (byte) 0xA1;
                    send[2] = (byte) 0x01;
                    mService.send(send);
                } else {
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_PROGRAM_COMM);
                }
                isACK = false;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progProgress.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Covers the back dialog, a NAK and onDestroy: the failure dialog is shown and
            // programming_active is cleared.
            showFailure();
            programming_active = 0;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Fills the bar and shows the success dialog once the program order has been sent.
            progProgress.setProgress(progProgress.getMax());
            showResult();
            programming_active = 0;
            super.onPostExecute(result);
        }
    }

    /**
     * Show a success message when finishing OnSite programming
     */

    private void showResult() {
        // A dialog that cannot be dismissed without its button. OK brings back the dashboard view
        // and leaves through goBack, which also disconnects.
        AlertDialog.Builder builderResult = new AlertDialog.Builder(CommDashboard.this);
        builderResult.setTitle(R.string.firm_title);
        builderResult.setCancelable(false); // User can not dismiss pop-up
        builderResult.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                progScreen.setVisibility(View.GONE);
                dashboardScreen.setVisibility(View.VISIBLE);
                goBack();
            }
        });
        builderResult.setMessage(R.string.dash_hint3);
        DialogHelper.showDialogWithCheck(CommDashboard.this, builderResult.create());
    }

    /**
     * Auxiliary function to get the length of read bytes
     *
     * @param inputStream The input stream object with the file content
     * @return The total bytes of the files
     */

    private int getFileLength(InputStream inputStream) {
        // Counts the bytes by copying the whole stream into memory in 16 KB chunks until read
        // returns -1. The stream is left at its end, which is why startProgram reads the content
        // from a second stream. After an IOException, the bytes copied so far are counted.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(); // Initialize the array to receive the file content
        int nRead;
        byte[] data = new byte[16384];
        try {
            while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                byteBuffer.write(data, 0, nRead);
            }
            byteBuffer.flush();
        } catch (IOException e) {
            Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
        }
        byte[] readFile = byteBuffer.toByteArray();
        return readFile.length;
    }

    /**
     * Show a failure message when a command can not be sent to the communicator
     *
     * @param method The command that failed
     */

    private void showCommandsFailure(Global.connectionCode method) {
        AlertDialog.Builder showFailure = new AlertDialog.Builder(CommDashboard.this);
        // Each known command gets its own title and a shared message. COMM_RESET_RETRY and any
        // other value fall through to the default branch, which leaves the dialog without a title
        // or message.
        switch (method) {
            case COMM_IMMEDIATE_SAMPLE:
                showFailure.setTitle(getString(R.string.com_com_help1));
                showFailure.setMessage(getString(R.string.com_dash_hint3));
                break;
            case COMM_RESCAN:
                showFailure.setTitle(getString(R.string.com_com_help3));
                showFailure.setMessage(getString(R.string.com_dash_hint3));
                break;
            case COMM_CHANGE_COMMUNICATOR_SETTINGS:
                showFailure.setTitle(getString(R.string.com_com_help8));
                showFailure.setMessage(getString(R.string.com_dash_hint3));
                break;
            default:
                break;
        }
        showFailure.setCancelable(true);
        showFailure.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }

        });
        DialogHelper.showDialogWithCheck(CommDashboard.this, showFailure.create());
    }

    /**
     * Request an immediate sample from the communicator
     */

    private void startImmediateSample() {
        // Sends the sample order; the first generation sends an empty frame instead. The screen
        // then leaves through goBack, which disconnects.
        if ((deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0)) {
            byte[] send = new byte[] {};
            mService.send(send);
        } else {
            protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_SAMPLE_NOW);
        }
        goBack();
    }

    private void startRescan() {
        // Same pattern as the immediate sample: send the rescan order or an empty frame, then
        // disconnect and leave through goBack.
        if ((deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0)) {
            byte[] send = new byte[] {};
            mService.send(send);
        } else {
            protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_RESCAN_NOW);
        }
        goBack();

    }

    private void startResetRetry() {
        // Sends the reset order or an empty frame. Unlike sample and rescan, it stays on the
        // dashboard and keeps the link.
        if ((deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0)) {
            byte[] send = new byte[] {};
            mService.send(send);
        } else {
            protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_RESET_ERROR_VALUES);
        }

    }

    /**
     * Send new settings to communicator
     */

    private void sendSettings() {
        if ((deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0)) {
            // Sending configuration settings to the firmware
            byte[] send2 = new byte[12];
            // First-generation settings frame of 12 bytes: two command bytes, then sample rate,
            // solar mode and live-mode seconds, each int cast to one byte, then seven zero bytes.
            // The network frame follows it.
            send2[0] = (byte) 0xFE;
            send2[1] = (byte) 0x9D;
            send2[2] = (byte) extras.getInt(Global.COMM_SETTINGS_SAMPLE_RATE);
            send2[3] = (byte) extras.getInt(Global.COMM_SETTINGS_SOLAR_MODE);
            send2[4] = (byte) extras.getInt(Global.COMM_SETTINGS_LIVE_MODE_SECONDS);
            for (int o = 5; o < send2.length; o++) {
                send2[o] = (byte) 0x00;
            }
            mService.send(send2);
            sendNetworkSettings(); // send settings for global network runtime
        } else {
            // Second-generation payload of 52 bytes: 0-3 key id, 4-8 left at Java's default zero,
            // 9-38 the V2 name, 39 sample rate, 40-43 MCC and MNC, 44 option flags, 45-48 retry
            // value and session limit, 49-51 zero.
            byte[] payload = new byte[52];
            payload[0] = deviceSettings.getkeyId()[0];
            payload[1] = deviceSettings.getkeyId()[1];
            payload[2] = deviceSettings.getkeyId()[2];
            payload[3] = deviceSettings.getkeyId()[3];
            String data = extras.getString(Global.V2_COMM_NAME);
            // Copies up to 30 characters of the name, one byte per char keeping its low 8 bits,
            // and zero-pads the rest. A 4-character name fills 9 to 12 and zeroes 13 to 38.
            for (int i = 9; i < 39; i++) {
                if (data.length() > i - 9) {
                    payload[i] = (byte) data.charAt(i - 9);
                } else {
                    payload[i] = 0x00;
                }
            }
            payload[39] = (byte) extras.getInt(Global.V2_COMM_SAMPLE_RATE);
            // MCC and MNC are written high byte first. An MCC of 262 gives 262/256 = 1 and 262%256
            // = 6.
            payload[40] = (byte) (extras.getInt(Global.V2_COMM_SETTINGS_MCC) / 256);
            payload[41] = (byte) (extras.getInt(Global.V2_COMM_SETTINGS_MCC) % 256);
            payload[42] = (byte) (extras.getInt(Global.V2_COMM_SETTINGS_MNC) / 256);
            payload[43] = (byte) (extras.getInt(Global.V2_COMM_SETTINGS_MNC) % 256);
            // Flag bits: retry enabled adds 1 and the APN option adds 2, so both set give 3.
            int value = 0;
            if(extras.getBoolean(Global.V2_COMM_RETRY_SETTINGS)) {
                value++;
            }
            if(extras.getBoolean(Global.V2_COMM_APN_OPTION)) {
                value+=2;
            }
            payload[44] = (byte)value;
            // Retry value and session limit are written low byte first, the reverse of MCC and
            // MNC. A value of 300 gives 44 and then 1.
            payload[45] = (byte) (extras.getInt(Global.V2_COMM_RETRY_VALUE) % 256);
            payload[46] = (byte) (extras.getInt(Global.V2_COMM_RETRY_VALUE) / 256);
            payload[47] = (byte) (extras.getInt(Global.V2_COMM_SESSION_LIMIT) % 256);
            payload[48] = (byte) (extras.getInt(Global.V2_COMM_SESSION_LIMIT) / 256);
            payload[49] = (byte) 0x00;
            payload[50] = (byte) 0x00;
            payload[51] = (byte) 0x00;

            try {
                // The payload is AES-encrypted by SecurityUtils and a CRC16 is appended before
                // sending. A failure is logged, and the APN step below still runs.
                protocolOutputStreamV2.sendLongMessageBluetooth(Global.MSG_COMM_SETTINGS, SecurityUtils.appendCRC16(SecurityUtils.messageAESEncryption(payload)));
            } catch (Exception e) {
                Log.e(TAG, "Send Comm Settings Exception: " + e.getMessage(), e);
            }
            String firmware = extras.getString(Global.COMM_STATUS_FIRMWARE_VERSION);
            try {
                // The APN frame is sent only when the firmware version string parses above 4.22,
                // so "4.3" qualifies and "4.10" (4.1) does not. A null or non-numeric version
                // throws here and is logged; a null one is also reported through Mint.
                if (Double.parseDouble(firmware) > 4.22) {
                    // 116-byte APN payload: key id at 0-3, up to 99 APN characters at 9-107, zeros
                    // everywhere else. It is encrypted and CRC-suffixed the same way as the
                    // settings payload.
                    byte[] payload2 = new byte[116];
                    String apn = extras.getString(Global.V2_COMM_APN_VALUE);
                    payload2[0] = deviceSettings.getkeyId()[0];
                    payload2[1] = deviceSettings.getkeyId()[1];
                    payload2[2] = deviceSettings.getkeyId()[2];
                    payload2[3] = deviceSettings.getkeyId()[3];
                    for (int i = 9; i < 108; i++) {
                        if (apn.length() > i - 9) {
                            payload2[i] = (byte) apn.charAt(i - 9);
                        } else {
                            payload2[i] = 0x00;
                        }
                    }
                    try {
                        protocolOutputStreamV2.sendLongMessageBluetooth(Global.MSG_COMM_APN_SETTINGS, SecurityUtils.appendCRC16(SecurityUtils.messageAESEncryption(payload2)));
                    } catch (Exception e) {
                        Log.e(TAG, "Send Comm Settings Exception: " + e.getMessage(), e);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Send Comm Settings Exception: " + e.getMessage(), e);
                if (firmware == null) {
                    Mint.logException("CommDashboard: sendSettings ", "firmwareVersion: " + firmware, e);
                }
            }
        }
    }

    /**
     * Send the network (MCC/MNC) settings BT command
     */

    private void sendNetworkSettings() {
        // 21-byte first-generation frame that lists the MCC and MNC as one decimal digit per byte.
        byte[] sendBuffer = new byte[21];
        sendBuffer[0] = (byte) 0xFE;
        sendBuffer[1] = (byte) 0xB3;

        String mcc_runtime = String.valueOf(extras.getInt(Global.V2_COMM_SETTINGS_MCC));
        String mnc_runtime = String.valueOf(extras.getInt(Global.V2_COMM_SETTINGS_MNC));

        int networkGivenFrom;
        // MCC and MNC both 0 select source 0x00 with all-zero digits. Otherwise the source is
        // 0x04, and a single-digit MNC gets a leading zero.
        if (mcc_runtime.equals("0") && mnc_runtime.equals("0")) {
            networkGivenFrom = 0x00;
            mcc_runtime = "000";
            mnc_runtime = "000";
        } else {
            networkGivenFrom = 0x04;
            // Pad the MNC to at least two digits
            if (extras.getInt(Global.V2_COMM_SETTINGS_MNC) < 10) {
                mnc_runtime = "0" + mnc_runtime;
            }
        }
        sendBuffer[2] = (byte) networkGivenFrom;
        sendBuffer[3] = (byte) 0x02;
        // Byte 4 holds the digit count. MCC 262 with MNC 2 becomes "262" and "02": count 5, bytes
        // 5-7 = 2, 6, 2 and bytes 8-9 = 0, 2. The zero case gives count 6. The MCC needs at least
        // three digits for the substring calls.
        sendBuffer[4] = (byte) (mcc_runtime.length() + mnc_runtime.length());
        sendBuffer[5] = (byte) Integer.parseInt(mcc_runtime.substring(0,1));
        sendBuffer[6] = (byte) Integer.parseInt(mcc_runtime.substring(1,2));
        sendBuffer[7] = (byte) Integer.parseInt(mcc_runtime.substring(2,3));
        for (int i = 0 ; i < mnc_runtime.length(); i++) {
            sendBuffer[i + 8] = (byte) Integer.parseInt(mnc_runtime.substring(i, i + 1));
        }
        mService.send(sendBuffer);
    }

    /**
     * Show a failure message when OnSite programming fails
     */

    private void showFailure() {
        // Works like the success dialog but with the failure message. OK brings back the dashboard
        // and leaves through goBack.
        AlertDialog.Builder builderFailure = new AlertDialog.Builder(CommDashboard.this);
        builderFailure.setTitle(R.string.firm_title);
        builderFailure.setCancelable(false); // User can not dismiss pop-up
        builderFailure.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                progScreen.setVisibility(View.GONE);
                dashboardScreen.setVisibility(View.VISIBLE);
                goBack();
            }
        });
        builderFailure.setMessage(R.string.dash_hint4);
        DialogHelper.showDialogWithCheck(CommDashboard.this, builderFailure.create());
    }

    /**
     * Returns the static service reference: null before binding and again after DISCONNECTED.
     */
    public static Bluetooth getService() {
        return mService;
    }

    /**
     * Wait up to 4 sec for the communicator answer, then enable the dashboard
     */

    private class enableDashboard extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Set at the start, so the flag only reads false once the background wait has
            // finished.
            waitingFeedback = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Returns as soon as deviceSettings reports SECOND_GENERATION. Otherwise it gives up
            // after 80 checks 50 ms apart.
            for (int i = 0; i < 80; i++) {
                if (deviceSettings.getProtocolVersion() == SECOND_GENERATION) {
                    waitingFeedback = false;
                    return null;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
                }
            }
            waitingFeedback = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Both return paths clear waitingFeedback, so the rows are unlocked whether or not a
            // second-generation answer came. A first-generation communicator simply waits the full
            // time.
            if (!waitingFeedback) {
                extras.putBoolean(Global.ONLINE_STATUS, true);
                actualLayout.setClickable(true);
                actualHeader.setTextColor(colorLorentzBlue);
                commandsProgress.setVisibility(View.GONE);
                commandsProgress.setIndeterminate(false);
                commandsText.setVisibility(View.GONE);
                commandsLayout.setClickable(true);
                commandsHeader.setTextColor(colorLorentzBlue);
                connectButton.setText(R.string.dash_hint8);
                BaseUtils.enableButton(CommDashboard.this, connectButton);
                BaseUtils.enableButton(CommDashboard.this, backButton);
                firmUpdateHeader.setTextColor(colorLorentzBlue);
                firmUpdateLayout.setClickable(true);
                routinesHeader.setTextColor(colorLorentzBlue);
                routinesLayout.setClickable(true);
                debugHeader.setTextColor(colorLorentzBlue);
                debugLayout.setClickable(true);
                // Connection is complete: every row, the disconnect label and the back button are
                // enabled, and DEVICE_NEW is cleared in extras.
                extras.putBoolean(Global.DEVICE_NEW, false);
            }
        }
    }

    /**
     * Send a HeartBeat to the communicator every 10 seconds
     */
    private class sendHeartbeat extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Re-arms the loop flag, so each CONNECTED starts a fresh loop after DISCONNECTED
            // stopped the previous one.
            sendHeartbeat = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each pass sends an empty frame on the first generation or MSG_ORDER_RESET_HEARTBEAT
            // on the second, then sleeps 10 s. The flag is checked only before each pass.
            while(sendHeartbeat) {
                if (deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0) {
                     if (mService != null) {
                         byte[] send = new byte[] {};
                         mService.send(send);
                     } else {
                         // With no service held, the pass only logs and the loop keeps running
                         // until the flag is cleared.
                         Log.i(TAG, " mService is null");
                     }
                } else {
                    try {
                        protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_RESET_HEARTBEAT);
                    } catch (Exception e) {
                        Log.e(TAG, "Send Comm Heartbeat Exception: " + e.getMessage(), e);
                    }
                }
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
