/*
 * Shows the live state of one communication device: battery, irradiation, temperature, a
 * countdown, firmware and hardware versions, GSM quality, cell data, SIM ID, server address and,
 * for up to eight paired devices, their Bluetooth connection counts. The launching Intent's extras
 * seed the screen, and in demo mode fixed values are written straight into the views and that
 * bundle. Otherwise onStart binds the Bluetooth service and starts two background tasks:
 * firstRequest asks once and shows a spinner until every answer arrives or it times out, and
 * requestActual asks again every 10 seconds. Answers come back as broadcasts, and six receivers
 * update the views and copy values into the shared extras bundle. That bundle later decides the
 * result code set by setReturnResult.
 */
package com.torvifen.communicator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The activity keeps one working Bundle, extras, that the receivers, the demo branch, the export
 * and the result code all read and write, so a key written by one path is seen by the others.
 */
public class CommActual extends AppCompatActivity {

    private static final String TAG = "CommActual";
    /**
     * Formats numbers with their unit text; it is built from the US-units preference, so labels
     * and values switch units together.
     */
    private Output output;

    private DeviceSettings deviceSettings;
    /**
     * Read only when the export builds its own Output, so the file's header units follow the same
     * preference as the screen.
     */
    private boolean useUsUnits;

    /**
     * Captured once in onCreate; the confirmation dialog copies its fields into the current*
     * values, so they hold the time the activity was created, not the time OK was pressed.
     */
    private Calendar todayDate;

    /**
     * Starts as the launching Intent's extras and then collects values from the demo branch and
     * the status, SIM and server receivers; checkSuccessTotalConnection, the export and
     * setReturnResult all read from it.
     */
    private Bundle extras;

    /**
     * Set true only in onServiceConnected and cleared in onStop, onPause and
     * onServiceDisconnected; both request tasks send nothing while it is false.
     */
    boolean mBound = false;
    Bluetooth mService;
    /**
     * Created in onServiceConnected from the bound service and the extras bundle, and used only
     * when the protocol version is neither 0 nor 1.
     */
    private ProtocolOutputStreamV2 protocolOutputStreamV2;

    /**
     * Zero until the confirmation dialog's OK button fills them; the export writes them into its
     * date and time columns without zero padding.
     */
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private int currentHour = 0;
    private int currentMinute = 0;
    private int currentSecond = 0;

    /**
     * Loop condition of requestActual: onStart sets it true, and onPause and
     * firstRequest.onCancelled clear it so the 10 second loop ends.
     */
    private boolean isRequest = true;
    /**
     * Kept so onPause can cancel the repeating task; firstRequest is not stored and finishes on
     * its own through its answer wait.
     */
    private requestActual requestTask;

    /**
     * Each flag is set by one receiver when its broadcast arrives, polled by firstRequest until
     * all five are true, and reset in firstRequest.onPostExecute.
     */
    private boolean actualMessageReceived = false;
    private boolean statusMessageReceived = false;
    private boolean btInfoMessageReceived = false;
    private boolean simMessageReceived = false;
    private boolean serverMessageReceived = false;

    /**
     * Slot i of each of these four lists belongs to paired device i + 1; onCreate fills each with
     * exactly eight views, so any paired-device count above 8 would make get(i) throw
     * IndexOutOfBoundsException.
     */
    private ArrayList<LinearLayout> btDeviceLayoutList = new ArrayList<>();
    private ArrayList<TextView> btDeviceLabelList = new ArrayList<>();
    private ArrayList<TextView> btDeviceValueList = new ArrayList<>();
    private ArrayList<ImageView> btDeviceHelpList = new ArrayList<>();

    /**
     * Parallel to each other: entry i holds the successful and total connection counts of device i
     * + 1, and helpOnClick reads them by the same index.
     */
    private ArrayList<Integer> btSuccessList = new ArrayList<>();
    private ArrayList<Integer> btTotalList = new ArrayList<>();

    private TextView BatteryValue;
    private TextView IrradiationValue;
    private TextView DeviceTemperatureValue;
    private TextView CountDown_Value;

    private TextView GSMQualityValue;

    private TextView SoftwareValue;
    private TextView HardwareValue;

    private TextView MCCValue;
    private TextView MNCValue;
    private TextView CellID;

    private TextView serverAddressValue;

    private TextView simIDValue;

