/*
 * Shows a site-health screen for one communicator. It gives an ok, warning or error icon for
 * battery, solar supply, temperature, network, server, SIM and up to eight Bluetooth pump links,
 * and reveals a help icon next to each result that is not ok. The values come from one of three
 * places: fixed demo numbers, a live session over the bound Bluetooth service, or data stored in
 * the database when offline. All of them meet in the extras bundle, which the check methods read,
 * storeData persists and startActual forwards to CommActual. A live check follows a fixed chain:
 * onStart binds, ChangeViewTask requests status, commStatusReceiver requests the other two
 * replies, and commBtInfoReceiver runs checkAll once all three have arrived, which ends the task's
 * polling.
 */
package com.torvifen.communicator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.activities.Bluetooth;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import java.util.ArrayList;

public class CommOverview extends AppCompatActivity {

    private static final String TAG = "CommOverview";


    /**
     * Working copy of the launching intent's extras and the one store of screen data. Receivers
     * write incoming values into it, the check methods read it, storeData persists it and
     * startActual hands it to CommActual. A key that was never written reads as 0, 0.0, false or
     * null through the Bundle getters, and the checks turn those defaults into error or warning
     * states.
     */
    private Bundle extras;
    /**
     * Obtained from Global.getDb in onCreate; used only by storeData and requireFromDatabase, both
     * keyed by the V2_BT_MAC_ADDRESS string in extras.
     */
    private Database db = null;
    /**
     * Set true only by the detail button; onCreate starts its automatic check task only while this
     * is false.
     */
    private boolean backFromActual = false;

    /**
     * Set on every service connection; each send in this class runs only while mBound is true, so
     * a stale reference kept after a disconnect is not used by these paths.
     */
    Bluetooth mService;
    /**
     * Volatile because ChangeViewTask's background thread polls it while the service connection
     * callbacks set and clear it on the main thread.
     */
    volatile boolean mBound = false;

    /**
     * These three flags record which reply broadcasts arrived since the last reset;
     * commBtInfoReceiver runs checkAll only when all three are true. onResume and
     * ChangeViewTask.onPostExecute clear them.
     */
    private boolean statusMessageReceived = false;
    private boolean actualMessageReceived = false;
    private boolean btInfoMessageReceived = false;
    /**
     * Ends ChangeViewTask's polling loop; set by checkAll or by that loop's own timeout, cleared
     * in onResume and after each task finishes.
     */
    private boolean receptionDone = false;

    /**
     * Status icons; each check method sets one of the onsite_ok, onsite_warning or onsite_error
     * drawables on its image.
     */
    private ImageView batteryImage, solarImage, temperatureImage, networkImage, serverImage, gsmqualityimage,
            simInsertedImage, simCorrectImage, bluetoothImage1, bluetoothImage2, bluetoothImage3, bluetoothImage4,
            bluetoothImage5, bluetoothImage6, bluetoothImage7, bluetoothImage8;
    /**
     * Help icons, paired one to one with the status icons; visible and clickable only while their
     * status is not ok, and routed to helpOnClick.
     */
    private ImageView batteryHelp, solarHelp, temperatureHelp, networkHelp, serverHelp, gsmQualityHelp,
            simInsertedHelp, simCorrectHelp, bluetoothHelp1, bluetoothHelp2, bluetoothHelp3, bluetoothHelp4,
            bluetoothHelp5, bluetoothHelp6, bluetoothHelp7, bluetoothHelp8;

    /**
     * These four lists share one index: entry i belongs to device i + 1. onCreate fills each with
     * exactly eight views, so every loop bounded by the paired device count relies on that count
     * being at most eight.
     */
    private ArrayList<LinearLayout> bluetoothLayoutList = new ArrayList<>();
    private ArrayList<TextView> bluetoothLabelList = new ArrayList<>();
    private ArrayList<ImageView> bluetoothImageList = new ArrayList<>();
    private ArrayList<ImageView> bluetoothHelpList = new ArrayList<>();

    /**
     * Disabled in the offline branch of onCreate and enabled again by connectStateReceiver when
     * the link comes online.
     */
    private Button checkButton, detailButton;

    /**
     * Its protocol version chooses the wire format: 0 or 1 sends raw two-byte commands through
     * mService, any other value sends short messages through protocolOutputStreamV2.
     */
    private DeviceSettings deviceSettings;
    /**
     * Null until the first service connection, which is why every V2 send sits behind an mBound
     * check.
     */
    private ProtocolOutputStreamV2 protocolOutputStreamV2;

