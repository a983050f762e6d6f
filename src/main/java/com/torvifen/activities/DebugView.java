/*
 * Shows forty integer error values reported by a connected device, and lets the user ask the
 * device for them or order them reset. onCreate binds the views, wires three buttons and registers
 * two broadcast receivers. The request and reset paths choose between two senders based on the
 * protocol version in the DeviceSettings singleton: a raw three-byte frame through the shared
 * Bluetooth service, or a short message through ProtocolOutputStreamV2. Replies do not come back
 * through the send calls. They arrive later as an ERROR_LIST broadcast whose extras fill the
 * labels. A broadcast reporting the link offline closes the screen, and onDestroy unregisters both
 * receivers.
 */
package com.torvifen.activities;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

public class DebugView extends AppCompatActivity {
    /**
     * Used as the log tag for exceptions and as the name passed to the create-event logging in
     * onCreate.
     */
    private static final String TAG = DebugView.class.getSimpleName();

    /**
     * Intent extras of this activity, handed to ProtocolOutputStreamV2 when it is built in
     * onCreate.
     */
    private Bundle extras;
    /**
     * Fetched once from Dashboard in onCreate and may be null. The legacy send paths check it
     * before use, while the V2 path passes it into the stream unchecked.
     */
    private Bluetooth mService;
    /**
     * Built once per activity from the service and extras as they were at creation. A service that
     * appears later is not picked up.
     */
    private ProtocolOutputStreamV2 protocolOutputStreamV2;

    /**
     * Singleton whose device class is read once in onCreate. Its protocol version is read again on
     * every request or reset press rather than cached here.
     */
    private DeviceSettings deviceSettings;
    /**
     * Ten extra rows, together with the separators declared below them, are made visible only for
     * the two device classes tested in onCreate.
     */
    private LinearLayout extra_error_layout1;
    private LinearLayout extra_error_layout2;
    private LinearLayout extra_error_layout3;
    private LinearLayout extra_error_layout4;
    private LinearLayout extra_error_layout5;
    private LinearLayout extra_error_layout6;
    private LinearLayout extra_error_layout7;
    private LinearLayout extra_error_layout8;
    private LinearLayout extra_error_layout9;
    private LinearLayout extra_error_layout10;
    private ImageView extra_listSeparator1;
    private ImageView extra_listSeparator2;
    private ImageView extra_listSeparator3;
    private ImageView extra_listSeparator4;
    private ImageView extra_listSeparator5;
    private ImageView extra_listSeparator6;
    private ImageView extra_listSeparator7;
    private ImageView extra_listSeparator8;
    private ImageView extra_listSeparator9;
    private ImageView extra_listSeparator10;
    private Button reqeustButton;
    private Button resetButton;
    private Button cancelButton;
    private IntentFilter stateFilter;
    private IntentFilter errorListFilter;
    /**
     * Label n shows the value stored under Global.ERROR_n in the latest error-list broadcast, and
     * reset sets it to "-".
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
     * One buffer serves both request and reset frames. Each path overwrites all three bytes before
     * sending, so nothing from the previous frame carries over.
     */
    byte[] sendRequestErrorListbyte = new byte[3];

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        BaseUtils.logMintEventOnCreate(TAG);

