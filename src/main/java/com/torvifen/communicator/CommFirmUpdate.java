/*
 * Shows a communicator's serial, title, current and latest firmware versions, and returns the
 * user's choice to program new firmware to the calling activity. For a real unit, onCreate starts
 * GetVersionTask, which sends a request through the Bluetooth service if it is already bound and
 * then waits. The wait ends when commStatusReceiver reports the unit's actual version, or when the
 * time limit passes. commStatusReceiver also enables or disables the update button, and the
 * isReady flag is shared by the task and both receivers. Update and Cancel both finish with the
 * same result code and differ only in the FILENAME_PROG extra. Binding happens in onStart and is
 * undone in onStop.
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

public class CommFirmUpdate extends AppCompatActivity {

    private static final String TAG = CommFirmUpdate.class.getSimpleName();

    /**
     * Set by mConnection when the Bluetooth service binds; GetVersionTask sends its request
     * through it only while mBound is true.
     */
    Bluetooth mService;
    /**
     * True from onServiceConnected until onServiceDisconnected or the unbind in onStop; it guards
     * both the send in GetVersionTask and the unbindService call.
     */
    boolean mBound = false;
    private Button updateButton;
    /**
     * Launch extras of this screen; the demo branch and the result helpers write into it, and it
     * is returned whole in the result intent, so the caller gets back its own keys plus
     * FILENAME_PROG.
     */
    private Bundle extras;
    private TextView firmwareActualText, firmwareLatestText;
    /**
     * Stop flag for the wait loop in GetVersionTask, written from the background thread and from
     * both receivers; once true, the loop ends at its next check after a 500 ms sleep.
     */
    private boolean isReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.comm_firmupdate);
        extras = this.getIntent().getExtras();
        TextView titleView, serialView;

        // Both receivers are registered here and unregistered in onDestroy, so they stay active
        // for the whole life of the screen, not only while it is visible.
        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction(Global.ONLINE_STATUS);
        registerReceiver(connectStateReceiver, statusIntentFilter);

        IntentFilter commStatusIntentFilter = new IntentFilter();
        commStatusIntentFilter.addAction(Global.COMM_STATUS);
        registerReceiver(commStatusReceiver, commStatusIntentFilter);

        titleView = (TextView) findViewById(R.id.title_tv);
        serialView = (TextView) findViewById(R.id.serial_value);
        firmwareActualText = (TextView) findViewById(R.id.firmware_actual_value);
        firmwareLatestText = (TextView) findViewById(R.id.firmware_latest_value);

        updateButton = (Button) findViewById(R.id.commUpdateButton);
        updateButton.setOnClickListener(updateOnClickListener);
        BaseUtils.enableButton(this, updateButton);

        Button cancel = (Button) findViewById(R.id.cancel_button);
        cancel.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, cancel);

        titleView.setText(extras.getString(Global.COMM_NAME));

        // A missing COMM_IS_DEMO_COMM key reads as 0 and takes the real-device branch.
        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 1) {
            // Demo units get fixed serial, name and firmware values written into extras, so the
            // result intent built by iniateUpdate or cancelSystem carries them; no version query
            // is started in this branch.
            extras.putString(Global.COMM_SERIAL_NUMBER, "2012121212");
            extras.putString(Global.COMM_NAME, getString(R.string.com_demo_title));
            extras.putString(Global.COMM_STATUS_FIRMWARE_VERSION, "5.20");
            serialView.setText(extras.getString(Global.COMM_SERIAL_NUMBER));
            titleView.setText(extras.getString(Global.COMM_NAME));
            firmwareActualText.setText(extras.getString(Global.COMM_STATUS_FIRMWARE_VERSION));
            firmwareLatestText.setText("5.20");
        } else {
            serialView.setText(extras.getString(Global.COMM_NAME));
            titleView.setText(extras.getString(Global.COMM_NAME));
            // The latest version is a fixed string; commStatusReceiver parses it as a double when
            // it decides whether the update button is enabled.
            firmwareLatestText.setText("5.20");
            // Runs on the thread pool rather than the default serial executor, so this long wait
            // does not hold up other AsyncTasks queued in the app.
            new GetVersionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private View.OnClickListener updateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chosen type becomes FILENAME_PROG in the result: "DemoComm" for demo units,
            // "Communicator" otherwise.
            if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 1) {
                showUpdateConfirm("DemoComm");
            } else {
                showUpdateConfirm("Communicator");
            }
        }
    };

    private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelSystem();
        }
    };

    /**
     * Not cancelable by back or an outside touch, so the user must pick Update, which passes type
     * to iniateUpdate and closes the screen, or Cancel, which only dismisses the dialog.
     */
    private void showUpdateConfirm(final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.firm_title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                iniateUpdate(type);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        builder.setMessage(R.string.firm_hint1);

        AlertDialog dialog = builder.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

    /**
     * This method and cancelSystem return the same result code, the ordinal of PROGRAMM_FIRMWARE,
     * so a caller can tell them apart only by FILENAME_PROG: the update type here, "NONE" on
     * cancel.
     */
    private void iniateUpdate(String fileName) {
        extras.putString(Global.FILENAME_PROG, fileName);
        Intent returnIntent = new Intent();
        returnIntent.putExtras(extras);
        setResult(Global.connectionCode.PROGRAMM_FIRMWARE.ordinal(), returnIntent);
        this.finish();
    }

    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Extras without the ONLINE_STATUS key read as false and also close the screen;
                // only a null intent or null extras is ignored. Setting isReady first releases a
                // GetVersionTask that is still waiting.
                if (intent != null && intent.getExtras() != null
                        && !intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {
                    isReady = true;
                    finish();
                }
            } catch (Exception e) {
                // Any failure while reading the broadcast closes the screen as well.
                Log.e(TAG, "Exception: " + e.getMessage(), e);
                finish();
            }
        }
    };

    private BroadcastReceiver commStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This local extras hides the field; it holds the broadcast's bundle, not the launch
            // extras.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                firmwareActualText.setText(extras.getString(Global.COMM_STATUS_FIRMWARE_VERSION));
            }
            // Versions are compared as doubles. For example, an actual "5.10" against the latest
            // "5.20" gives 5.1 < 5.2 and enables the button, while an equal "5.20" disables it.
            // With null extras, the text already on screen is compared.
            if (Double.parseDouble(firmwareActualText.getText().toString()) < Double.parseDouble(firmwareLatestText.getText().toString())) {
                BaseUtils.enableButton(context, updateButton);
            } else {
                BaseUtils.disableButton(context, updateButton);
            }
            // Ends the GetVersionTask wait once a status report has arrived.
            isReady = true;
        }
    };

    /**
     * Shows a spinner while waiting for the communicator's status reply. The reply itself is
     * handled by commStatusReceiver; this task only sends the request, waits and dismisses the
     * spinner.
     */
    private class GetVersionTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        int count;

        /**
         * The dialog is built in the constructor, on the thread that creates the task, and shown
         * in onPreExecute.
         */
        private GetVersionTask() {
            progressDialog = BaseUtils.buildSpinnerProgressDialog(CommFirmUpdate.this,
                    getString(R.string.com_actual_checking), false);
            count = 0;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // If the service is not bound yet, no request is sent, and the loop below only waits
            // for a broadcast or the time limit.
            if (mBound) {
                isReady = false;
                mService.send(new byte[]{(byte) 0xfe, (byte) 0x98});
            }

            // Time limit: count runs from 0 to 21 with a 500 ms sleep on each pass, and the pass
            // where count is 21 sets isReady. The loop therefore ends after 22 sleeps, about 11
            // seconds, unless a receiver sets isReady sooner.
            while (!isReady) {
                if (count > 20)
                    isReady = true;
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
        protected void onPostExecute(Void param) {
            // Runs on the UI thread once the wait ends, whether by reply, offline notice or
            // timeout.
            BaseUtils.dismissProgressDialog(CommFirmUpdate.this, progressDialog);
            super.onPostExecute(param);
        }
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast expects the binder of the Bluetooth service bound in onStart.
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
    protected void onDestroy() {
        super.onDestroy();
        // Matches the two registerReceiver calls in onCreate.
        if (connectStateReceiver != null) unregisterReceiver(connectStateReceiver);
        if (commStatusReceiver != null) unregisterReceiver(commStatusReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to the Bluetooth service
        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 0) {
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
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
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public void onBackPressed() {
        cancelSystem();
    }

    private void cancelSystem() {
        Intent returnIntent = new Intent();
        extras.putString(Global.FILENAME_PROG, "NONE");
        returnIntent.putExtras(extras);
        setResult(Global.connectionCode.PROGRAMM_FIRMWARE.ordinal(), returnIntent);
        this.finish();
    }
}
