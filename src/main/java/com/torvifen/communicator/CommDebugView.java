/*
 * Runs a debug screen that asks the connected device for its error counters, shows them, lets the
 * user reset them, and lists GSM error codes as they arrive. The buttons send commands through the
 * Bluetooth service: a raw two-byte command for protocol versions 0 and 1, or a short message
 * through ProtocolOutputStreamV2 for other versions. Replies come back as broadcasts to the
 * receivers registered in onCreate and unregistered in onDestroy, and a broadcast reporting the
 * connection lost closes the screen. When the launch extras set COMM_IS_DEMO_COMM to 1, no command
 * is sent and random numbers fill the first twenty labels instead.
 */
package com.torvifen.communicator;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvifen.activities.Bluetooth;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import java.util.Random;

public class CommDebugView extends AppCompatActivity {

    private static final String TAG = "CommDebugView";

    /**
     * Comes from CommDashboard.getService() and can be null. Only the protocol 0/1 paths check it
     * before sending.
     */
    private Bluetooth mService;
    /**
     * The device settings instance is read again on each request and reset, so the current
     * protocol version picks the command format every time.
     */
    private DeviceSettings deviceSettings;
    /**
     * Holds the launching intent's extras. It is read for the demo flag, passed to
     * ProtocolOutputStreamV2, and in demo mode onCreate writes random values into it.
     */
    private Bundle extras;
    private ProtocolOutputStreamV2 protocolOutputStreamV2;
    /**
     * There is one label per key, from ERROR_1 to ERROR_40. The demo paths fill only labels 1 to
     * 20, while reset and the error-list broadcast touch all forty.
     */
    private TextView errorLabel1;
    private TextView errorLabel2;
    private TextView errorLabel3;
    private TextView errorLabel4;
    private TextView errorLabel5;
    private TextView errorLabel6;
    private TextView errorLabel7;
    private TextView errorLabel8;
    private TextView errorLabel9;
    private TextView errorLabel10;
    private TextView errorLabel11;
    private TextView errorLabel12;
    private TextView errorLabel13;
    private TextView errorLabel14;
    private TextView errorLabel15;
    private TextView errorLabel16;
    private TextView errorLabel17;
    private TextView errorLabel18;
    private TextView errorLabel19;
    private TextView errorLabel20;
    private TextView errorLabel21;
    private TextView errorLabel22;
    private TextView errorLabel23;
    private TextView errorLabel24;
    private TextView errorLabel25;
    private TextView errorLabel26;
    private TextView errorLabel27;
    private TextView errorLabel28;
    private TextView errorLabel29;
    private TextView errorLabel30;
    private TextView errorLabel31;
    private TextView errorLabel32;
    private TextView errorLabel33;
    private TextView errorLabel34;
    private TextView errorLabel35;
    private TextView errorLabel36;
    private TextView errorLabel37;
    private TextView errorLabel38;
    private TextView errorLabel39;
    private TextView errorLabel40;
    /**
     * Because the field is static, the row number outlives this activity. A newly opened screen
     * continues the previous numbering until a request is sent and resets it to 0.
     */
    private static int requestGsmErrorCodeCounter = 0;

    private TextView gsmErrorCodeList;

    /**
     * A shared two-byte buffer for the protocol 0/1 commands. Both bytes are overwritten before
     * each send, so the request and reset commands never mix.
     */
    byte[] requestErrorListByte = new byte[2];