        // Must come before the findViewById calls; without the inflated layout every lookup
        // returns null and the later setVisibility and setOnClickListener calls would throw.
        setContentView(R.layout.debug_view);
        extras = getIntent().getExtras();
        // If Dashboard holds no service at this moment, mService stays null for the whole life of
        // this screen.
        mService = Dashboard.getService();
        protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, extras);
        deviceSettings = DeviceSettings.getInstance();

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
        extra_error_layout1 = findViewById(R.id.extra_error_layout1);
        extra_error_layout2 = findViewById(R.id.extra_error_layout2);
        extra_error_layout3 = findViewById(R.id.extra_error_layout3);
        extra_error_layout4 = findViewById(R.id.extra_error_layout4);
        extra_error_layout5 = findViewById(R.id.extra_error_layout5);
        extra_error_layout6 = findViewById(R.id.extra_error_layout6);
        extra_error_layout7 = findViewById(R.id.extra_error_layout7);
        extra_error_layout8 = findViewById(R.id.extra_error_layout8);
        extra_error_layout9 = findViewById(R.id.extra_error_layout9);
        extra_error_layout10 = findViewById(R.id.extra_error_layout10);
        extra_listSeparator1 = findViewById(R.id.extra_listSeparator1);
        extra_listSeparator2 = findViewById(R.id.extra_listSeparator2);
        extra_listSeparator3 = findViewById(R.id.extra_listSeparator3);
        extra_listSeparator4 = findViewById(R.id.extra_listSeparator4);
        extra_listSeparator5 = findViewById(R.id.extra_listSeparator5);
        extra_listSeparator6 = findViewById(R.id.extra_listSeparator6);
        extra_listSeparator7 = findViewById(R.id.extra_listSeparator7);
        extra_listSeparator8 = findViewById(R.id.extra_listSeparator8);
        extra_listSeparator9 = findViewById(R.id.extra_listSeparator9);
        extra_listSeparator10 = findViewById(R.id.extra_listSeparator10);
        // For any device class other than these two, the extra rows and separators keep whatever
        // visibility the layout gives them.
        if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS || deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
            extra_error_layout1.setVisibility(View.VISIBLE);
            extra_error_layout2.setVisibility(View.VISIBLE);
            extra_error_layout3.setVisibility(View.VISIBLE);
            extra_error_layout4.setVisibility(View.VISIBLE);
            extra_error_layout5.setVisibility(View.VISIBLE);
            extra_error_layout6.setVisibility(View.VISIBLE);
            extra_error_layout7.setVisibility(View.VISIBLE);
            extra_error_layout8.setVisibility(View.VISIBLE);
            extra_error_layout9.setVisibility(View.VISIBLE);
            extra_error_layout10.setVisibility(View.VISIBLE);
            extra_listSeparator1.setVisibility(View.VISIBLE);
            extra_listSeparator2.setVisibility(View.VISIBLE);
            extra_listSeparator3.setVisibility(View.VISIBLE);
            extra_listSeparator4.setVisibility(View.VISIBLE);
            extra_listSeparator5.setVisibility(View.VISIBLE);
            extra_listSeparator6.setVisibility(View.VISIBLE);
            extra_listSeparator7.setVisibility(View.VISIBLE);
            extra_listSeparator8.setVisibility(View.VISIBLE);
            extra_listSeparator9.setVisibility(View.VISIBLE);
            extra_listSeparator10.setVisibility(View.VISIBLE);
        }
        reqeustButton = findViewById(R.id.RequestButton);
        // The listener fields are instance initializers, so they are already assigned when
        // onCreate runs even though they appear later in the source.
        reqeustButton.setOnClickListener(reqeustButtonOnClickListener);
        BaseUtils.enableButton(this, reqeustButton);

        resetButton = findViewById(R.id.ResetButton);
        resetButton.setOnClickListener(resetButtonOnClickListener);
        BaseUtils.enableButton(this, resetButton);

        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        stateFilter = new IntentFilter();
        stateFilter.addAction(Global.ONLINE_STATUS);
        // Registered here and released in onDestroy; the two calls must stay paired so the
        // receiver is unregistered exactly once per registration.
        registerReceiver(connectStateReceiver, stateFilter);

        errorListFilter = new IntentFilter();
        errorListFilter.addAction(Global.ERROR_LIST);
        // Receivers registered this way run on the main thread, which is why errorListReceiver can
        // call setText on the labels directly.
        registerReceiver(errorListReceiver, errorListFilter);

    }

    /**
     * Sends the request at once, with no confirmation step.
     */
    private View.OnClickListener reqeustButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            iniate_request();
        }
    };

    /**
     * Resets at once, with no confirmation step, and clears the labels as part of the same call.
     */
    private View.OnClickListener resetButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            iniate_reset();
        }
    };

    /**
     * Only finishes the activity; the receivers are released afterwards in onDestroy.
     */
    private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };


    @SuppressWarnings("unused")
    private void getConfirmation() {
        AlertDialog.Builder confirm = new AlertDialog.Builder(this);
        confirm.setTitle(R.string.error_request_title);
        confirm.setCancelable(false);
        confirm.setPositiveButton(R.string.button_error_request, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                iniate_request();
            }
        });

        confirm.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        confirm.setMessage(R.string.error_hint1);

        DialogHelper.showDialogWithCheck(DebugView.this, confirm.create());
    }

    @SuppressWarnings("unused")
    private void getReset() {
        AlertDialog.Builder confirm = new AlertDialog.Builder(this);
        confirm.setTitle(R.string.error_reset_title);
        confirm.setCancelable(false);
        confirm.setPositiveButton(R.string.button_error_reset, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                iniate_reset();
            }
        });

        confirm.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        confirm.setMessage(R.string.error_hint2);

        DialogHelper.showDialogWithCheck(DebugView.this, confirm.create());

    }

    /**
     * Fires the request and returns without waiting; any answer reaches the screen later through
     * errorListReceiver. Protocol versions 0 and 1 send the bytes 0xfe, 0x82, 0xfe through the
     * service. Any other version, for example 2, sends MSG_REQUEST_SEND_ERROR_VALUES through the
     * V2 stream.
     */
    private void iniate_request() {
        if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
            sendRequestErrorListbyte[0] = (byte) 0xfe;
            sendRequestErrorListbyte[1] = (byte) 0x82;
            sendRequestErrorListbyte[2] = (byte) 0xfe;
            // With no service the legacy frame is not sent and nothing is logged as an error.
            if (mService != null)
                mService.send(sendRequestErrorListbyte);
        } else {
            // Any exception from the V2 send is logged and swallowed, so a failed send leaves the
            // screen open and the labels unchanged.
            try {
                protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_ERROR_VALUES);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);

            }
        }

        // Runs after either branch, whether or not a frame or message actually went out.
        Log.i("request error list ", "Request Error List Message is sent");
    }

    /**
     * Follows the same version split as iniate_request, but uses middle byte 0x83 on the legacy
     * path and MSG_ORDER_RESET_ERROR_VALUES on the V2 path. Unlike the request, it logs only on
     * the paths that reached a send call.
     */
    private void iniate_reset() {
        if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
            sendRequestErrorListbyte[0] = (byte) 0xfe;
            sendRequestErrorListbyte[1] = (byte) 0x83;
            sendRequestErrorListbyte[2] = (byte) 0xfe;
            // When the service is null the legacy reset frame is dropped, yet the labels below are
            // still cleared.
            if (mService != null) {
                mService.send(sendRequestErrorListbyte);
                Log.i("reset error list ", "Rest Error List Message is sent");
            }
        } else {
            // An exception here skips the success log, but control still falls through to clearing
            // the labels.
            try {
                protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_ORDER_RESET_ERROR_VALUES);
                Log.i("reset error list ", "Rest Error List Message is sent");
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        // The labels are cleared locally as soon as the send path returns, without any reply from
        // the device. The next ERROR_LIST broadcast replaces the dashes with numbers again.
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
    public void onDestroy() {
        super.onDestroy();
        if (connectStateReceiver != null) {
            unregisterReceiver(connectStateReceiver);
        }
        if (errorListReceiver != null) {
            unregisterReceiver(errorListReceiver);
        }
    }

    /**
     * Closes the screen unless the broadcast positively reports the link as online.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try {
                Bundle bundle = intent.getExtras();
                // getBoolean returns false when the key is absent, so an ONLINE_STATUS broadcast
                // without this boolean closes the screen just as a false value does. Only a value
                // of true keeps it open.
                boolean status = bundle.getBoolean(Global.ONLINE_STATUS);
                if (!status)
                    finish();
            }
            catch (Exception e){
                finish();
            }

        }
    };

    /**
     * Copies the forty values from one broadcast into the forty labels, each key going to its
     * matching label number.
     */
    private BroadcastReceiver errorListReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // The empty-string concatenation turns the int into decimal text, so a value of 17
            // shows as "17". getInt returns 0 for a missing key, so a broadcast lacking some keys
            // shows "0" for those labels, not "-".
            errorLabel1.setText(""+intent.getExtras().getInt(Global.ERROR_1));
            errorLabel2.setText(""+intent.getExtras().getInt(Global.ERROR_2));
            errorLabel3.setText(""+intent.getExtras().getInt(Global.ERROR_3));
            errorLabel4.setText("" + intent.getExtras().getInt(Global.ERROR_4));
            errorLabel5.setText(""+intent.getExtras().getInt(Global.ERROR_5));
            errorLabel6.setText(""+intent.getExtras().getInt(Global.ERROR_6));
            errorLabel7.setText(""+intent.getExtras().getInt(Global.ERROR_7));
            errorLabel8.setText(""+intent.getExtras().getInt(Global.ERROR_8));
            errorLabel9.setText(""+intent.getExtras().getInt(Global.ERROR_9));
            errorLabel10.setText(""+intent.getExtras().getInt(Global.ERROR_10));
            errorLabel11.setText(""+intent.getExtras().getInt(Global.ERROR_11));
            errorLabel12.setText(""+intent.getExtras().getInt(Global.ERROR_12));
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
}