    /**
     * Handed to bindService in onStart and to unbindService in onStop.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the Bluetooth service, cast the IBinder and get the service instance
            Bluetooth.LocalBinder binder = (Bluetooth.LocalBinder) service;
            mService = binder.getService();
            // Once this is true, a waiting ChangeViewTask leaves its bind loop and sends its
            // request.
            mBound = true;

            // Rebuilt on each connection so the V2 stream always wraps the current service
            // instance and the current bundle.
            protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, extras);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the send paths check it before touching mService or the V2
            // stream.
            mBound = false;
        }
    };

    /**
     * Finds and groups the views, hides every help icon and device row, then fills the screen from
     * one of three sources chosen by the extras: demo values, a live check, or stored data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        BaseUtils.logMintEventOnCreate(TAG);

        setContentView(R.layout.comm_overview);

        // The intent must carry extras; every later step reads from and writes to this bundle.
        extras = getIntent().getExtras();

        db = Global.getDb(getApplicationContext());

        deviceSettings = DeviceSettings.getInstance();

        TextView titleTV = (TextView) findViewById(R.id.title_tv);

        batteryImage = (ImageView) findViewById(R.id.overview_battery_image);
        solarImage = (ImageView) findViewById(R.id.overview_solar_image);
        temperatureImage = (ImageView) findViewById(R.id.overview_temperature_image);
        networkImage = (ImageView) findViewById(R.id.overview_network_image);
        serverImage = (ImageView) findViewById(R.id.overview_server_image);
        gsmqualityimage = (ImageView) findViewById(R.id.overview_gsm_quality_image);
        simInsertedImage = (ImageView) findViewById(R.id.overview_sim_inserted_image);
        simCorrectImage = (ImageView) findViewById(R.id.overview_sim_correct_image);

        batteryHelp = (ImageView) findViewById(R.id.overview_battery_help);
        solarHelp = (ImageView) findViewById(R.id.overview_solar_help);
        temperatureHelp = (ImageView) findViewById(R.id.overview_temperature_help);
        networkHelp = (ImageView) findViewById(R.id.overview_network_help);
        serverHelp = (ImageView) findViewById(R.id.overview_server_help);
        gsmQualityHelp = (ImageView) findViewById(R.id.overview_gsm_quality_help);
        simInsertedHelp = (ImageView) findViewById(R.id.overview_sim_inserted_help);
        simCorrectHelp = (ImageView) findViewById(R.id.overview_sim_correct_help);

        // Every help icon starts hidden; the check methods reveal the ones whose status is not ok.
        batteryHelp.setVisibility(View.INVISIBLE);
        solarHelp.setVisibility(View.INVISIBLE);
        temperatureHelp.setVisibility(View.INVISIBLE);
        networkHelp.setVisibility(View.INVISIBLE);
        serverHelp.setVisibility(View.INVISIBLE);
        gsmQualityHelp.setVisibility(View.INVISIBLE);
        simInsertedHelp.setVisibility(View.INVISIBLE);
        simCorrectHelp.setVisibility(View.INVISIBLE);

        LinearLayout bluetoothLayout1 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_1_layout);
        LinearLayout bluetoothLayout2 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_2_layout);
        LinearLayout bluetoothLayout3 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_3_layout);
        LinearLayout bluetoothLayout4 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_4_layout);
        LinearLayout bluetoothLayout5 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_5_layout);
        LinearLayout bluetoothLayout6 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_6_layout);
        LinearLayout bluetoothLayout7 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_7_layout);
        LinearLayout bluetoothLayout8 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_8_layout);

        TextView bluetoothLabel1 = (TextView) findViewById(R.id.overview_bluetooth_device_1_label);
        TextView bluetoothLabel2 = (TextView) findViewById(R.id.overview_bluetooth_device_2_label);
        TextView bluetoothLabel3 = (TextView) findViewById(R.id.overview_bluetooth_device_3_label);
        TextView bluetoothLabel4 = (TextView) findViewById(R.id.overview_bluetooth_device_4_label);
        TextView bluetoothLabel5 = (TextView) findViewById(R.id.overview_bluetooth_device_5_label);
        TextView bluetoothLabel6 = (TextView) findViewById(R.id.overview_bluetooth_device_6_label);
        TextView bluetoothLabel7 = (TextView) findViewById(R.id.overview_bluetooth_device_7_label);
        TextView bluetoothLabel8 = (TextView) findViewById(R.id.overview_bluetooth_device_8_label);

        bluetoothImage1 = (ImageView) findViewById(R.id.overview_bluetooth_device_1_image);
        bluetoothImage2 = (ImageView) findViewById(R.id.overview_bluetooth_device_2_image);
        bluetoothImage3 = (ImageView) findViewById(R.id.overview_bluetooth_device_3_image);
        bluetoothImage4 = (ImageView) findViewById(R.id.overview_bluetooth_device_4_image);
        bluetoothImage5 = (ImageView) findViewById(R.id.overview_bluetooth_device_5_image);
        bluetoothImage6 = (ImageView) findViewById(R.id.overview_bluetooth_device_6_image);
        bluetoothImage7 = (ImageView) findViewById(R.id.overview_bluetooth_device_7_image);
        bluetoothImage8 = (ImageView) findViewById(R.id.overview_bluetooth_device_8_image);

        bluetoothHelp1 = (ImageView) findViewById(R.id.overview_bluetooth_device_1_help);
        bluetoothHelp2 = (ImageView) findViewById(R.id.overview_bluetooth_device_2_help);
        bluetoothHelp3 = (ImageView) findViewById(R.id.overview_bluetooth_device_3_help);
        bluetoothHelp4 = (ImageView) findViewById(R.id.overview_bluetooth_device_4_help);
        bluetoothHelp5 = (ImageView) findViewById(R.id.overview_bluetooth_device_5_help);
        bluetoothHelp6 = (ImageView) findViewById(R.id.overview_bluetooth_device_6_help);
        bluetoothHelp7 = (ImageView) findViewById(R.id.overview_bluetooth_device_7_help);
        bluetoothHelp8 = (ImageView) findViewById(R.id.overview_bluetooth_device_8_help);

        // The views are added in device order so loops can address device n as index n - 1 instead
        // of naming each field.
        bluetoothLayoutList.add(bluetoothLayout1);
        bluetoothLayoutList.add(bluetoothLayout2);
        bluetoothLayoutList.add(bluetoothLayout3);
        bluetoothLayoutList.add(bluetoothLayout4);
        bluetoothLayoutList.add(bluetoothLayout5);
        bluetoothLayoutList.add(bluetoothLayout6);
        bluetoothLayoutList.add(bluetoothLayout7);
        bluetoothLayoutList.add(bluetoothLayout8);

        bluetoothLabelList.add(bluetoothLabel1);
        bluetoothLabelList.add(bluetoothLabel2);
        bluetoothLabelList.add(bluetoothLabel3);
        bluetoothLabelList.add(bluetoothLabel4);
        bluetoothLabelList.add(bluetoothLabel5);
        bluetoothLabelList.add(bluetoothLabel6);
        bluetoothLabelList.add(bluetoothLabel7);
        bluetoothLabelList.add(bluetoothLabel8);

        bluetoothImageList.add(bluetoothImage1);
        bluetoothImageList.add(bluetoothImage2);
        bluetoothImageList.add(bluetoothImage3);
        bluetoothImageList.add(bluetoothImage4);
        bluetoothImageList.add(bluetoothImage5);
        bluetoothImageList.add(bluetoothImage6);
        bluetoothImageList.add(bluetoothImage7);
        bluetoothImageList.add(bluetoothImage8);

        bluetoothHelpList.add(bluetoothHelp1);
        bluetoothHelpList.add(bluetoothHelp2);
        bluetoothHelpList.add(bluetoothHelp3);
        bluetoothHelpList.add(bluetoothHelp4);
        bluetoothHelpList.add(bluetoothHelp5);
        bluetoothHelpList.add(bluetoothHelp6);
        bluetoothHelpList.add(bluetoothHelp7);
        bluetoothHelpList.add(bluetoothHelp8);

        // All eight rows start hidden; only rows for the paired device count are shown again, at
        // the end of this method or in checkAll.
        for (int i = 0; i < 8; i++) {
            bluetoothLayoutList.get(i).setVisibility(View.GONE);
        }

        checkButton = (Button) findViewById(R.id.check_button);
        checkButton.setOnClickListener(checkOnClickListener);
        BaseUtils.enableButton(this, checkButton);

        detailButton = (Button) findViewById(R.id.detail_button);
        detailButton.setOnClickListener(detailOnClickListener);
        BaseUtils.enableButton(this, detailButton);

        Button back = (Button) findViewById(R.id.back_button);
        back.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, back);

        titleTV.setText(extras.getString(Global.COMM_NAME));

        // COMM_IS_DEMO_COMM defaults to 0, so only an explicit 1 selects demo mode.
        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 1) {
            if (!backFromActual) {
                // The demo task only shows a spinner for a while; the values it appears to fetch
                // are written right below.
                SimulateChangeViewTask simulateChangeViewTask = new SimulateChangeViewTask();
                simulateChangeViewTask.execute((Void[]) null);
            }
            // Fixed demo values, traced through the checks: battery 56 > 30 is ok, voltage 12.0 >
            // 4 is ok, temperature 35 is not above 90 and is ok, signal 43 falls in 21..60 and is
            // a warning, and the three device ratios give ok, warning and error.
            extras.putInt(Global.COMM_ACTUAL_BATTERY_STATUS, 56);
            extras.putDouble(Global.COMM_ACTUAL_OPEN_CIRCUIT_VOLTAGE, 12.0);
            extras.putInt(Global.COMM_ACTUAL_DEVICE_TEMPERATURE, 35);
            extras.putInt(Global.COMM_STATUS_NETWORK_SIGNAL, 43);
            extras.putInt(Global.COMM_STATUS_PAIRED_DEVICES, 3);
            extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_1, 142);
            extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_2, 10);
            extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_3, 10);
            extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_1, 140);
            extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_2, 7);
            extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_3, 4);
            extras.putInt(Global.COMM_ONSITE_NETWORK_CONNECTION, 1);
            extras.putInt(Global.COMM_ONSITE_SERVER_CONNECTION, 1);
            extras.putInt(Global.COMM_ONSITE_SIM_INSERTED, 1);
            extras.putInt(Global.COMM_ONSITE_CORRECT_SIM, 1);
            // Demo pump names are the localized title plus a 1-based number, stored under the same
            // COMM_PUMP-plus-number keys the live replies use.
            extras.putString(Global.COMM_PUMP_1, getString(R.string.demo_pump_title) + " " + "1");
            extras.putString(Global.COMM_PUMP_2, getString(R.string.demo_pump_title) + " " + "2");
            extras.putString(Global.COMM_PUMP_3, getString(R.string.demo_pump_title) + " " + "3");

            // The checks are called directly rather than through checkAll, so storeData is never
            // reached and demo values are not written to the database.
            checkBatteryState(extras.getInt(Global.COMM_ACTUAL_BATTERY_STATUS));
            checkSolarSupply(extras.getDouble(Global.COMM_ACTUAL_OPEN_CIRCUIT_VOLTAGE));
            checkDeviceTemperature(extras.getInt(Global.COMM_ACTUAL_DEVICE_TEMPERATURE));

            checkNetworkSignal(extras.getInt(Global.COMM_STATUS_NETWORK_SIGNAL));
            checkNetworkConnection(extras.getInt(Global.COMM_ONSITE_NETWORK_CONNECTION));
            checkServerConnection(extras.getInt(Global.COMM_ONSITE_SERVER_CONNECTION));
            checkSIMInserted(extras.getInt(Global.COMM_ONSITE_SIM_INSERTED));
            checkCorrectSIM(extras.getInt(Global.COMM_ONSITE_CORRECT_SIM));

            checkBluetoothDevices();
        } else if (extras.getBoolean(Global.ONLINE_STATUS)) {
            if (!backFromActual) {
                ChangeViewTask changeViewTask = new ChangeViewTask();
                changeViewTask.execute((Void[]) null);
            }
        } else {
            // Offline branch: stored values are loaded into extras first, then checkAll draws
            // them; checkAll also passes them through storeData and sets receptionDone.
            requireFromDatabase();
            checkAll();

            // With no session there is nothing to re-check or request, so both buttons are
            // disabled.
            BaseUtils.disableButton(this, checkButton);
            BaseUtils.disableButton(this, detailButton);
        }

        // Reveals and labels one row per paired device, reading names under Global.COMM_PUMP
        // followed by the 1-based index, so index 0 reads COMM_PUMP + "1". In the live branch this
        // uses the count the intent carried; checkAll repeats the step with the count from the
        // reply.
        for (int i = 0; i < extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES); i++) {
            StringBuffer bufferTemp1 = new StringBuffer(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION);
            StringBuffer bufferTemp2 = new StringBuffer(Global.COMM_ONSITE_TOTAL_CONNECTION);
            StringBuffer bufferTemp3 = new StringBuffer(Global.COMM_PUMP);

            StringBuffer bluetoothSuccessConnection = bufferTemp1.append(i + 1);
            StringBuffer bluetoothTotalConnection = bufferTemp2.append(i + 1);
            StringBuffer pumpName = bufferTemp3.append(i + 1);

            bluetoothLayoutList.get(i).setVisibility(View.VISIBLE);
            bluetoothLabelList.get(i).setText(extras.getString(pumpName.toString()));
        }
    }

    /**
     * Reacts to ONLINE_STATUS broadcasts. Offline closes the screen; online marks the session
     * live, binds and enables the buttons.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // A broadcast without extras makes getExtras() return null; the resulting
                // exception lands in the catch below, which also finishes.
                if (!intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {
                    finish();
                }

                if (intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {
                    extras.putBoolean(Global.ONLINE_STATUS, true);
                    // onStart is called directly so its bind step runs now that ONLINE_STATUS in
                    // extras is true.
                    onStart();

                    // Re-enables the buttons that the offline branch of onCreate disabled.
                    BaseUtils.enableButton(context, checkButton);
                    BaseUtils.enableButton(context, detailButton);
                }

            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
                finish();
            }
        }
    };

    /**
     * A COMM_LOST broadcast closes the screen unless its extras report the link as online; missing
     * extras also lead to finish through the catch.
     */
    private BroadcastReceiver commLostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (!intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {
                    finish();
                }

            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
                finish();
            }
        }
    };

    /**
     * Second reply in the live chain: copies battery, voltage and temperature and sets its flag.
     * No check runs from here.
     */
    private BroadcastReceiver commActualReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // This local bundle shadows the field, so the activity's own bundle is reached through
            // CommOverview.this.extras.
            Bundle extras = intent.getExtras();

            CommOverview.this.extras.putInt(Global.COMM_ACTUAL_BATTERY_STATUS, extras.getInt(Global.COMM_ACTUAL_BATTERY_STATUS));
            CommOverview.this.extras.putDouble(Global.COMM_ACTUAL_OPEN_CIRCUIT_VOLTAGE, extras.getDouble(Global.COMM_ACTUAL_OPEN_CIRCUIT_VOLTAGE));
            CommOverview.this.extras.putInt(Global.COMM_ACTUAL_DEVICE_TEMPERATURE, extras.getInt(Global.COMM_ACTUAL_DEVICE_TEMPERATURE));

            actualMessageReceived = true;
        }
    };

    /**
     * Stores the SIM identifier as a string; checkCorrectSIM parses it later. This receiver sets
     * no flag and does not take part in the completion test.
     */
    private BroadcastReceiver simReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            CommOverview.this.extras.putString(Global.COMM_SIM_ID, extras.getString(Global.COMM_SIM_ID));
        }
    };

    /**
     * First reply in the live chain: copies network, server, SIM and paired device data, then
     * requests the remaining two replies.
     */
    private BroadcastReceiver commStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            CommOverview.this.extras.putInt(Global.COMM_ONSITE_NETWORK_CONNECTION, extras.getInt(Global.COMM_ONSITE_NETWORK_CONNECTION));
            CommOverview.this.extras.putInt(Global.COMM_STATUS_NETWORK_SIGNAL, extras.getInt(Global.COMM_STATUS_NETWORK_SIGNAL));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_SERVER_CONNECTION, extras.getInt(Global.COMM_ONSITE_SERVER_CONNECTION));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_SIM_INSERTED, extras.getInt(Global.COMM_ONSITE_SIM_INSERTED));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_CORRECT_SIM, extras.getInt(Global.COMM_ONSITE_CORRECT_SIM));
            // The paired count is stored before the loop below, so the loop copies names for the
            // new count rather than the old one.
            CommOverview.this.extras.putInt(Global.COMM_STATUS_PAIRED_DEVICES, extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES));

            for (int i = 0; i < CommOverview.this.extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES); i++) {
                StringBuffer bufferTemp1 = new StringBuffer(Global.COMM_PUMP);
                StringBuffer pumpName = bufferTemp1.append(i + 1);

                CommOverview.this.extras.putString(pumpName.toString(), extras.getString(pumpName.toString()));
            }

            statusMessageReceived = true;

            // If unbound, nothing further is requested, the other two flags never get set, and
            // ChangeViewTask ends only on its timeout.
            if (mBound) {
                // Protocol 0 or 1 sends two raw two-byte commands in order; any other version
                // sends the V2 requests for actual data and Bluetooth info.
                if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                    byte[] sendMsg = new byte[2];
                    sendMsg[0] = (byte) 0xFE;
                    sendMsg[1] = (byte) 0xA7;
                    mService.send(sendMsg);
                    sendMsg[0] = (byte) 0xFE;
                    sendMsg[1] = (byte) 0x96;
                    mService.send(sendMsg);
                } else {
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_COMM_ACTUAL_DATA);
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_BT_INFO);
                }
            }
        }
    };

    /**
     * Third reply in the live chain: copies per-device connection counters and pump names, then
     * runs the checks if the other two replies are in.
     */
    private BroadcastReceiver commBtInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            // Under protocol 0 or 1 this reply also carries the network, signal, server and SIM
            // fields and overwrites the values from the status reply; under V2 those keep their
            // status-reply values.
            if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                CommOverview.this.extras.putInt(Global.COMM_ONSITE_NETWORK_CONNECTION, extras.getInt(Global.COMM_ONSITE_NETWORK_CONNECTION));
                CommOverview.this.extras.putInt(Global.COMM_STATUS_NETWORK_SIGNAL, extras.getInt(Global.COMM_STATUS_NETWORK_SIGNAL));
                CommOverview.this.extras.putInt(Global.COMM_ONSITE_SERVER_CONNECTION, extras.getInt(Global.COMM_ONSITE_SERVER_CONNECTION));
                CommOverview.this.extras.putInt(Global.COMM_ONSITE_SIM_INSERTED, extras.getInt(Global.COMM_ONSITE_SIM_INSERTED));
                CommOverview.this.extras.putInt(Global.COMM_ONSITE_CORRECT_SIM, extras.getInt(Global.COMM_ONSITE_CORRECT_SIM));
            }

            // All eight counter pairs are copied whatever the paired count; keys absent from the
            // broadcast become 0.
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_1, extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_1));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_1, extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_1));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_2, extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_2));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_2, extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_2));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_3, extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_3));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_3, extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_3));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_4, extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_4));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_4, extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_4));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_5, extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_5));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_5, extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_5));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_6, extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_6));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_6, extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_6));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_7, extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_7));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_7, extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_7));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_8, extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_8));
            CommOverview.this.extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_8, extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_8));

            // Names are copied for the paired count stored by commStatusReceiver, not for a count
            // in this broadcast.
            for (int i = 0; i < CommOverview.this.extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES); i++) {
                StringBuffer bufferTemp1 = new StringBuffer(Global.COMM_PUMP);
                StringBuffer pumpName = bufferTemp1.append(i + 1);

                CommOverview.this.extras.putString(pumpName.toString(), extras.getString(pumpName.toString()));
            }

            btInfoMessageReceived = true;

            // The check runs from this receiver only. checkAll then sets receptionDone, which ends
            // ChangeViewTask's wait at its next wake-up.
            if (statusMessageReceived && actualMessageReceived && btInfoMessageReceived) {
                checkAll();
            }
        }
    };

    /**
     * Registers the six receivers, each on a single action. They are live only between onResume
     * and onPause, so a reply broadcast while the screen is paused is not seen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter connectStateFilter = new IntentFilter();
        connectStateFilter.addAction(Global.ONLINE_STATUS);
        registerReceiver(connectStateReceiver, connectStateFilter);

        IntentFilter commActualFilter = new IntentFilter();
        commActualFilter.addAction(Global.COMM_ACTUAL);
        registerReceiver(commActualReceiver, commActualFilter);

        IntentFilter commStatusFiter = new IntentFilter();
        commStatusFiter.addAction(Global.COMM_STATUS);
        registerReceiver(commStatusReceiver, commStatusFiter);

        IntentFilter commBtInfoFilter = new IntentFilter();
        commBtInfoFilter.addAction(Global.COMM_BT_INFO);
        registerReceiver(commBtInfoReceiver, commBtInfoFilter);

        IntentFilter commLostFilter = new IntentFilter();
        commLostFilter.addAction(Global.COMM_LOST);
        registerReceiver(commLostReceiver, commLostFilter);

        IntentFilter simFilter = new IntentFilter();
        simFilter.addAction(Global.COMM_SIM);
        registerReceiver(simReceiver, simFilter);

        // Cleared so replies received before a pause do not count toward the next completion test.
        statusMessageReceived = false;
        actualMessageReceived = false;
        btInfoMessageReceived = false;
        receptionDone = false;
    }

    /**
     * Unregisters the same six receivers that onResume registered, keeping every registration
     * paired with one removal.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (connectStateReceiver != null) {
            unregisterReceiver(connectStateReceiver);
        }

        if (commActualReceiver != null) {
            unregisterReceiver(commActualReceiver);
        }

        if (commStatusReceiver != null) {
            unregisterReceiver(commStatusReceiver);
        }

        if (commBtInfoReceiver != null) {
            unregisterReceiver(commBtInfoReceiver);
        }

        if (commLostReceiver != null) {
            unregisterReceiver(commLostReceiver);
        }

        if (simReceiver != null) {
            unregisterReceiver(simReceiver);
        }
    }

    /**
     * Binds only for a live, non-demo session; connectStateReceiver calls this again when a
     * session comes online.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 0 && extras.getBoolean(Global.ONLINE_STATUS)) {
            // Bind to the Bluetooth service
            Intent intent = new Intent(this, Bluetooth.class);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * mBound guards the unbind, since demo and offline sessions never bind.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Unbind from the service
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Codes are read as ordinals of Global.connectionCode, so requestCode and resultCode must both
     * be valid ordinals. Only a return from CommActual is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Global.connectionCode rc = Global.connectionCode.values()[requestCode];

        switch (rc) {

            case COMM_ACTUAL:

                rc = Global.connectionCode.values()[resultCode];

                switch (rc) {

                    // A lost link reported by CommActual also closes this screen, so the user does
                    // not land on a screen without a session.
                    case COMM_LOST:
                        finish();
                        return;

                }

                break;
        }
    }

    /**
     * Starts a new check each click; demo mode only shows the spinner again, since its values are
     * already set.
     */
    private View.OnClickListener checkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 1) {
                SimulateChangeViewTask simulateChangeViewTask = new SimulateChangeViewTask();
                // Each click creates a new task, and the thread pool executor lets it start
                // without queuing behind a task that is still running.
                simulateChangeViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ChangeViewTask changeViewTask = new ChangeViewTask();
                changeViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    private View.OnClickListener detailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Marks that the detail screen was opened, for the check in onCreate.
            backFromActual = true;
            startActual();
        }
    };

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Runs every check against the current bundle. It is called at the end of a live reply chain
     * and in offline mode.
     */
    private void checkAll() {

        // Set before anything else so ChangeViewTask's poll ends at its next wake-up, even while
        // storing and drawing are still running.
        receptionDone = true;

        // Values are stored before they are drawn, so the database holds the data behind each
        // completed check.
        storeData();

        checkBatteryState(extras.getInt(Global.COMM_ACTUAL_BATTERY_STATUS));
        checkSolarSupply((int) extras.getDouble(Global.COMM_ACTUAL_OPEN_CIRCUIT_VOLTAGE));
        checkDeviceTemperature(extras.getInt(Global.COMM_ACTUAL_DEVICE_TEMPERATURE));

        checkNetworkConnection(extras.getInt(Global.COMM_ONSITE_NETWORK_CONNECTION));
        checkNetworkSignal(extras.getInt(Global.COMM_STATUS_NETWORK_SIGNAL));
        checkServerConnection(extras.getInt(Global.COMM_ONSITE_SERVER_CONNECTION));
        checkSIMInserted(extras.getInt(Global.COMM_ONSITE_SIM_INSERTED));
        checkCorrectSIM(extras.getInt(Global.COMM_ONSITE_CORRECT_SIM));

        checkBluetoothDevices();

        // Reveals rows for the paired count now in extras, which may differ from the count seen in
        // onCreate.
        for (int i = 0; i < extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES); i++) {
            StringBuffer bufferTemp = new StringBuffer(Global.COMM_PUMP);
            StringBuffer pumpName = bufferTemp.append(i + 1);

            bluetoothLayoutList.get(i).setVisibility(View.VISIBLE);
            bluetoothLabelList.get(i).setText(extras.getString(pumpName.toString()));
        }
    }

    /**
     * Three bands: above 30 is ok, 11..30 is a warning, and 10 or less, including a missing value
     * read as 0, is an error. For example 25 gives a warning.
     */
    private void checkBatteryState(int batteryPercent) {
        if (batteryPercent > 30) {
            batteryImage.setImageResource(R.drawable.onsite_ok);
            batteryHelp.setVisibility(View.INVISIBLE);
            batteryHelp.setClickable(false);
        } else if (batteryPercent <= 30 && batteryPercent > 10) {
            batteryImage.setImageResource(R.drawable.onsite_warning);
            batteryHelp.setVisibility(View.VISIBLE);
            batteryHelp.setClickable(true);
        } else {
            batteryImage.setImageResource(R.drawable.onsite_error);
            batteryHelp.setVisibility(View.VISIBLE);
            batteryHelp.setClickable(true);
        }
    }

    /**
     * Two bands only: above 4 is ok, anything else is a warning, never an error. For example 4.0
     * gives a warning.
     */
    private void checkSolarSupply(double openCircuitVoltage) {
        if (openCircuitVoltage > 4) {
            solarImage.setImageResource(R.drawable.onsite_ok);
            solarHelp.setVisibility(View.INVISIBLE);
            solarHelp.setClickable(false);
        } else {
            solarImage.setImageResource(R.drawable.onsite_warning);
            solarHelp.setVisibility(View.VISIBLE);
            solarHelp.setClickable(true);
        }
    }

    /**
     * The bands run the other way from the other checks, with high values as the bad case: above
     * 95 is an error, 91..95 is a warning, 90 or below is ok.
     */
    private void checkDeviceTemperature(int deviceTemperature) {
        if (deviceTemperature > 95) {
            temperatureImage.setImageResource(R.drawable.onsite_error);
            temperatureHelp.setVisibility(View.VISIBLE);
            temperatureHelp.setClickable(true);
        } else if (deviceTemperature <= 95 && deviceTemperature > 90) {
            temperatureImage.setImageResource(R.drawable.onsite_warning);
            temperatureHelp.setVisibility(View.VISIBLE);
            temperatureHelp.setClickable(true);
        } else {
            temperatureImage.setImageResource(R.drawable.onsite_ok);
            temperatureHelp.setVisibility(View.INVISIBLE);
            temperatureHelp.setClickable(false);
        }
    }

    /**
     * Above 60 is ok, 21..60 is a warning, 20 or less is an error; for example 43 gives a warning
     * and 20 gives an error.
     */
    private void checkNetworkSignal(int signalStrength) {
        if (signalStrength > 60) {
            gsmqualityimage.setImageResource(R.drawable.onsite_ok);
            gsmQualityHelp.setVisibility(View.INVISIBLE);
            gsmQualityHelp.setClickable(false);
        } else if (signalStrength <= 60 && signalStrength > 20) {
            gsmqualityimage.setImageResource(R.drawable.onsite_warning);
            gsmQualityHelp.setVisibility(View.VISIBLE);
            gsmQualityHelp.setClickable(true);
        } else {
            gsmqualityimage.setImageResource(R.drawable.onsite_error);
            gsmQualityHelp.setVisibility(View.VISIBLE);
            gsmQualityHelp.setClickable(true);
        }
    }

    /**
     * Only exactly 1 is ok; 0, a missing key or any other value shows an error.
     */
    private void checkNetworkConnection(int networkStatus) {
        if (networkStatus == 1) {
            networkImage.setImageResource(R.drawable.onsite_ok);
            networkHelp.setVisibility(View.INVISIBLE);
            networkHelp.setClickable(false);
        } else {
            networkImage.setImageResource(R.drawable.onsite_error);
            networkHelp.setVisibility(View.VISIBLE);
            networkHelp.setClickable(true);
        }
    }

    /**
     * Same rule as the network check: only 1 is ok, every other value is an error.
     */
    private void checkServerConnection(int serverStatus) {
        if (serverStatus == 1) {
            serverImage.setImageResource(R.drawable.onsite_ok);
            serverHelp.setVisibility(View.INVISIBLE);
            serverHelp.setClickable(false);
        } else {
            serverImage.setImageResource(R.drawable.onsite_error);
            serverHelp.setVisibility(View.VISIBLE);
            serverHelp.setClickable(true);
        }
    }

    /**
     * Only 1 is ok; any other value, including a missing key, is an error.
     */
    private void checkSIMInserted(int simStatus) {
        if (simStatus == 1) {
            simInsertedImage.setImageResource(R.drawable.onsite_ok);
            simInsertedHelp.setVisibility(View.INVISIBLE);
            simInsertedHelp.setClickable(false);
        } else {
            simInsertedImage.setImageResource(R.drawable.onsite_error);
            simInsertedHelp.setVisibility(View.VISIBLE);
            simInsertedHelp.setClickable(true);
        }
    }

    /**
     * A value of 1 is ok. Otherwise the stored SIM identifier decides: "0" gives a warning, any
     * other number gives an error, and an identifier that cannot be read also gives a warning.
     */
    private void checkCorrectSIM(int simCorrectStatus) {
        if (simCorrectStatus == 1) {
            simCorrectImage.setImageResource(R.drawable.onsite_ok);
            simCorrectHelp.setVisibility(View.INVISIBLE);
            simCorrectHelp.setClickable(false);
        } else {
            try {
                // Integer.parseInt throws NumberFormatException for null, which is the case when
                // no SIM broadcast has arrived, and for non-numeric text; the catch turns both
                // into a warning.
                if (Integer.parseInt(extras.getString(Global.COMM_SIM_ID)) == 0) {
                    simCorrectImage.setImageResource(R.drawable.onsite_warning);
                    simCorrectHelp.setVisibility(View.VISIBLE);
                    simCorrectHelp.setClickable(true);
                } else {
                    simCorrectImage.setImageResource(R.drawable.onsite_error);
                    simCorrectHelp.setVisibility(View.VISIBLE);
                    simCorrectHelp.setClickable(true);
                }
            } catch (Exception e) {
                simCorrectImage.setImageResource(R.drawable.onsite_warning);
                simCorrectHelp.setVisibility(View.VISIBLE);
                simCorrectHelp.setClickable(true);
            }
        }
    }

    /**
     * Rates each of the eight slots by its success ratio: successes above 80 % of attempts are ok,
     * above 50 % a warning, otherwise an error. Rows for unpaired slots stay hidden, but their
     * icons are still set.
     */
    private void checkBluetoothDevices() {

        // Doubles keep the fractional threshold. Demo slot 1: 140 > 142 * 0.8 = 113.6 is ok. Slot
        // 2: 7 is not above 8.0 but is above 5.0, so it is a warning. Slot 3: 4 is above neither,
        // so it is an error. With 0 of 0 both tests are 0 > 0 and fail, giving an error.
        if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_1) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_1) * (double) 0.8)) {
            bluetoothImage1.setImageResource(R.drawable.onsite_ok);
            bluetoothHelp1.setVisibility(View.INVISIBLE);
        } else if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_1) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_1) * (double) 0.5)) {
            bluetoothImage1.setImageResource(R.drawable.onsite_warning);
            bluetoothHelp1.setVisibility(View.VISIBLE);
        } else {
            bluetoothImage1.setImageResource(R.drawable.onsite_error);
            bluetoothHelp1.setVisibility(View.VISIBLE);
        }

        if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_2) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_2) * (double) 0.8)) {
            bluetoothImage2.setImageResource(R.drawable.onsite_ok);
            bluetoothHelp2.setVisibility(View.INVISIBLE);
        } else if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_2) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_2) * (double) 0.5)) {
            bluetoothImage2.setImageResource(R.drawable.onsite_warning);
            bluetoothHelp2.setVisibility(View.VISIBLE);
        } else {
            bluetoothImage2.setImageResource(R.drawable.onsite_error);
            bluetoothHelp2.setVisibility(View.VISIBLE);
        }

        if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_3) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_3) * (double) 0.8)) {
            bluetoothImage3.setImageResource(R.drawable.onsite_ok);
            bluetoothHelp3.setVisibility(View.INVISIBLE);
        } else if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_3) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_3) * (double) 0.5)) {
            bluetoothImage3.setImageResource(R.drawable.onsite_warning);
            bluetoothHelp3.setVisibility(View.VISIBLE);
        } else {
            bluetoothImage3.setImageResource(R.drawable.onsite_error);
            bluetoothHelp3.setVisibility(View.VISIBLE);
        }

        if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_4) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_4) * (double) 0.8)) {
            bluetoothImage4.setImageResource(R.drawable.onsite_ok);
            bluetoothHelp4.setVisibility(View.INVISIBLE);
        } else if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_4) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_4) * (double) 0.5)) {
            bluetoothImage4.setImageResource(R.drawable.onsite_warning);
            bluetoothHelp4.setVisibility(View.VISIBLE);
        } else {
            bluetoothImage4.setImageResource(R.drawable.onsite_error);
            bluetoothHelp4.setVisibility(View.VISIBLE);
        }

        if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_5) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_5) * (double) 0.8)) {
            bluetoothImage5.setImageResource(R.drawable.onsite_ok);
            bluetoothHelp5.setVisibility(View.INVISIBLE);
        } else if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_5) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_5) * (double) 0.5)) {
            bluetoothImage5.setImageResource(R.drawable.onsite_warning);
            bluetoothHelp5.setVisibility(View.VISIBLE);
        } else {
            bluetoothImage5.setImageResource(R.drawable.onsite_error);
            bluetoothHelp5.setVisibility(View.VISIBLE);
        }

        if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_6) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_6) * (double) 0.8)) {
            bluetoothImage6.setImageResource(R.drawable.onsite_ok);
            bluetoothHelp6.setVisibility(View.INVISIBLE);
        } else if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_6) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_6) * (double) 0.5)) {
            bluetoothImage6.setImageResource(R.drawable.onsite_warning);
            bluetoothHelp6.setVisibility(View.VISIBLE);
        } else {
            bluetoothImage6.setImageResource(R.drawable.onsite_error);
            bluetoothHelp6.setVisibility(View.VISIBLE);
        }

        if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_7) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_7) * (double) 0.8)) {
            bluetoothImage7.setImageResource(R.drawable.onsite_ok);
            bluetoothHelp7.setVisibility(View.INVISIBLE);
        } else if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_7) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_7) * (double) 0.5)) {
            bluetoothImage7.setImageResource(R.drawable.onsite_warning);
            bluetoothHelp7.setVisibility(View.VISIBLE);
        } else {
            bluetoothImage7.setImageResource(R.drawable.onsite_error);
            bluetoothHelp7.setVisibility(View.VISIBLE);
        }

        if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_8) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_8) * (double) 0.8)) {
            bluetoothImage8.setImageResource(R.drawable.onsite_ok);
            bluetoothHelp8.setVisibility(View.INVISIBLE);
        } else if ((double) extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_8) > ((double) extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION_8) * (double) 0.5)) {
            bluetoothImage8.setImageResource(R.drawable.onsite_warning);
            bluetoothHelp8.setVisibility(View.VISIBLE);
        } else {
            bluetoothImage8.setImageResource(R.drawable.onsite_error);
            bluetoothHelp8.setVisibility(View.VISIBLE);
        }
    }

    private class SimulateChangeViewTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task object is created, on the thread that creates it, before execute is
         * called.
         */
        ProgressDialog progressDialog = BaseUtils.buildSpinnerProgressDialog(CommOverview.this,
                CommOverview.this.getString(R.string.com_actual_checking), false);

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Four sleeps of 500 ms make about 2 s; an interruption is logged and the loop
            // continues with the next sleep.
            for (int i = 0; i < 4; i++) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            BaseUtils.dismissProgressDialog(CommOverview.this, progressDialog);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Sends a data request once bound, then polls receptionDone every 500 ms until checkAll sets it
     * or the counter gives up. The wait for the binding counts too. The counter trips when count
     * reaches 41, and the loop exits after 42 sleeps at most, about 21 s.
     */
    private class ChangeViewTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog = BaseUtils.buildSpinnerProgressDialog(CommOverview.this,
                CommOverview.this.getString(R.string.com_actual_checking), false);

        /**
         * Shared by the bind wait and the reply wait, so both draw on one budget instead of each
         * getting a full timeout.
         */
        int count = 0;

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The request is sent from the background thread before waiting. The binding that
            // onStart asks for comes back after this task may have started, so the request waits
            // for it within the same count. When still unbound, nothing is sent and the loop
            // simply waits for its timeout.
            while (!mBound && count <= 40) {
                count++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
            // This is the first request in the chain; its reply reaches commStatusReceiver, which
            // requests the rest.
            if (mBound) {
                if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                    byte[] sendMsg = new byte[2];
                    sendMsg[0] = (byte) 0xFE;
                    sendMsg[1] = (byte) 0x98;
                    mService.send(sendMsg);
                } else {
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_COMM_STATUS_DATA);
                }
            }

            // Exits when checkAll sets receptionDone, or when the counter passes 40 and the loop
            // sets the flag itself.
            while (!receptionDone) {
                if (count > 40) {
                    // On timeout no check runs, so the icons keep whatever they showed before.
                    receptionDone = true;
                }

                count++;

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            BaseUtils.dismissProgressDialog(CommOverview.this, progressDialog);
            // Runs on the main thread after the wait and clears all four flags, so the next check
            // starts from zero.
            statusMessageReceived = false;
            actualMessageReceived = false;
            btInfoMessageReceived = false;
            receptionDone = false;
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Writes the current values as one row edited under the communicator's V2_BT_MAC_ADDRESS
     * string; the column names are the literal keys below.
     */
    private void storeData() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("battery_state", extras.getInt(Global.COMM_ACTUAL_BATTERY_STATUS));
        contentValues.put("solar_supply", extras.getDouble(Global.COMM_ACTUAL_OPEN_CIRCUIT_VOLTAGE));
        contentValues.put("device_temperature", extras.getInt(Global.COMM_ACTUAL_DEVICE_TEMPERATURE));
        contentValues.put("network_connection", extras.getInt(Global.COMM_ONSITE_NETWORK_CONNECTION));
        contentValues.put("server_connection", extras.getInt(Global.COMM_ONSITE_SERVER_CONNECTION));
        contentValues.put("gsm_quality", extras.getInt(Global.COMM_STATUS_NETWORK_SIGNAL));
        contentValues.put("sim_inserted", extras.getInt(Global.COMM_ONSITE_SIM_INSERTED));
        contentValues.put("correct_sim", extras.getInt(Global.COMM_ONSITE_CORRECT_SIM));
        contentValues.put("paired_devices", extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES));

        // Adds three columns per paired device with a 1-based suffix; two devices give
        // bluetooth_device_1, bluetooth_success_1, bluetooth_total_1, and the same three ending in
        // 2.
        for (int i = 0; i < extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES); i++) {
            StringBuffer bufferTemp1 = new StringBuffer("bluetooth_device_");
            StringBuffer bufferTemp2 = new StringBuffer("bluetooth_success_");
            StringBuffer bufferTemp3 = new StringBuffer("bluetooth_total_");
            StringBuffer bufferTemp4 = new StringBuffer(Global.COMM_PUMP);

            StringBuffer bluetoothDevice = bufferTemp1.append(i + 1);
            StringBuffer bluetoothSuccess = bufferTemp2.append(i + 1);
            StringBuffer bluetoothTotal = bufferTemp3.append(i + 1);
            StringBuffer pumpName = bufferTemp4.append(i + 1);

            // The device column holds the pump name read from the COMM_PUMP-plus-number key.
            contentValues.put(bluetoothDevice.toString(), extras.getString(pumpName.toString()));
            contentValues.put(bluetoothSuccess.toString(), extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION + (i + 1)));
            contentValues.put(bluetoothTotal.toString(), extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION + (i + 1)));
        }

        db.editCommConnection(contentValues, extras.getString(Global.V2_BT_MAC_ADDRESS), false);
    }

    /**
     * Loads the last stored values for this communicator back into extras, so the check methods
     * can run on them as on live data.
     */
    private void requireFromDatabase() {
        Bundle resultData = db.queryCommunicatorStoredData(extras.getString(Global.V2_BT_MAC_ADDRESS));

        extras.putInt(Global.COMM_ACTUAL_BATTERY_STATUS, resultData.getInt(Global.COMM_ACTUAL_BATTERY_STATUS));
        extras.putDouble(Global.COMM_ACTUAL_OPEN_CIRCUIT_VOLTAGE, resultData.getDouble(Global.COMM_ACTUAL_OPEN_CIRCUIT_VOLTAGE));
        extras.putInt(Global.COMM_ACTUAL_DEVICE_TEMPERATURE, resultData.getInt(Global.COMM_ACTUAL_DEVICE_TEMPERATURE));

        extras.putInt(Global.COMM_ONSITE_NETWORK_CONNECTION, resultData.getInt(Global.COMM_ONSITE_NETWORK_CONNECTION));
        extras.putInt(Global.COMM_ONSITE_SERVER_CONNECTION, resultData.getInt(Global.COMM_ONSITE_SERVER_CONNECTION));
        extras.putInt(Global.COMM_STATUS_NETWORK_SIGNAL, resultData.getInt(Global.COMM_STATUS_NETWORK_SIGNAL));
        extras.putInt(Global.COMM_ONSITE_SIM_INSERTED, resultData.getInt(Global.COMM_ONSITE_SIM_INSERTED));
        extras.putInt(Global.COMM_ONSITE_CORRECT_SIM, resultData.getInt(Global.COMM_ONSITE_CORRECT_SIM));
        // The paired count is copied before the loop, so the loop runs over the stored count.
        extras.putInt(Global.COMM_STATUS_PAIRED_DEVICES, resultData.getInt(Global.COMM_STATUS_PAIRED_DEVICES));

        for (int i = 0; i < extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES); i++) {
            // Per-device keys are built by appending the 1-based index to the base key, the same
            // way the receivers build pump name keys.
            extras.putString(Global.COMM_PUMP + (i + 1), resultData.getString(Global.COMM_PUMP + (i + 1)));
            extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION + (i + 1), resultData.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION + (i + 1)));
            extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION + (i + 1), resultData.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION + (i + 1)));
        }
    }

    /**
     * A live session first sends data requests so that CommActual receives fresh values, once the
     * binding has come back; before that, CommActual asks for them itself when bound. Demo and
     * offline sessions only pass on the current bundle.
     */
    private void startActual() {
        Intent intent = new Intent(this, CommActual.class);

        // Requests are sent only when all three hold: not demo, online, and bound.
        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 0 && extras.getBoolean(Global.ONLINE_STATUS) && mBound) {
            // Protocol 0 or 1 sends two raw two-byte commands in order; other versions send four
            // V2 requests: status, actual data, Bluetooth info and SIM info.
            if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                byte[] sendMsg = new byte[2];
                sendMsg[0] = (byte) 0xFE;
                sendMsg[1] = (byte) 0x98;
                mService.send(sendMsg);

                sendMsg[0] = (byte) 0xFE;
                sendMsg[1] = (byte) 0x96;
                mService.send(sendMsg);
            } else {
                protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_COMM_STATUS_DATA);
                protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_COMM_ACTUAL_DATA);
                protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_BT_INFO);
                protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_SIM_INFO);
            }
        }

        // The bundle is attached as it stands when CommActual starts; replies to the requests
        // above do not reach this copy.
        intent.putExtras(extras);
        // The request code is the COMM_ACTUAL ordinal that onActivityResult decodes back into the
        // enum.
        startActivityForResult(intent, Global.connectionCode.COMM_ACTUAL.ordinal());
    }

    /**
     * Shows a cancelable dialog with a single OK button; the empty listener adds nothing, since an
     * AlertDialog button closes the dialog itself.
     */
    private void showHelpDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);

        builder.setPositiveButton(
                R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * Public with a single View parameter, the form an android:onClick layout attribute needs;
     * picks the title and text by the id of the clicked help icon.
     */
    public void helpOnClick(View view) {
        switch (view.getId()) {
            case R.id.overview_battery_help:
                showHelpDialog(getString(R.string.com_site_help1), getString(R.string.com_site_help2));
                break;
            case R.id.overview_solar_help:
                showHelpDialog(getString(R.string.com_site_help3), getString(R.string.com_site_help4));
                break;
            case R.id.overview_temperature_help:
                showHelpDialog(getString(R.string.com_site_help5), getString(R.string.com_site_help6));
                break;
            case R.id.overview_network_help:
                showHelpDialog(getString(R.string.com_site_help7), getString(R.string.com_site_help8));
                break;
            case R.id.overview_server_help:
                showHelpDialog(getString(R.string.com_site_help9), getString(R.string.com_site_help10));
                break;
            case R.id.overview_gsm_quality_help:
                showHelpDialog(getString(R.string.com_site_help11), getString(R.string.com_site_help12));
                break;
            case R.id.overview_sim_inserted_help:
                showHelpDialog(getString(R.string.com_site_help13), getString(R.string.com_site_help14));
                break;
            case R.id.overview_sim_correct_help:
                // Drawables loaded from the same resource share one ConstantState, so this test is
                // true exactly when checkCorrectSIM last showed the warning icon, meaning the SIM
                // identifier was 0 or could not be read.
                if (simCorrectImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.onsite_warning).getConstantState()) {
                    showHelpDialog("SIM information", "SIM information can't be read.");
                    break;
                }
                // The error case reuses the SIM-inserted help text as its message, under its own
                // title.
                showHelpDialog(getString(R.string.com_site_help15), getString(R.string.com_site_help14));
                break;
            case R.id.overview_bluetooth_device_1_help:
                // Each Bluetooth help dialog is titled with its row's pump label and shares one
                // message.
                showHelpDialog(bluetoothLabelList.get(0).getText().toString(), getString(R.string.com_site_help19));
                break;
            case R.id.overview_bluetooth_device_2_help:
                showHelpDialog(bluetoothLabelList.get(1).getText().toString(), getString(R.string.com_site_help19));
                break;
            case R.id.overview_bluetooth_device_3_help:
                showHelpDialog(bluetoothLabelList.get(2).getText().toString(), getString(R.string.com_site_help19));
                break;
            case R.id.overview_bluetooth_device_4_help:
                showHelpDialog(bluetoothLabelList.get(3).getText().toString(), getString(R.string.com_site_help19));
                break;
            case R.id.overview_bluetooth_device_5_help:
                showHelpDialog(bluetoothLabelList.get(4).getText().toString(), getString(R.string.com_site_help19));
                break;
            case R.id.overview_bluetooth_device_6_help:
                showHelpDialog(bluetoothLabelList.get(5).getText().toString(), getString(R.string.com_site_help19));
                break;
            case R.id.overview_bluetooth_device_7_help:
                showHelpDialog(bluetoothLabelList.get(6).getText().toString(), getString(R.string.com_site_help19));
                break;
            case R.id.overview_bluetooth_device_8_help:
                showHelpDialog(bluetoothLabelList.get(7).getText().toString(), getString(R.string.com_site_help19));
                break;
        }
    }
}