    // Button Listener
    private View.OnClickListener requestButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            iniate_request();
        }
    };
    private View.OnClickListener resetButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reset does not send at once. It first asks for confirmation in a dialog, and only
            // the dialog's positive button reaches iniate_reset.
            getReset();
        }
    };
    private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    // Broadcast Receiver
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
                // Bundle.getBoolean returns false for a missing key, so an intent without
                // ONLINE_STATUS also closes the screen. If the intent has no extras at all, the
                // exception is caught below, which also closes it.
                boolean onlineStatus = intent.getExtras().getBoolean(Global.ONLINE_STATUS);
                if (!onlineStatus) {
                    CommDebugView.this.finish();
                }
			}
			catch (Exception error)
			{
				// Any failure to read the status is treated as lost connection: the screen is
				// logged and closed rather than left showing stale data.
				Log.e(TAG, "Exception: " + error.getMessage(), error);
				CommDebugView.this.finish();
			}
		}
	};

    private void getReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error_reset_title);
        // The dialog cannot be dismissed with back or an outside tap, so the user must choose
        // reset or cancel.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_error_reset, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                iniate_reset();
            }
        });
        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setMessage(R.string.error_hint2);
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    private BroadcastReceiver errorListReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Bundle.getInt returns 0 for a missing key, so an error the device did not report
            // shows as 0, not as a blank. Concatenating with "" turns the int into text for
            // setText.
            errorLabel1.setText("" + intent.getExtras().getInt(Global.ERROR_1));
            errorLabel2.setText("" + intent.getExtras().getInt(Global.ERROR_2));
            errorLabel3.setText("" + intent.getExtras().getInt(Global.ERROR_3));
            errorLabel4.setText("" + intent.getExtras().getInt(Global.ERROR_4));
            errorLabel5.setText("" + intent.getExtras().getInt(Global.ERROR_5));
            errorLabel6.setText("" + intent.getExtras().getInt(Global.ERROR_6));
            errorLabel7.setText("" + intent.getExtras().getInt(Global.ERROR_7));
            errorLabel8.setText("" + intent.getExtras().getInt(Global.ERROR_8));
            errorLabel9.setText("" + intent.getExtras().getInt(Global.ERROR_9));
            errorLabel10.setText("" + intent.getExtras().getInt(Global.ERROR_10));
            errorLabel11.setText("" + intent.getExtras().getInt(Global.ERROR_11));
            errorLabel12.setText("" + intent.getExtras().getInt(Global.ERROR_12));
            errorLabel13.setText("" + intent.getExtras().getInt(Global.ERROR_13));
            errorLabel14.setText("" + intent.getExtras().getInt(Global.ERROR_14));
            errorLabel15.setText("" + intent.getExtras().getInt(Global.ERROR_15));
            errorLabel16.setText("" + intent.getExtras().getInt(Global.ERROR_16));
            errorLabel17.setText("" + intent.getExtras().getInt(Global.ERROR_17));
            errorLabel18.setText("" + intent.getExtras().getInt(Global.ERROR_18));
            errorLabel19.setText("" + intent.getExtras().getInt(Global.ERROR_19));
            errorLabel20.setText("" + intent.getExtras().getInt(Global.ERROR_20));
            errorLabel21.setText("" + intent.getExtras().getInt(Global.ERROR_21));
            errorLabel22.setText("" + intent.getExtras().getInt(Global.ERROR_22));
            errorLabel23.setText("" + intent.getExtras().getInt(Global.ERROR_23));
            errorLabel24.setText("" + intent.getExtras().getInt(Global.ERROR_24));
            errorLabel25.setText("" + intent.getExtras().getInt(Global.ERROR_25));
            errorLabel26.setText("" + intent.getExtras().getInt(Global.ERROR_26));
            errorLabel27.setText("" + intent.getExtras().getInt(Global.ERROR_27));
            errorLabel28.setText("" + intent.getExtras().getInt(Global.ERROR_28));
            errorLabel29.setText("" + intent.getExtras().getInt(Global.ERROR_29));
            errorLabel30.setText("" + intent.getExtras().getInt(Global.ERROR_30));
            errorLabel31.setText("" + intent.getExtras().getInt(Global.ERROR_31));
            errorLabel32.setText("" + intent.getExtras().getInt(Global.ERROR_32));
            errorLabel33.setText("" + intent.getExtras().getInt(Global.ERROR_33));
            errorLabel34.setText("" + intent.getExtras().getInt(Global.ERROR_34));
            errorLabel35.setText("" + intent.getExtras().getInt(Global.ERROR_35));
            errorLabel36.setText("" + intent.getExtras().getInt(Global.ERROR_36));
            errorLabel37.setText("" + intent.getExtras().getInt(Global.ERROR_37));
            errorLabel38.setText("" + intent.getExtras().getInt(Global.ERROR_38));
            errorLabel39.setText("" + intent.getExtras().getInt(Global.ERROR_39));
            errorLabel40.setText("" + intent.getExtras().getInt(Global.ERROR_40));

        }
    };

    private BroadcastReceiver gsmErrorCodeListReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The counter goes up before the row is written, so after a request resets it to 0,
            // the first broadcast shows Row.1, the second Row.2, and so on.
            requestGsmErrorCodeCounter += 1;
            gsmErrorCodeList.append("Row." + requestGsmErrorCodeCounter + "   ");

            // Each broadcast appends one line: row number, timestamp and code, separated by three
            // spaces. A missing string extra comes back as null, and string concatenation prints
            // it as "null".
            gsmErrorCodeList.append(
                    intent.getExtras().getString(Global.GSM_ERROR_CODE_TIMESTAMP) + "   " +
                            intent.getExtras().getString(Global.GSM_ERROR_CODE) + "\n");
        }
    };
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        // The layout must be inflated before any findViewById call below, or every label and
        // button lookup would return null.
        setContentView(R.layout.comm_debug_view);

        extras = this.getIntent().getExtras();
        mService = CommDashboard.getService();
        deviceSettings = DeviceSettings.getInstance();
        // The service and extras must be fetched on the lines above before this stream is built,
        // because it receives both at construction.
        protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, extras);

        errorLabel1 = findViewById(R.id.error1_value);
        errorLabel2 = findViewById(R.id.error2_value);
        errorLabel3 = findViewById(R.id.error3_value);
        errorLabel4 = findViewById(R.id.error4_value);
        errorLabel5 = findViewById(R.id.error5_value);
        errorLabel6 = findViewById(R.id.error6_value);
        errorLabel7 = findViewById(R.id.error7_value);
        errorLabel8 = findViewById(R.id.error8_value);
        errorLabel9 = findViewById(R.id.error9_value);
        errorLabel10 = findViewById(R.id.error10_value);
        errorLabel11 = findViewById(R.id.error11_value);
        errorLabel12 = findViewById(R.id.error12_value);
        errorLabel13 = findViewById(R.id.error13_value);
        errorLabel14 = findViewById(R.id.error14_value);
        errorLabel15 = findViewById(R.id.error15_value);
        errorLabel16 = findViewById(R.id.error16_value);
        errorLabel17 = findViewById(R.id.error17_value);
        errorLabel18 = findViewById(R.id.error18_value);
        errorLabel19 = findViewById(R.id.error19_value);
        errorLabel20 = findViewById(R.id.error20_value);
        errorLabel21 = findViewById(R.id.error21_value);
        errorLabel22 = findViewById(R.id.error22_value);
        errorLabel23 = findViewById(R.id.error23_value);
        errorLabel24 = findViewById(R.id.error24_value);
        errorLabel25 = findViewById(R.id.error25_value);
        errorLabel26 = findViewById(R.id.error26_value);
        errorLabel27 = findViewById(R.id.error27_value);
        errorLabel28 = findViewById(R.id.error28_value);
        errorLabel29 = findViewById(R.id.error29_value);
        errorLabel30 = findViewById(R.id.error30_value);
        errorLabel31 = findViewById(R.id.error31_value);
        errorLabel32 = findViewById(R.id.error32_value);
        errorLabel33 = findViewById(R.id.error33_value);
        errorLabel34 = findViewById(R.id.error34_value);
        errorLabel35 = findViewById(R.id.error35_value);
        errorLabel36 = findViewById(R.id.error36_value);
        errorLabel37 = findViewById(R.id.error37_value);
        errorLabel38 = findViewById(R.id.error38_value);
        errorLabel39 = findViewById(R.id.error39_value);
        errorLabel40 = findViewById(R.id.error40_value);

        final Button requestButton;
        requestButton = findViewById(R.id.RequestButton);
        requestButton.setOnClickListener(requestButtonOnClickListener);
        BaseUtils.enableButton(this, requestButton);

        final Button resetButton;
        resetButton = findViewById(R.id.ResetButton);
        resetButton.setOnClickListener(resetButtonOnClickListener);
        BaseUtils.enableButton(this, resetButton);

        final Button cancelButton;
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        gsmErrorCodeList = findViewById(R.id.gsm_error_code_list);

        IntentFilter connectStateIntent = new IntentFilter();
        connectStateIntent.addAction(Global.ONLINE_STATUS);
        // Receivers are registered after all views are looked up, so a broadcast that arrives
        // straight away already finds its labels.
        this.registerReceiver(connectStateReceiver, connectStateIntent);

        IntentFilter errorListIntent = new IntentFilter();
        errorListIntent.addAction(Global.ERROR_LIST);
        this.registerReceiver(errorListReceiver, errorListIntent);

        IntentFilter gsmErrorCodeListIntent = new IntentFilter();
        gsmErrorCodeListIntent.addAction(Global.GSM_ERROR_CODE_LIST);
        if (gsmErrorCodeListReceiver != null){
            this.registerReceiver(gsmErrorCodeListReceiver, gsmErrorCodeListIntent);
        }

        // Demo mode stores random values from 0 to 99 under ERROR_1 to ERROR_20 in the extras
        // bundle. The labels themselves are filled only when the request button is pressed.
        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 1) {
            Random rn = new Random();

            extras.putInt(Global.ERROR_1, rn.nextInt(100));
            extras.putInt(Global.ERROR_2, rn.nextInt(100));
            extras.putInt(Global.ERROR_3, rn.nextInt(100));
            extras.putInt(Global.ERROR_4, rn.nextInt(100));
            extras.putInt(Global.ERROR_5, rn.nextInt(100));
            extras.putInt(Global.ERROR_6, rn.nextInt(100));
            extras.putInt(Global.ERROR_7, rn.nextInt(100));
            extras.putInt(Global.ERROR_8, rn.nextInt(100));
            extras.putInt(Global.ERROR_9, rn.nextInt(100));
            extras.putInt(Global.ERROR_10, rn.nextInt(100));

            extras.putInt(Global.ERROR_11, rn.nextInt(100));
            extras.putInt(Global.ERROR_12, rn.nextInt(100));
            extras.putInt(Global.ERROR_13, rn.nextInt(100));
            extras.putInt(Global.ERROR_14, rn.nextInt(100));
            extras.putInt(Global.ERROR_15, rn.nextInt(100));
            extras.putInt(Global.ERROR_16, rn.nextInt(100));
            extras.putInt(Global.ERROR_17, rn.nextInt(100));
            extras.putInt(Global.ERROR_18, rn.nextInt(100));
            extras.putInt(Global.ERROR_19, rn.nextInt(100));
            extras.putInt(Global.ERROR_20, rn.nextInt(100));
        }
	}

    private void iniate_request(){
        // In demo mode nothing is sent: labels 1 to 20 get new random values from 0 to 99 on each
        // press, while labels 21 to 40 keep their current text.
        if(extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 1) {
            Random rn = new Random();
            errorLabel1.setText(String.valueOf(rn.nextInt(100)));
            errorLabel2.setText(String.valueOf(rn.nextInt(100)));
            errorLabel3.setText(String.valueOf(rn.nextInt(100)));
            errorLabel4.setText(String.valueOf(rn.nextInt(100)));
            errorLabel5.setText(String.valueOf(rn.nextInt(100)));
            errorLabel6.setText(String.valueOf(rn.nextInt(100)));
            errorLabel7.setText(String.valueOf(rn.nextInt(100)));
            errorLabel8.setText(String.valueOf(rn.nextInt(100)));
            errorLabel9.setText(String.valueOf(rn.nextInt(100)));
            errorLabel10.setText(String.valueOf(rn.nextInt(100)));

            errorLabel11.setText(String.valueOf(rn.nextInt(100)));
            errorLabel12.setText(String.valueOf(rn.nextInt(100)));
            errorLabel13.setText(String.valueOf(rn.nextInt(100)));
            errorLabel14.setText(String.valueOf(rn.nextInt(100)));
            errorLabel15.setText(String.valueOf(rn.nextInt(100)));
            errorLabel16.setText(String.valueOf(rn.nextInt(100)));
            errorLabel17.setText(String.valueOf(rn.nextInt(100)));
            errorLabel18.setText(String.valueOf(rn.nextInt(100)));
            errorLabel19.setText(String.valueOf(rn.nextInt(100)));
            errorLabel20.setText(String.valueOf(rn.nextInt(100)));
        }
        else {
            // Protocol versions 0 and 1 take a raw two-byte command
            if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                // These two signed bytes are the raw request command for the older protocol. The
                // reset command below differs only in its second byte.
                requestErrorListByte[0] = -2;
                requestErrorListByte[1] = -81;
                // With no service, nothing is sent and the row counter keeps its old value, but
                // the log line below still runs.
                if (mService != null) {
                    mService.send(requestErrorListByte);
                    // Resetting the counter here makes the GSM rows that answer this request start
                    // again at Row.1.
                    requestGsmErrorCodeCounter = 0;
                }
            } else {
                // Newer protocol versions use a named short message instead of raw bytes, and the
                // counter is reset in the same way as on the raw-byte path.
                protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_ERROR_VALUES);
                requestGsmErrorCodeCounter = 0;
            }
            Log.i(TAG, "Request Error List Message is sent.");
        }
    }
    private void iniate_reset(){

        // The command goes out only when not in demo mode. The forty labels below are set to "-"
        // in both modes.
        if(extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 0) {
            if ((deviceSettings.getProtocolVersion() == 0) || (deviceSettings.getProtocolVersion() == 1)) {
                requestErrorListByte[0] = -2;
                // Same first byte as the request command. The second byte, -79 instead of -81,
                // selects reset.
                requestErrorListByte[1] = -79;
                if (mService != null) {
                    mService.send(requestErrorListByte);
                    // The GSM list is cleared only after a send, but the row counter is not reset.
                    // Example: if Row.3 was the last row, the next broadcast after a reset shows
                    // Row.4 until a new request sets the counter back to 0.
                    gsmErrorCodeList.setText("");
                }
            } else {
                protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_RESET_ERROR_VALUES);
                gsmErrorCodeList.setText("");
            }
            Log.i(TAG, "Reset Error List Message is sent.");
        }

        // Every label, 1 to 40, is set to "-" so no stale counts remain on screen after a reset,
        // until the device sends a new error list.
        errorLabel1.setText("-");
        errorLabel2.setText("-");
        errorLabel3.setText("-");
        errorLabel4.setText("-");
        errorLabel5.setText("-");
        errorLabel6.setText("-");
        errorLabel7.setText("-");
        errorLabel8.setText("-");
        errorLabel9.setText("-");
        errorLabel10.setText("-");

        errorLabel11.setText("-");
        errorLabel12.setText("-");
        errorLabel13.setText("-");
        errorLabel14.setText("-");
        errorLabel15.setText("-");
        errorLabel16.setText("-");
        errorLabel17.setText("-");
        errorLabel18.setText("-");
        errorLabel19.setText("-");
        errorLabel20.setText("-");

        errorLabel21.setText("-");
        errorLabel22.setText("-");
        errorLabel23.setText("-");
        errorLabel24.setText("-");
        errorLabel25.setText("-");
        errorLabel26.setText("-");
        errorLabel27.setText("-");
        errorLabel28.setText("-");
        errorLabel29.setText("-");
        errorLabel30.setText("-");

        errorLabel31.setText("-");
        errorLabel32.setText("-");
        errorLabel33.setText("-");
        errorLabel34.setText("-");
        errorLabel35.setText("-");
        errorLabel36.setText("-");
        errorLabel37.setText("-");
        errorLabel38.setText("-");
        errorLabel39.setText("-");
        errorLabel40.setText("-");
    }

    @Override
    public void onDestroy()
    {
        // All three receivers registered in onCreate are removed here, so none of them runs
        // against this activity's views after it is destroyed, and the framework does not report a
        // leaked receiver.
        super.onDestroy();
        if(connectStateReceiver != null)
            this.unregisterReceiver(connectStateReceiver);
        if(errorListReceiver != null)
            this.unregisterReceiver(errorListReceiver);
        if(gsmErrorCodeListReceiver != null)
            this.unregisterReceiver(gsmErrorCodeListReceiver);
    }
}
