/*
 * Offers three communicator actions (antenna adjustment, an immediate sample and a rescan) plus
 * help dialogs explaining each. Sample and rescan each pass through a confirmation dialog.
 * Confirming finishes this screen with the launch extras and a result code that is the ordinal of
 * COMM_IMMEDIATE_SAMPLE or COMM_RESCAN. Antenna opens CommAntenna for a result and closes this
 * screen when that screen returns COMM_LOST. An ONLINE_STATUS receiver closes the screen when the
 * unit goes offline, and the Bluetooth service is bound in onStart and unbound in onStop under
 * launch-extras conditions.
 */
package com.torvifen.communicator;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvifen.activities.Bluetooth;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.pumpscanner.R;

public class CommOperations extends AppCompatActivity {

    private static final String TAG = CommOperations.class.getSimpleName();

    Bluetooth mService;
    /**
     * True from onServiceConnected until onServiceDisconnected or the unbind in onStop, and it
     * guards that unbind.
     */
    boolean mBound = false;
    /**
     * Launch extras; passed to CommAntenna and returned in the result intent built by
     * startCommand.
     */
    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.comm_operations);

        extras = this.getIntent().getExtras();
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        // Registered here and unregistered in onDestroy, so an offline notice also closes this
        // screen while CommAntenna is shown on top of it.
        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction(Global.ONLINE_STATUS);
        registerReceiver(connectStateReceiver, statusIntentFilter);

        Button antenna = (Button) findViewById(R.id.antenna_adjust_button);
        antenna.setOnClickListener(antennaOnClickListener);
        BaseUtils.enableButton(this, antenna);

        Button immediate = (Button) findViewById(R.id.trigger_sampling_button);
        immediate.setOnClickListener(sampleOnClickListener);
        BaseUtils.enableButton(this, immediate);

        Button rescan = (Button) findViewById(R.id.trigger_rescan_button);
        rescan.setOnClickListener(rescanOnClickListener);
        BaseUtils.enableButton(this, rescan);

        Button back = (Button) findViewById(R.id.back_button);
        back.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, back);

        titleView.setText(extras.getString(Global.COMM_NAME));
    }

    /**
     * Sample and rescan share showWarning, which picks its text and action by the clicked view's
     * id.
     */
    private View.OnClickListener sampleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showWarning(v);
        }
    };

    private View.OnClickListener rescanOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showWarning(v);
        }
    };

    private View.OnClickListener antennaOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAntennaAdjust();
        }
    };

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Closes the screen when the broadcast's extras say offline or lack the
                // ONLINE_STATUS key, which reads as false; null extras throw, and the catch below
                // closes the screen too.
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
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Bluetooth.LocalBinder binder = (Bluetooth.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to the Bluetooth service
        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 0) {
            if(extras.getBoolean(Global.ONLINE_STATUS)){
                Intent intent = new Intent(this, Bluetooth.class);
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbind from the service
        if (mBound) {
            // Resetting mBound after the unbind keeps a later onStop from unbinding the same
            // connection again.
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectStateReceiver != null) unregisterReceiver(connectStateReceiver);
    }

    /**
     * The clicked view's id picks the help title and message; any other id falls to default and
     * shows a dialog with no text besides the OK button.
     */
    public void OnHelpClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (v.getId()) {
            case R.id.help_immediate_sample:
                builder.setTitle(getString(R.string.com_com_help1));
                builder.setMessage(getString(R.string.com_com_help2));
                break;
            case R.id.help_rescan:
                builder.setTitle(getString(R.string.com_com_help3));
                builder.setMessage(getString(R.string.com_com_help4));
                break;
            case R.id.help_antenna_adjust:
                builder.setTitle(getString(R.string.com_rout_ant_title));
                builder.setMessage(getString(R.string.com_rout_ant_text));
                break;
            default:
                break;
        }
        // Cancelable, unlike the confirmation dialogs, because it only shows text and OK does
        // nothing.
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

    /**
     * Builds the confirmation for a command button. A missing COMM_GSM_TROUBLE key reads as 0,
     * which takes the no-trouble path.
     */
    private void showWarning(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (v.getId()) {
            case R.id.trigger_sampling_button:
                builder.setTitle(getString(R.string.com_com_help1));
                // With GSM trouble, the sample dialog shows a different message and gets no OK
                // button, so only Cancel is offered and no sample can be started. Rescan below
                // keeps its OK button in both cases.
                if (extras.getInt(Global.COMM_GSM_TROUBLE) == 0) {
                    builder.setMessage(getString(R.string.com_com_help6));
                    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startCommand(R.id.trigger_sampling_button);
                        }
                    });
                } else {
                    builder.setMessage(getString(R.string.com_network_settings6));
                }
                break;
            case R.id.trigger_rescan_button:
                builder.setTitle(getString(R.string.com_com_help3));
                if (extras.getInt(Global.COMM_GSM_TROUBLE) == 0) {
                    builder.setMessage(getString(R.string.com_com_help7));
                } else {
                    builder.setMessage(getString(R.string.com_network_settings7));
                }
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startCommand(R.id.trigger_rescan_button);
                    }
                });
                break;
            default:
                break;
        }

        // Not cancelable by back or an outside touch, so the user must answer with OK or Cancel;
        // Cancel only dismisses the dialog and the screen stays open.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        AlertDialog dialog = builder.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

    /**
     * Returns the launch extras with the command encoded in the result code and closes the screen.
     * An id other than the two command buttons does nothing and leaves the screen open.
     */
    private void startCommand(int id) {
        Intent returnIntent = new Intent();
        switch (id) {
            case R.id.trigger_sampling_button:
                returnIntent.putExtras(extras);
                setResult(Global.connectionCode.COMM_IMMEDIATE_SAMPLE.ordinal(), returnIntent);
                this.finish();
                break;
            case R.id.trigger_rescan_button:
                returnIntent.putExtras(extras);
                setResult(Global.connectionCode.COMM_RESCAN.ordinal(), returnIntent);
                this.finish();
                break;
            default:
                break;
        }
    }

    private void showAntennaAdjust() {
        Intent intent = new Intent(this, CommAntenna.class);
        intent.putExtras(extras);
        // The request code is the ordinal of COMM_ANTENNA, which onActivityResult maps back
        // through values().
        startActivityForResult(intent, Global.connectionCode.COMM_ANTENNA.ordinal());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes are read as ordinals of connectionCode; for example, a request code equal to
        // COMM_ANTENNA.ordinal() selects the COMM_ANTENNA case. Only a COMM_LOST result from the
        // antenna screen acts, closing this screen too; any other result keeps it open.
        switch (Global.connectionCode.values()[requestCode]) {
            case COMM_ANTENNA:
                switch (Global.connectionCode.values()[resultCode]) {
                    case COMM_LOST:
                        this.finish();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen and sets no result, unlike the command paths in
        // startCommand.
        finish();
    }
}