    /**
     * Receivers are registered before the views are looked up. This is harmless because broadcasts
     * registered without a handler are delivered on the main thread, so no onReceive can run
     * before onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.comm_actual);

        extras = getIntent().getExtras();
        SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance(this.getApplicationContext());
        // The boolean from the preferences picks US units; both this Output and useUsUnits read
        // the same key with default false.
        output = new Output(preferences.getBoolean(Global.SETTINGS_USE_US_UNITS, false), false);

        useUsUnits = preferences.getBoolean(Global.SETTINGS_USE_US_UNITS, false);
        deviceSettings = DeviceSettings.getInstance();

        // Only this one snapshot is taken; getConfirmation reads its fields later.
        todayDate = new GregorianCalendar();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Global.ONLINE_STATUS);
        // Each of the six receivers registered here is unregistered in onDestroy, so they stay
        // active across onPause and onStop and can still update views while the activity is in the
        // background.
        registerReceiver(connectStateReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(Global.COMM_ACTUAL);
        registerReceiver(commActualReceiver, intentFilter2);

        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction(Global.COMM_STATUS);
        registerReceiver(commStatusReceiver, intentFilter3);

        IntentFilter intentFilter4 = new IntentFilter();
        intentFilter4.addAction(Global.COMM_BT_INFO);
        registerReceiver(commBtInfoReceiver, intentFilter4);

        IntentFilter intentFilter5 = new IntentFilter();
        intentFilter5.addAction(Global.COMM_SIM);
        registerReceiver(simReceiver, intentFilter5);

        IntentFilter intentFilter6 = new IntentFilter();
        intentFilter6.addAction(Global.COMM_SERVER);
        registerReceiver(serverReceiver, intentFilter6);

        TextView commName = (TextView) findViewById(R.id.title_tv);

        LinearLayout serverAddressLayout = (LinearLayout) findViewById(R.id.comm_actual_server_address_layout);
        // The server address row is hidden, although serverReceiver and demo mode still set its
        // text.
        serverAddressLayout.setVisibility(View.GONE);

        TextView BatteryLabel = (TextView) findViewById(R.id.comm_actual_battery_label);
        BatteryValue = (TextView) findViewById(R.id.comm_actual_battery_value);
        TextView IrradiationLabel = (TextView) findViewById(R.id.comm_actual_irridiation_label);
        IrradiationValue = (TextView) findViewById(R.id.comm_actual_irridiation_value);
        TextView DeviceTemperatureLabel = (TextView) findViewById(R.id.comm_actual_device_temp_label);
        DeviceTemperatureValue = (TextView) findViewById(R.id.comm_actual_device_temp_value);
        TextView CountDownLabel = (TextView) findViewById(R.id.comm_actual_count_down_label);
        CountDown_Value = (TextView) findViewById(R.id.comm_actual_count_down_value);

        SoftwareValue = (TextView) findViewById(R.id.comm_actual_software_value);
        HardwareValue = (TextView) findViewById(R.id.comm_actual_hardware_value);

        TextView GSMQualityLabel = (TextView) findViewById(R.id.comm_actual_gsm_quality_label);
        GSMQualityValue = (TextView) findViewById(R.id.comm_actual_gsm_quality_value);

        MCCValue = (TextView) findViewById(R.id.comm_actual_mcc_value);
        MNCValue = (TextView) findViewById(R.id.comm_actual_mnc_value);
        CellID = (TextView) findViewById(R.id.comm_actual_cellid_value);

        simIDValue = (TextView) findViewById(R.id.comm_actual_SIM_ID_value);

        serverAddressValue = (TextView) findViewById(R.id.comm_actual_server_address_value);

        LinearLayout btDeviceLayout1 = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_1_layout);
        LinearLayout btDeviceLayout2 = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_2_layout);
        LinearLayout btDeviceLayout3 = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_3_layout);
        LinearLayout btDeviceLayout4 = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_4_layout);
        LinearLayout btDeviceLayout5 = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_5_layout);
        LinearLayout btDeviceLayout6 = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_6_layout);
        LinearLayout btDeviceLayout7 = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_7_layout);
        LinearLayout btDeviceLayout8 = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_8_layout);
        btDeviceLayoutList.add(btDeviceLayout1);
        btDeviceLayoutList.add(btDeviceLayout2);
        btDeviceLayoutList.add(btDeviceLayout3);
        btDeviceLayoutList.add(btDeviceLayout4);
        btDeviceLayoutList.add(btDeviceLayout5);
        btDeviceLayoutList.add(btDeviceLayout6);
        btDeviceLayoutList.add(btDeviceLayout7);
        btDeviceLayoutList.add(btDeviceLayout8);

        TextView btDeviceLabel1 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_1_label);
        TextView btDeviceLabel2 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_2_label);
        TextView btDeviceLabel3 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_3_label);
        TextView btDeviceLabel4 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_4_label);
        TextView btDeviceLabel5 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_5_label);
        TextView btDeviceLabel6 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_6_label);
        TextView btDeviceLabel7 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_7_label);
        TextView btDeviceLabel8 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_8_label);
        btDeviceLabelList.add(btDeviceLabel1);
        btDeviceLabelList.add(btDeviceLabel2);
        btDeviceLabelList.add(btDeviceLabel3);
        btDeviceLabelList.add(btDeviceLabel4);
        btDeviceLabelList.add(btDeviceLabel5);
        btDeviceLabelList.add(btDeviceLabel6);
        btDeviceLabelList.add(btDeviceLabel7);
        btDeviceLabelList.add(btDeviceLabel8);

        TextView btDeviceValue1 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_1_value);
        TextView btDeviceValue2 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_2_value);
        TextView btDeviceValue3 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_3_value);
        TextView btDeviceValue4 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_4_value);
        TextView btDeviceValue5 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_5_value);
        TextView btDeviceValue6 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_6_value);
        TextView btDeviceValue7 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_7_value);
        TextView btDeviceValue8 = (TextView) findViewById(R.id.comm_actual_bluetooth_device_8_value);
        btDeviceValueList.add(btDeviceValue1);
        btDeviceValueList.add(btDeviceValue2);
        btDeviceValueList.add(btDeviceValue3);
        btDeviceValueList.add(btDeviceValue4);
        btDeviceValueList.add(btDeviceValue5);
        btDeviceValueList.add(btDeviceValue6);
        btDeviceValueList.add(btDeviceValue7);
        btDeviceValueList.add(btDeviceValue8);

        ImageView btDeviceHelp1 = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_1_help);
        ImageView btDeviceHelp2 = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_2_help);
        ImageView btDeviceHelp3 = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_3_help);
        ImageView btDeviceHelp4 = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_4_help);
        ImageView btDeviceHelp5 = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_5_help);
        ImageView btDeviceHelp6 = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_6_help);
        ImageView btDeviceHelp7 = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_7_help);
        ImageView btDeviceHelp8 = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_8_help);
        btDeviceHelpList.add(btDeviceHelp1);
        btDeviceHelpList.add(btDeviceHelp2);
        btDeviceHelpList.add(btDeviceHelp3);
        btDeviceHelpList.add(btDeviceHelp4);
        btDeviceHelpList.add(btDeviceHelp5);
        btDeviceHelpList.add(btDeviceHelp6);
        btDeviceHelpList.add(btDeviceHelp7);
        btDeviceHelpList.add(btDeviceHelp8);

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, backButton);

        Button sendButton = (Button) findViewById(R.id.send_button);
        // The send button is hidden, so the send and confirmation path is not reachable from it on
        // this screen.
        sendButton.setVisibility(View.GONE);
        BaseUtils.enableButton(this, sendButton);

        // Each label adds, in brackets, the text outputString returns for 0.0 with these flags for
        // the matching value type, so the unit part follows the US-units setting.
        BatteryLabel.setText(getString(R.string.com_actual_battery) + " [" + output.outputString(0.0, Output.ValueType.PERCENTAGE, false, true) + "]");
        IrradiationLabel.setText(getString(R.string.com_actual_irr) + " [" + output.outputString(0.0, Output.ValueType.WATTPERSQM, false, true) + "]");
        DeviceTemperatureLabel.setText(getString(R.string.com_actual_temp) + " [" + output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true) + "]");
        CountDownLabel.setText(getString(R.string.com_actual_countdown));
        GSMQualityLabel.setText(getString(R.string.com_actual_network) + " [" + output.outputString(0.0, Output.ValueType.PERCENTAGE, false, true) + "]");
        // The title comes from the caller's COMM_NAME; the export also uses it as the file name
        // prefix.
        commName.setText(extras.getString(Global.COMM_NAME));

        // Fills the count lists from the caller's bundle; they are cleared and rebuilt again after
        // the demo branch, so only the second pass decides what is shown.
        btSuccessList.clear();
        btTotalList.clear();

        // Keys are built as base name plus index, e.g. for i = 0 the suffix "1"; Bundle.getInt
        // returns 0 for a missing key, so an absent count shows as 0.
        for (int i = 0; i < extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES); i++) {
            StringBuffer success = new StringBuffer(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION);
            StringBuffer total = new StringBuffer(Global.COMM_ONSITE_TOTAL_CONNECTION);
            StringBuffer pumpName = new StringBuffer(Global.COMM_PUMP);

            success.append(i + 1);
            total.append(i + 1);
            pumpName.append(i + 1);

            btSuccessList.add(extras.getInt(success.toString()));
            btTotalList.add(extras.getInt(total.toString()));
        }

        // Demo mode is chosen by COMM_IS_DEMO_COMM == 1 in the extras; it fills the views with
        // fixed readings and stores three demo devices in the bundle, and onStart then skips
        // binding and requests.
        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 1) {
            //dummy pump 3 pcs

            BatteryValue.setText(output.outputString(70.0, Output.ValueType.PERCENTAGE, true, false));
            IrradiationValue.setText(output.outputString(900.0, Output.ValueType.WATTPERSQM, true, false));
            DeviceTemperatureValue.setText(output.outputString(32.0, Output.ValueType.TEMPERATURE, true, false));
            // 3 * 60 + 42 = 222 seconds, which showTime renders as "03:42".
            CountDown_Value.setText(showTime(3 * 60 + 42));

            SoftwareValue.setText("5.20");
            HardwareValue.setText("4");

            GSMQualityValue.setText(output.outputString(64.5, Output.ValueType.PERCENTAGE, true, false));

            MCCValue.setText("262");
            MNCValue.setText("03");
            CellID.setText("46227");

            simIDValue.setText("89492100329510782177");
            serverAddressValue.setText(getString(R.string.com_actual_p_server));

            // Writing the device count and counts into extras lets the common loop below show the
            // demo devices exactly like real ones.
            extras.putInt(Global.COMM_STATUS_PAIRED_DEVICES, 3);

            // All three totals are 2000, which is at least 100, so checkSuccessTotalConnection
            // shows percentages: 2000/2000 is 100.00 %, 1500/2000 is 75.00 % and 400/2000 is 20.00
            // %.
            extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_1, 2000);
            extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_2, 2000);
            extras.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_3, 2000);

            extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_1, 2000);
            extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_2, 1500);
            extras.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_3, 400);

            extras.putString(Global.COMM_PUMP_1, "DEMO PUMP 1");
            extras.putString(Global.COMM_PUMP_2, "DEMO PUMP 2");
            extras.putString(Global.COMM_PUMP_3, "DEMO PUMP 3");

        }

        // The lists are rebuilt here so they match the device count now in extras, including any
        // demo values written just above.
        btSuccessList.clear();
        btTotalList.clear();

        // All eight rows are hidden first, then only the first N are shown, so a row left over
        // from earlier stays hidden.
        for (int i = 0; i < 8; i++) {
            btDeviceLayoutList.get(i).setVisibility(View.GONE);
        }

        // The count comes from the extras, so it must not exceed the eight prepared rows, since
        // get(i) on the view lists would throw.
        for (int i = 0; i < extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES); i++) {
            StringBuffer success = new StringBuffer(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION);
            StringBuffer total = new StringBuffer(Global.COMM_ONSITE_TOTAL_CONNECTION);
            StringBuffer pumpName = new StringBuffer(Global.COMM_PUMP);

            success.append(i + 1);
            total.append(i + 1);
            pumpName.append(i + 1);

            btSuccessList.add(extras.getInt(success.toString()));
            btTotalList.add(extras.getInt(total.toString()));

            btDeviceLayoutList.get(i).setVisibility(View.VISIBLE);
            // Pump names use the key COMM_PUMP plus index; a missing key makes getString return
            // null, which leaves the label empty.
            btDeviceLabelList.get(i).setText(extras.getString(pumpName.toString()));
        }

        // Writes the count or percentage text and sets help icon visibility for every row just
        // made visible.
        checkSuccessTotalConnection(btSuccessList, btTotalList);
    }

    /**
     * Activity (CommActual) onStart method
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Live requests run only for a real device that the caller reported online; demo screens
        // and offline entries keep their starting values.
        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 0) {
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                // Bind to Bluetooth
                Intent mIntent = new Intent(this, Bluetooth.class);
                // Binding completes asynchronously in mConnection, so mBound can still be false
                // when the tasks below make their first pass, and nothing is sent on that pass.
                bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);

                // Set before starting requestActual, because onPause cleared it and the loop would
                // otherwise end at once after a resume.
                isRequest = true;
                // THREAD_POOL_EXECUTOR lets both tasks run at the same time; on the default serial
                // executor requestActual would wait for firstRequest to finish.
                new firstRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                requestTask = new requestActual();
                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Activity (CommActual) onStop method
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Unbind from the service only if mBound is true
        if (mBound) {
            // Unbinding stops sends: the tasks check mBound, and the flag is cleared here together
            // with the unbind.
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * Activity (CommActual) onPause method
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Clearing isRequest and cancelling the task end requestActual's loop, but only after its
        // current sleep of up to 10 seconds.
        isRequest = false;
        if (requestTask != null) {
            // cancel(false) does not interrupt the running thread, so the sleeping task sees the
            // cancellation only when it next checks the loop condition.
            requestTask.cancel(false);
        }
        // Unbind from the service if mBound is true
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * Activity (CommActual) onDestroy method
     */
    @Override
    public void onDestroy() {
        // Unregistering is wrapped so an exception, for example from a receiver that is not
        // registered, is logged and super.onDestroy still runs; the remaining unregistrations in
        // the block are skipped after such an exception.
        try {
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
            if (simReceiver != null) {
                unregisterReceiver(simReceiver);
            }
            if (serverReceiver != null) {
                unregisterReceiver(serverReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        super.onDestroy();
    }

    /**
     * Formats a number of seconds as mm:ss
     *
     * @param time
     * @return string(time)
     */
    private String showTime(int time) {
        // Minutes are time / 60 and seconds time % 60, each padded to two digits when below 10:
        // 222 gives "03:42" and 65 gives "01:05"; 6000 gives "100:00", since minutes are not
        // capped.
        String minutes, seconds;
        minutes = String.valueOf((time / 60));
        seconds = String.valueOf((time % 60));
        if (Integer.parseInt(minutes) < 10) {
            minutes = "0" + minutes;
        }
        if (Integer.parseInt(seconds) < 10) {
            seconds = "0" + seconds;
        }
        return minutes + ":" + seconds;
    }

    /**
     * The result code is set before finish so the caller learns whether the connection was lost.
     */
    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setReturnResult();
            finish();
        }
    };
    /**
     * In demo mode a failure dialog is shown instead of the report confirmation, because there is
     * no real device to report on.
     */
    private View.OnClickListener sendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 1) {
                showFailure();
            } else {
                getConfirmation();
            }
        }
    };

    /**
     * ServiceConnection object as the reference to the Bluetooth class.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // get Bluetooth object and use its public methods
            Bluetooth.LocalBinder binder = (Bluetooth.LocalBinder) service;
            // The cast works only when the service returns its Bluetooth.LocalBinder, which is the
            // case for a binding inside the same process.
            mService = binder.getService();
            mBound = true;
            // The protocol stream is built only now because it needs the bound service; the v2
            // branches in the tasks dereference it only after mBound is true.
            protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, extras);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mService and protocolOutputStreamV2 keep their old
            // objects, and the tasks avoid them by checking mBound.
            mBound = false;
        }
    };

    /**
     * Broadcast when the online status is changed.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Check whether it is connected to Activity or not.
            try {
                // Broadcasts with no extras are ignored, and only a false ONLINE_STATUS closes the
                // screen.
                if (intent != null && intent.getExtras() != null){
                    if (!intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {
                        // Recording offline in the shared bundle makes setReturnResult choose
                        // COMM_LOST.
                        extras.putBoolean(Global.ONLINE_STATUS, false);
                        setReturnResult();
                        finish();
                    }
                }
            } catch(Exception e){
                Log.e(TAG, "Exception: " + e.getMessage(), e);
                // On any exception the screen closes without setting a result code first.
                finish();
            }
        }
    };

    /**
     * Broadcast when the CommActual message is received.
     */
    private BroadcastReceiver commActualReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // This local shadows the activity's extras, so the reads below come from the broadcast
            // and nothing here is copied into the activity bundle.
            Bundle extras = intent.getExtras();

            BatteryValue.setText(output.outputString(extras.getInt(Global.COMM_ACTUAL_BATTERY_STATUS), Output.ValueType.PERCENTAGE, true, false));
            IrradiationValue.setText(output.outputString(extras.getInt(Global.COMM_ACTUAL_IRRADIATION), Output.ValueType.WATTPERSQM, true, false));
            DeviceTemperatureValue.setText(output.outputString(extras.getInt(Global.COMM_ACTUAL_DEVICE_TEMPERATURE), Output.ValueType.TEMPERATURE, true, false));
            // The countdown is rebuilt from two parts as high * 256 + low, then cast to int: parts
            // 1.0 and 30.0 give 286 seconds, shown as "04:46".
            CountDown_Value.setText(showTime((int) (extras.getDouble(Global.COMM_ACTUAL_SAMPLE_COUNTER_1) * 256 + extras.getDouble(Global.COMM_ACTUAL_SAMPLE_COUNTER_2))));

            actualMessageReceived = true;

            // For protocol versions 0 and 1 the actual message also satisfies the BT info wait in
            // firstRequest, which in those versions sends only the two raw requests.
            if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                btInfoMessageReceived = true;
            }
        }
    };

    /**
     * Broadcast when the CommStatus message is received.
     */
    private BroadcastReceiver commStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            // Values are first copied into the activity bundle and then shown from it, so the
            // export and later screens see the latest status.
            CommActual.this.extras.putString(Global.COMM_STATUS_FIRMWARE_VERSION, extras.getString(Global.COMM_STATUS_FIRMWARE_VERSION));
            CommActual.this.extras.putInt(Global.COMM_STATUS_HARDWARE_VERSION, extras.getInt(Global.COMM_STATUS_HARDWARE_VERSION));

            CommActual.this.extras.putInt(Global.COMM_STATUS_MOBILE_COUNTRY_CODE, extras.getInt(Global.COMM_STATUS_MOBILE_COUNTRY_CODE));
            CommActual.this.extras.putInt(Global.COMM_STATUS_MOBILE_NETWORK_CODE, extras.getInt(Global.COMM_STATUS_MOBILE_NETWORK_CODE));
            CommActual.this.extras.putInt(Global.COMM_STATUS_CELL_ID, extras.getInt(Global.COMM_STATUS_CELL_ID));

            MCCValue.setText("" + CommActual.this.extras.getInt(Global.COMM_STATUS_MOBILE_COUNTRY_CODE));
            MNCValue.setText("" + CommActual.this.extras.getInt(Global.COMM_STATUS_MOBILE_NETWORK_CODE));
            CellID.setText("" + CommActual.this.extras.getInt(Global.COMM_STATUS_CELL_ID));

            SoftwareValue.setText(CommActual.this.extras.getString(Global.COMM_STATUS_FIRMWARE_VERSION));
            HardwareValue.setText(String.valueOf(CommActual.this.extras.getInt(Global.COMM_STATUS_HARDWARE_VERSION)));

            // Network signal is shown but not stored in the activity bundle, so the export's GSM
            // column keeps the value the caller passed in.
            GSMQualityValue.setText(output.outputString(extras.getInt(Global.COMM_STATUS_NETWORK_SIGNAL), Output.ValueType.PERCENTAGE, true, false));

            // Storing the paired count here updates the loop limit that
            // checkSuccessTotalConnection reads from the activity bundle.
            CommActual.this.extras.putInt(Global.COMM_STATUS_PAIRED_DEVICES, extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES));

            // Rows are reset before the new count is applied, so a drop from, say, 5 to 3 devices
            // hides rows 4 and 5.
            for (int i = 0; i < 8; i++) {
                btDeviceLayoutList.get(i).setVisibility(View.GONE);
            }

            for (int i = 0; i < extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES); i++) {
                StringBuffer pumpName = new StringBuffer(Global.COMM_PUMP);

                pumpName.append(i + 1);

                // Each name is stored under COMM_PUMP plus index and then read back for the label,
                // keeping the bundle and the screen in step.
                CommActual.this.extras.putString(pumpName.toString(), extras.getString(pumpName.toString()));

                btDeviceLayoutList.get(i).setVisibility(View.VISIBLE);
                btDeviceLabelList.get(i).setText(CommActual.this.extras.getString(pumpName.toString()));
            }

            // The status flag is set only after the whole update, once firstRequest can stop
            // waiting for it.
            statusMessageReceived = true;
        }
    };

    /**
     * Broadcast when the CommBtInfo message is received.
     */
    private BroadcastReceiver commBtInfoReceiver = new BroadcastReceiver() {

        // Counts are rebuilt from this broadcast alone. Rows are shown for its device count, but
        // the text is limited by the count held in the activity bundle.
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            // Clearing first means an answer with fewer devices leaves shorter lists, so
            // helpOnClick on a higher slot hits its exception path.
            btSuccessList.clear();
            btTotalList.clear();

            for (int i = 0; i < extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES); i++) {
                StringBuffer success = new StringBuffer(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION);
                StringBuffer total = new StringBuffer(Global.COMM_ONSITE_TOTAL_CONNECTION);

                success.append(i + 1);
                total.append(i + 1);

                btSuccessList.add(extras.getInt(success.toString()));
                btTotalList.add(extras.getInt(total.toString()));

                // Only visibility is set here; pump labels come from the status broadcast or the
                // caller's extras.
                btDeviceLayoutList.get(i).setVisibility(View.VISIBLE);
            }

            checkSuccessTotalConnection(btSuccessList, btTotalList);

            btInfoMessageReceived = true;
        }
    };

    /**
     * Check if the connection is "Total Connection < 100" or "Total Connection >= 100"
     *
     * @param btSuccessList
     * @param btTotalList
     */
    private void checkSuccessTotalConnection(ArrayList<Integer> btSuccessList, ArrayList<Integer> btTotalList) {

        // The loop bound comes from the activity bundle, kept within the list sizes, since a
        // broadcast may list fewer devices.
        for (int i = 0; i < Math.min(extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES), Math.min(btSuccessList.size(), btTotalList.size())); i++) {
            // A total of 0 also takes this branch, so the percentage branch never divides by zero.
            // Below 100 the raw counts are shown, e.g. 45 and 80 give "45/80", and the help icon
            // is made INVISIBLE, which keeps its space.
            if (btTotalList.get(i) < 100) {
                btDeviceValueList.get(i).setText(String.valueOf(btSuccessList.get(i)) + "/" + String.valueOf(btTotalList.get(i)));
                btDeviceValueList.get(i).setVisibility(View.VISIBLE);
                btDeviceHelpList.get(i).setVisibility(View.INVISIBLE);
            } else {
                // The pattern gives two decimals with the separators from Output.formatSymbols:
                // 1500 of 2000 gives 75 formatted as "75.00 %" or with a comma, depending on those
                // symbols.
                DecimalFormat df = new DecimalFormat(",##0.00", Output.formatSymbols);
                btDeviceValueList.get(i).setText(df.format(((double) btSuccessList.get(i) / (double) btTotalList.get(i)) * 100) + " %");
                btDeviceValueList.get(i).setVisibility(View.VISIBLE);
                // The help icon appears only with a percentage, so the raw attempt counts stay
                // available through helpOnClick.
                btDeviceHelpList.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Broadcast when the Sim message is received.
     */
    private BroadcastReceiver simReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Again a local bundle from the broadcast; the SIM ID is copied into the activity
            // bundle before display.
            Bundle extras = intent.getExtras();

            CommActual.this.extras.putString(Global.COMM_SIM_ID, extras.getString(Global.COMM_SIM_ID));

            simIDValue.setText(CommActual.this.extras.getString(Global.COMM_SIM_ID));

            simMessageReceived = true;
        }
    };

    /**
     * Broadcast when the serverAddress message is received.
     */
    private BroadcastReceiver serverReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            // The code is stored first; the label below is then chosen from the stored value.
            CommActual.this.extras.putInt(Global.COMM_SERVER_ADDRESS, extras.getInt(Global.COMM_SERVER_ADDRESS));

            // The same code maps differently by protocol version: for versions 0 and 1, 0 gives
            // the p-server text, 1 the t-server text and anything else settings_hint18; otherwise
            // 0 gives settings_hint18, 1 the p-server text and anything else the t-server text.
            if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                switch (CommActual.this.extras.getInt(Global.COMM_SERVER_ADDRESS)) {
                    case 0:
                        serverAddressValue.setText(getString(R.string.com_actual_p_server));
                        break;
                    case 1:
                        serverAddressValue.setText(getString(R.string.com_actual_t_server));
                        break;
                    default:
                        serverAddressValue.setText(getString(R.string.settings_hint18));
                }
            } else {
                switch (CommActual.this.extras.getInt(Global.COMM_SERVER_ADDRESS)) {
                    case 0:
                        serverAddressValue.setText(getString(R.string.settings_hint18));
                        break;
                    case 1:
                        serverAddressValue.setText(getString(R.string.com_actual_p_server));
                        break;
                    default:
                        serverAddressValue.setText(getString(R.string.com_actual_t_server));
                }
            }

            // This is the last of the five flags firstRequest waits for, and the only one no
            // request in the v2 branch asks for by name.
            serverMessageReceived = true;
        }
    };

    /**
     * onBackPressed method of this activity
     */
    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would receive the default result.
        setReturnResult();
        super.onBackPressed();
    }

    private void getConfirmation() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.com_actual_report));
        // The dialog cannot be cancelled, so the user must press OK or Cancel; Cancel leaves the
        // timestamp fields unchanged.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        currentYear = todayDate.get(GregorianCalendar.YEAR);
                        // Calendar months start at 0, so 1 is added to give the usual 1 to 12
                        // numbering used in the export's date column.
                        currentMonth = todayDate.get(GregorianCalendar.MONTH) + 1;
                        currentDay = todayDate.get(GregorianCalendar.DAY_OF_MONTH);
                        currentHour = todayDate.get(GregorianCalendar.HOUR_OF_DAY);
                        currentMinute = todayDate.get(GregorianCalendar.MINUTE);
                        currentSecond = todayDate.get(GregorianCalendar.SECOND);

                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        alertDialogBuilder.setMessage(R.string.com_actual_hint1);
        AlertDialog alert = alertDialogBuilder.create();
        // Shown through DialogHelper.showDialogWithCheck, as are the failure and help dialogs.
        DialogHelper.showDialogWithCheck(this, alert);
    }

    private void showFailure() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.com_actual_report));
        alertDialogBuilder.setMessage(getString(R.string.com_dash_hint3));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }

    /**
     * Builds a two-row, semicolon-separated text of a header and one data row from the extras
     * bundle and writes it to a .csv file. It returns the ordinal of COMM_EXPORT_SUCCESS when the
     * write fails after opening as well.
     */
    private int commExportFunction() throws IOException {
        String path = Environment.getExternalStorageDirectory() + "/LORENTZ PumpScanner/";
        // This constant is the field separator; rows are split by "\n" in createString.
        final String NEW_LINE = ";";
        Output output = new Output(useUsUnits, false);

        String headerline = "Date" + NEW_LINE +
                "Time" + NEW_LINE +
                "Battery State" + "[" + output.outputString(0.0, Output.ValueType.PERCENTAGE, false, true) + "]" + NEW_LINE +
                "Open Circuit Voltage" + "[" + output.outputString(0.0, Output.ValueType.VOLTAGE_DC, false, true) + "]" + NEW_LINE +
                "Device Temperature" + "[" + output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true) + "]" + NEW_LINE +
                "Network Connection" + NEW_LINE +
                "Server Connection" + NEW_LINE +
                "GSM Quality" + "[" + output.outputString(0.0, Output.ValueType.PERCENTAGE, false, true) + "]" + NEW_LINE +
                "SIM Inserted" + NEW_LINE +
                "Corrent SIM" + NEW_LINE +
                "Paired Devices";

        // Missing keys give 0 through getInt, and the time fields are not zero padded, so 9:05:07
        // is written as "9:5:7"; the open circuit voltage is truncated to an int.
        String dataline = currentDay + "." + currentMonth + "." + currentYear + NEW_LINE +
                currentHour + ":" + currentMinute + ":" + currentSecond + NEW_LINE +
                extras.getInt(Global.COMM_ACTUAL_BATTERY_STATUS) + NEW_LINE +
                (int) extras.getDouble(Global.COMM_ACTUAL_OPEN_CIRCUIT_VOLTAGE) + NEW_LINE +
                extras.getInt(Global.COMM_ACTUAL_DEVICE_TEMPERATURE) + NEW_LINE +
                extras.getInt(Global.COMM_ONSITE_NETWORK_CONNECTION) + NEW_LINE +
                extras.getInt(Global.COMM_ONSITE_SERVER_CONNECTION) + NEW_LINE +
                extras.getInt(Global.COMM_STATUS_NETWORK_SIGNAL) + NEW_LINE +
                extras.getInt(Global.COMM_ONSITE_SIM_INSERTED) + NEW_LINE +
                extras.getInt(Global.COMM_ONSITE_CORRECT_SIM) + NEW_LINE +
                extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES, 0);

        // Indexes run from 1 to 8, and a column is added only while the paired count is at least
        // the index: a count of 3 adds columns 1 to 3, each like "1500 in 2000".
        for (int index = 1; index < 9; index++) {
            if (extras.getInt(Global.COMM_STATUS_PAIRED_DEVICES) >= index) {
                headerline += NEW_LINE + "Bluetooth Attempts " + index;
                dataline = dataline + NEW_LINE + extras.getInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION + index) + " in " + extras.getInt(Global.COMM_ONSITE_TOTAL_CONNECTION + index);
            }
        }

        String createString = headerline + "\n" + dataline;

        // The file name is COMM_NAME plus "_Error Report.csv", so a second export for the same
        // device overwrites the first; a null name yields "null_Error Report.csv".
        String fileName = extras.getString(Global.COMM_NAME) + "_" + "Error Report";
        String fileNewAll = fileName + ".csv";
        File folder = new File(path);
        File file = new File(path + fileNewAll);
        if (!folder.exists()) {
            // mkdir creates only the last directory level and its result is not checked; if it
            // fails, opening the file below throws FileNotFoundException, which is logged and
            // nothing is written.
            folder.mkdir();
        }

        FileOutputStream outFile = null;
        try {
            outFile = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        if (outFile != null) {
            try {
                // getBytes uses the platform default charset, which on Android is UTF-8.
                byte[] data = createString.getBytes();
                outFile.write(data);

            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        if (outFile != null) {
            try {
                outFile.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);

                if (outFile != null) {
                    // If the first close fails, this second close can throw IOException, which
                    // leaves the method through its throws clause.
                    outFile.close();
                }
            }
        }

        return Global.ExportCase.COMM_EXPORT_SUCCESS.ordinal();

    }

    private void setReturnResult() {
        // getBoolean returns false for a missing key, so a bundle without ONLINE_STATUS also
        // yields COMM_LOST.
        if (!extras.getBoolean(Global.ONLINE_STATUS)) {
            setResult(Global.connectionCode.COMM_LOST.ordinal());
        } else {
            setResult(Global.connectionCode.CONNECT_BT.ordinal());
        }
    }

    /**
     * Show the information dialog about each pump connection
     *
     * @param title
     * @param message
     */
    private void showHelpDialog(String title, String message) {
        // Builds a cancelable dialog with one OK button that only closes it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }

    /**
     * helpbutton onClick method
     *
     * @param view
     */
    public void helpOnClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.comm_actual_bluetooth_device_1_help:
                    // The message lists the total, the successes and their difference as failures:
                    // total 2000 with 1500 successful shows 500.
                    showHelpDialog(btDeviceLabelList.get(0).getText().toString(), getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(0)) + "\n" + getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(0)) + "\n" + getString(R.string.com_site_help17) + ": " + String.valueOf(btTotalList.get(0) - btSuccessList.get(0)));
                    break;
                case R.id.comm_actual_bluetooth_device_2_help:
                    showHelpDialog(btDeviceLabelList.get(1).getText().toString(), getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(1)) + "\n" + getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(1)) + "\n" + getString(R.string.com_site_help17) + ": " + String.valueOf(btTotalList.get(1) - btSuccessList.get(1)));
                    break;
                case R.id.comm_actual_bluetooth_device_3_help:
                    showHelpDialog(btDeviceLabelList.get(2).getText().toString(), getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(2)) + "\n" + getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(2)) + "\n" + getString(R.string.com_site_help17) + ": " + String.valueOf(btTotalList.get(2) - btSuccessList.get(2)));
                    break;
                case R.id.comm_actual_bluetooth_device_4_help:
                    showHelpDialog(btDeviceLabelList.get(3).getText().toString(), getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(3)) + "\n" + getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(3)) + "\n" + getString(R.string.com_site_help17) + ": " + String.valueOf(btTotalList.get(3) - btSuccessList.get(3)));
                    break;
                case R.id.comm_actual_bluetooth_device_5_help:
                    showHelpDialog(btDeviceLabelList.get(4).getText().toString(), getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(4)) + "\n" + getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(4)) + "\n" + getString(R.string.com_site_help17) + ": " + String.valueOf(btTotalList.get(4) - btSuccessList.get(4)));
                    break;
                case R.id.comm_actual_bluetooth_device_6_help:
                    showHelpDialog(btDeviceLabelList.get(5).getText().toString(), getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(5)) + "\n" + getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(5)) + "\n" + getString(R.string.com_site_help17) + ": " + String.valueOf(btTotalList.get(5) - btSuccessList.get(5)));
                    break;
                case R.id.comm_actual_bluetooth_device_7_help:
                    showHelpDialog(btDeviceLabelList.get(6).getText().toString(), getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(6)) + "\n" + getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(6)) + "\n" + getString(R.string.com_site_help17) + ": " + String.valueOf(btTotalList.get(6) - btSuccessList.get(6)));
                    break;
                case R.id.comm_actual_bluetooth_device_8_help:
                    showHelpDialog(btDeviceLabelList.get(7).getText().toString(), getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(7)) + "\n" + getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(7)) + "\n" + getString(R.string.com_site_help17) + ": " + String.valueOf(btTotalList.get(7) - btSuccessList.get(7)));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // An index beyond the current lists, for example after a broadcast with fewer devices,
            // throws here; a dialog titled "Pump" with all counts 0 is shown instead.
            showHelpDialog("Pump", getString(R.string.com_site_help18) + ": " + 0 + "\n" + getString(R.string.com_site_help16) + ": " + 0 + "\n" + getString(R.string.com_site_help17) + ": " + 0);
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Sends one round of requests and shows a blocking spinner until all five answer flags are
     * true, or until the timeout forces them true.
     */
    private class firstRequest extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        /**
         * Counts 500 ms polls; it is used only for the timeout check.
         */
        int count = 0;

        /**
         * Builds the progress dialog shown while the first answers are awaited
         */
        private firstRequest() {
            // Built in the constructor, which runs on the main thread from onStart, so the dialog
            // is created on the UI thread.
            progressDialog = BaseUtils.buildSpinnerProgressDialog(CommActual.this, getString(R.string.com_actual_checking), false);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // If the service is not bound yet, nothing is sent and the wait below can end only
            // through the timeout or broadcasts from elsewhere.
            if (mBound) {
                // Versions 0 and 1 use two raw two-byte messages through the service, while other
                // versions send four short messages through protocolOutputStreamV2.
                if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                    byte[] keyList = new byte[2];
                    keyList[0] = (byte) (0xfe & 0xff);
                    keyList[1] = (byte) (0x98 & 0xff);
                    mService.send(keyList);

                    keyList[0] = (byte) (0xfe & 0xff);
                    keyList[1] = (byte) (0x96 & 0xff);
                    mService.send(keyList);
                } else {
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_COMM_STATUS_DATA);
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_COMM_ACTUAL_DATA);
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_BT_INFO);
                    protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_SIM_INFO);
                }
            }

            // Wait for all answers, giving up after about 20 seconds
            while (!(actualMessageReceived && statusMessageReceived && btInfoMessageReceived && simMessageReceived && serverMessageReceived)) {
                // Trace: the check sees count 0, 1, ... before each sleep. On the pass where it
                // sees 41, it forces all flags true and sleeps once more, so the longest wait is
                // 42 × 500 ms = 21 seconds.
                if (count > 40) {
                    actualMessageReceived = true;
                    statusMessageReceived = true;
                    btInfoMessageReceived = true;
                    simMessageReceived = true;
                    serverMessageReceived = true;
                }
                count++;
                try {
                    // An interrupted sleep is logged and the loop continues, so an interrupt
                    // shortens only one poll.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is dismissed inside a try, so an exception from it, for example while the
            // activity is closing, is logged and the flags are still reset.
            try {
                BaseUtils.dismissProgressDialog(CommActual.this, progressDialog);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

            // Clearing the flags lets a later firstRequest, started by the next onStart, wait for
            // fresh answers instead of ending at once.
            actualMessageReceived = false;
            statusMessageReceived = false;
            btInfoMessageReceived = false;
            simMessageReceived = false;
            serverMessageReceived = false;

            super.onPostExecute(aVoid);
        }

        @Override
        protected void onCancelled() {
            BaseUtils.dismissProgressDialog(CommActual.this, progressDialog);
            // Clearing isRequest here also ends requestActual's loop.
            isRequest = false;
            super.onCancelled();
        }
    }

    /**
     * Repeats the request round every 10 seconds while isRequest is true and the task is not
     * cancelled, so the receivers keep getting fresh values.
     */
    private class requestActual extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // Runs until onPause cancels it or a cancellation clears isRequest, re-sending the same
            // requests as firstRequest every 10 seconds while bound.
            while (isRequest && !isCancelled()) {

                // A pass made before the service connects sends nothing; later passes send once
                // onServiceConnected has set mBound.
                if (mBound) {
                    if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                        byte[] keyList = new byte[2];
                        keyList[0] = (byte) (0xfe & 0xff);
                        keyList[1] = (byte) (0x98 & 0xff);
                        mService.send(keyList);

                        keyList[0] = (byte) (0xfe & 0xff);
                        keyList[1] = (byte) (0x96 & 0xff);
                        mService.send(keyList);
                    } else {
                        // These four requests match firstRequest's v2 round, so periodic answers
                        // reach the same receivers.
                        protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_COMM_STATUS_DATA);
                        protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_COMM_ACTUAL_DATA);
                        protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_BT_INFO);
                        protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_SIM_INFO);
                    }
                }

                try {
                    // The 10 second sleep is also how long a stop request can take to end the
                    // loop, since the condition is checked only between sleeps.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
            return null;
        }
    }
}
