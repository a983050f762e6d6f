/*
 * Activity that shows signal readings for one main cell and six further cells as a 10-bar meter, a
 * scrolling 60-sample history, text rows and a looping sound whose pace follows the current
 * strength. In live mode onStart binds the Bluetooth service and a background task requests
 * readings once per second. Replies arrive as broadcasts, and commRSSIReceiver copies them into
 * fields before changeView redraws on the UI thread. In demo mode a second task fills the same
 * fields with random values and calls changeView itself. The sendRequest flag ties both loops to
 * the visible lifetime, and a lost connection or the back action finishes the screen with a result
 * code taken from the online flag in extras.
 */
package com.torvifen.communicator;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvifen.activities.Bluetooth;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class CommAntenna extends AppCompatActivity {

    private static final String TAG = "CommAntenna";
    /**
     * Service instance from onServiceConnected. It is only usable while mBound is true, which the
     * polling loop checks before every send.
     */
    Bluetooth mService;
    boolean mBound = false;
    private DeviceSettings deviceSettings;
    private Bundle extras;
    /**
     * True when the six extra cell rows are hidden, so the next tap on expandCollapse shows them.
     */
    private boolean doExpand = true;
    private TextView cellID0, cellID1, cellID2, cellID3, cellID4, cellID5, cellID6;
    private TextView cellRSSI0, cellRSSI1, cellRSSI2, cellRSSI3, cellRSSI4, cellRSSI5, cellRSSI6;
    /**
     * Readings for cells 1 to 6. The main cell's reading lives in antennaActualPercentage, so
     * there is no commRSSI0.
     */
    private int commRSSI1, commRSSI2, commRSSI3, commRSSI4, commRSSI5, commRSSI6;
    private int commCellId0, commCellId1, commCellId2,
            commCellId3, commCellId4, commCellId5, commCellId6;
    private TextView bestValue, latestValue;
    private ProtocolOutputStreamV2 protocolOutputStreamV2;
    private ImageView expandCollapse, antennaSound;
    private ArrayList<LinearLayout> cellLayout = new ArrayList<>();
    private ArrayList<ImageView> listSeparator = new ArrayList<>();
    private MediaPlayer soundSlow, soundMiddle, soundFast;
    /**
     * Loop condition for both background tasks. onStop clears it to end them, and each task's
     * onPostExecute sets it back to true so a task started later can loop again.
     */
    private boolean sendRequest = true;
    ArrayList<ImageView> signalBar = new ArrayList<>();
    private ArrayList<ProgressBar> antennaPercentage = new ArrayList<>();
    /**
     * Current main-cell reading, 0 to 98 from broadcasts (99 and above become 0) or 0 to 99 from
     * the simulator. It drives the meter, the history and the sound pace.
     */
    private int antennaActualPercentage;
    /**
     * Highest reading shown as "best". It only rises while the history is filling, and once all 60
     * slots are in use changeView recomputes it over the visible window.
     */
    private int best;
    /**
     * Number of history bars filled so far, from 0 to 60. Below 60 it is the index of the next
     * empty slot, and at 60 the history scrolls instead.
     */
    private int progressCount = 0;
    /**
     * Whether sound is enabled. It is toggled by the sound button and checked by changeView before
     * it picks a pace.
     */
    private boolean isPlay = true;

    /**
     * Receiver to handle state changes of Bluetooth
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        // Runs for ONLINE_STATUS broadcasts. A broadcast with no extras closes the screen without
        // setting a result, and an offline status closes it with the offline result.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getExtras() == null) {

                finish();

            } else {

                if (!intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {

                    // Must come before setReturnResult, because that method reads this flag from
                    // extras to pick COMM_LOST.
                    extras.putBoolean(Global.ONLINE_STATUS, false);

                    setReturnResult();

                    finish();
                }
            }
        }
    };

    /**
     * Receiver to handle RSII values from commlink
     */
    private BroadcastReceiver commRSSIReceiver = new BroadcastReceiver() {

        // Runs on the main thread for each COMM_RSSI broadcast. It copies every value from the
        // bundle into fields and then schedules one redraw.
        @Override
        public void onReceive(Context context, Intent intent) {

            final Bundle receivedExtras = intent.getExtras();
            if (receivedExtras != null) {

                antennaActualPercentage = receivedExtras.getInt(Global.COMM_RSSI_0);
                // Readings of 99 or more are treated as 0. This keeps the main value in 0..98, so
                // changeView's bar index (value / 10) never passes 9.
                if (antennaActualPercentage >= 99) {
                    antennaActualPercentage = 0;
                }
                if (antennaActualPercentage > best) {
                    // Best is only raised here while the history is filling. After 60 samples
                    // changeView recomputes it from the shifted window, which would overwrite any
                    // value set here.
                    if (progressCount < 60) {
                        best = antennaActualPercentage;
                    }
                }

                commRSSI1 = receivedExtras.getInt(Global.COMM_RSSI_1);
                commRSSI2 = receivedExtras.getInt(Global.COMM_RSSI_2);
                commRSSI3 = receivedExtras.getInt(Global.COMM_RSSI_3);
                commRSSI4 = receivedExtras.getInt(Global.COMM_RSSI_4);
                commRSSI5 = receivedExtras.getInt(Global.COMM_RSSI_5);
                commRSSI6 = receivedExtras.getInt(Global.COMM_RSSI_6);

                commCellId0 = receivedExtras.getInt(Global.COMM_CELL_ID_0);
                commCellId1 = receivedExtras.getInt(Global.COMM_CELL_ID_1);
                commCellId2 = receivedExtras.getInt(Global.COMM_CELL_ID_2);
                commCellId3 = receivedExtras.getInt(Global.COMM_CELL_ID_3);
                commCellId4 = receivedExtras.getInt(Global.COMM_CELL_ID_4);
                commCellId5 = receivedExtras.getInt(Global.COMM_CELL_ID_5);
                commCellId6 = receivedExtras.getInt(Global.COMM_CELL_ID_6);

                // Hides the expand button when cell 1 reports an RSSI of 1 or 2 with cell ID 0.
                // Nothing in this class makes it visible again.
                if ((commRSSI1 == 2 || commRSSI1 == 1) && commCellId1 == 0) {
                    expandCollapse.setVisibility(View.GONE);
                }

                // The task does no background work, so its onPostExecute simply runs changeView on
                // the UI thread after the fields above are set.
                changeViewTask changeViewTask = new changeViewTask(CommAntenna.this);
                changeViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {

                Log.w(TAG, "onReceive: bundle receivedExtras are null");

            }
        }
    };

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to the Bluetooth service, cast the IBinder and get the service instance
            Bluetooth.LocalBinder binder = (Bluetooth.LocalBinder) service;
            // Gets the service from the local binder. Setting mBound lets the already running
            // polling loop start sending on its next one-second pass.
            mService = binder.getService();
            mBound = true;

            // Created only after binding because it needs the service instance. The polling loop
            // uses it only for protocol versions other than 0 and 1.
            protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, extras);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing mBound makes the polling loop skip sends, although the loop keeps running
            // until sendRequest is cleared.
            mBound = false;
        }
    };

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Sets the result before finish so the caller gets COMM_LOST or CONNECT_BT.
            setReturnResult();

            finish();
        }
    };

    private View.OnClickListener soundOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Muting pauses whichever player is running. Unmuting picks the pace from the current
            // reading with the same thresholds changeView uses: below 20 slow, 20 to 59 middle, 60
            // and up fast.
            if (isPlay) {

                isPlay = false;
                antennaSound.setImageResource(R.drawable.mute);

                if (soundSlow.isPlaying()) {

                    soundSlow.pause();
                }
                if (soundMiddle.isPlaying()) {

                    soundMiddle.pause();
                }
                if (soundFast.isPlaying()) {

                    soundFast.pause();
                }

            } else {

                isPlay = true;
                antennaSound.setImageResource(R.drawable.loud);

                if (antennaActualPercentage < 20) {
                    playSound(0);
                } else if (antennaActualPercentage >= 20 && antennaActualPercentage < 60) {
                    playSound(1);
                } else {
                    playSound(2);
                }
            }

        }
    };

    private View.OnClickListener expandCollapseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Shows or hides all six extra rows and their separators together. It relies on
            // cellLayout and listSeparator each holding exactly six entries in cell order.
            if (doExpand) {

                expandCollapse.setImageResource(R.drawable.collapse);

                for (int i = 0; i < 6; i++) {

                    cellLayout.get(i).setVisibility(View.VISIBLE);
                    listSeparator.get(i).setVisibility(View.VISIBLE);
                }

                doExpand = false;

            } else {

                expandCollapse.setImageResource(R.drawable.expand);

                for (int i = 0; i < 6; i++) {

                    cellLayout.get(i).setVisibility(View.GONE);
                    listSeparator.get(i).setVisibility(View.GONE);
                }

                doExpand = true;
            }

        }
    };

    /**
     * Looks up every view once, fills the lists that changeView indexes by position, registers
     * both receivers and creates the sound players. changeView needs exactly 10 signal bars and 60
     * history bars.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        BaseUtils.logMintEventOnCreate(TAG);

        setContentView(R.layout.comm_antenna);

        // These extras are kept for the activity's lifetime. They hold the demo flag, the online
        // flag that setReturnResult reads, and the title, and they are passed into the protocol
        // stream.
        extras = getIntent().getExtras();
        deviceSettings = DeviceSettings.getInstance();

        TextView title = (TextView) findViewById(R.id.title_tv);
        bestValue = (TextView) findViewById(R.id.comm_antenna_best_value);
        latestValue = (TextView) findViewById(R.id.comm_antenna_latest_value);
        expandCollapse = (ImageView) findViewById(R.id.expand_collapse);
        expandCollapse.setOnClickListener(expandCollapseOnClickListener);

        LinearLayout cell1 = (LinearLayout) findViewById(R.id.cell_1);
        LinearLayout cell2 = (LinearLayout) findViewById(R.id.cell_2);
        LinearLayout cell3 = (LinearLayout) findViewById(R.id.cell_3);
        LinearLayout cell4 = (LinearLayout) findViewById(R.id.cell_4);
        LinearLayout cell5 = (LinearLayout) findViewById(R.id.cell_5);
        LinearLayout cell6 = (LinearLayout) findViewById(R.id.cell_6);

        // The list index is one less than the cell number, so index 0 is cell_1. The expand loop
        // counts from 0 to 5.
        cellLayout.add(cell1);
        cellLayout.add(cell2);
        cellLayout.add(cell3);
        cellLayout.add(cell4);
        cellLayout.add(cell5);
        cellLayout.add(cell6);

        ImageView separatorLine1 = (ImageView) findViewById(R.id.list_separator_1);
        ImageView separatorLine2 = (ImageView) findViewById(R.id.list_separator_2);
        ImageView separatorLine3 = (ImageView) findViewById(R.id.list_separator_3);
        ImageView separatorLine4 = (ImageView) findViewById(R.id.list_separator_4);
        ImageView separatorLine5 = (ImageView) findViewById(R.id.list_separator_5);
        ImageView separatorLine6 = (ImageView) findViewById(R.id.list_separator_6);

        listSeparator.add(separatorLine1);
        listSeparator.add(separatorLine2);
        listSeparator.add(separatorLine3);
        listSeparator.add(separatorLine4);
        listSeparator.add(separatorLine5);
        listSeparator.add(separatorLine6);

        cellRSSI0 = (TextView) findViewById(R.id.cell_0_rssi);
        cellRSSI1 = (TextView) findViewById(R.id.cell_1_rssi);
        cellRSSI2 = (TextView) findViewById(R.id.cell_2_rssi);
        cellRSSI3 = (TextView) findViewById(R.id.cell_3_rssi);
        cellRSSI4 = (TextView) findViewById(R.id.cell_4_rssi);
        cellRSSI5 = (TextView) findViewById(R.id.cell_5_rssi);
        cellRSSI6 = (TextView) findViewById(R.id.cell_6_rssi);

        cellID0 = (TextView) findViewById(R.id.cell_0_id);
        cellID1 = (TextView) findViewById(R.id.cell_1_id);
        cellID2 = (TextView) findViewById(R.id.cell_2_id);
        cellID3 = (TextView) findViewById(R.id.cell_3_id);
        cellID4 = (TextView) findViewById(R.id.cell_4_id);
        cellID5 = (TextView) findViewById(R.id.cell_5_id);
        cellID6 = (TextView) findViewById(R.id.cell_6_id);

        ImageView antennaActual1 = (ImageView) findViewById(R.id.antenna_actual_1);
        ImageView antennaActual2 = (ImageView) findViewById(R.id.antenna_actual_2);
        ImageView antennaActual3 = (ImageView) findViewById(R.id.antenna_actual_3);
        ImageView antennaActual4 = (ImageView) findViewById(R.id.antenna_actual_4);
        ImageView antennaActual5 = (ImageView) findViewById(R.id.antenna_actual_5);
        ImageView antennaActual6 = (ImageView) findViewById(R.id.antenna_actual_6);
        ImageView antennaActual7 = (ImageView) findViewById(R.id.antenna_actual_7);
        ImageView antennaActual8 = (ImageView) findViewById(R.id.antenna_actual_8);
        ImageView antennaActual9 = (ImageView) findViewById(R.id.antenna_actual_9);
        ImageView antennaActual10 = (ImageView) findViewById(R.id.antenna_actual_10);

        // Ordered from lowest to highest bar. changeView lights bars 0 to value/10, so the order
        // sets how the meter fills.
        signalBar.add(antennaActual1);
        signalBar.add(antennaActual2);
        signalBar.add(antennaActual3);
        signalBar.add(antennaActual4);
        signalBar.add(antennaActual5);
        signalBar.add(antennaActual6);
        signalBar.add(antennaActual7);
        signalBar.add(antennaActual8);
        signalBar.add(antennaActual9);
        signalBar.add(antennaActual10);

        ProgressBar antennaProgress1 = (ProgressBar) findViewById(R.id.antenna_progress_1);
        ProgressBar antennaProgress2 = (ProgressBar) findViewById(R.id.antenna_progress_2);
        ProgressBar antennaProgress3 = (ProgressBar) findViewById(R.id.antenna_progress_3);
        ProgressBar antennaProgress4 = (ProgressBar) findViewById(R.id.antenna_progress_4);
        ProgressBar antennaProgress5 = (ProgressBar) findViewById(R.id.antenna_progress_5);
        ProgressBar antennaProgress6 = (ProgressBar) findViewById(R.id.antenna_progress_6);
        ProgressBar antennaProgress7 = (ProgressBar) findViewById(R.id.antenna_progress_7);
        ProgressBar antennaProgress8 = (ProgressBar) findViewById(R.id.antenna_progress_8);
        ProgressBar antennaProgress9 = (ProgressBar) findViewById(R.id.antenna_progress_9);
        ProgressBar antennaProgress10 = (ProgressBar) findViewById(R.id.antenna_progress_10);
        ProgressBar antennaProgress11 = (ProgressBar) findViewById(R.id.antenna_progress_11);
        ProgressBar antennaProgress12 = (ProgressBar) findViewById(R.id.antenna_progress_12);
        ProgressBar antennaProgress13 = (ProgressBar) findViewById(R.id.antenna_progress_13);
        ProgressBar antennaProgress14 = (ProgressBar) findViewById(R.id.antenna_progress_14);
        ProgressBar antennaProgress15 = (ProgressBar) findViewById(R.id.antenna_progress_15);
        ProgressBar antennaProgress16 = (ProgressBar) findViewById(R.id.antenna_progress_16);
        ProgressBar antennaProgress17 = (ProgressBar) findViewById(R.id.antenna_progress_17);
        ProgressBar antennaProgress18 = (ProgressBar) findViewById(R.id.antenna_progress_18);
        ProgressBar antennaProgress19 = (ProgressBar) findViewById(R.id.antenna_progress_19);
        ProgressBar antennaProgress20 = (ProgressBar) findViewById(R.id.antenna_progress_20);
        ProgressBar antennaProgress21 = (ProgressBar) findViewById(R.id.antenna_progress_21);
        ProgressBar antennaProgress22 = (ProgressBar) findViewById(R.id.antenna_progress_22);
        ProgressBar antennaProgress23 = (ProgressBar) findViewById(R.id.antenna_progress_23);
        ProgressBar antennaProgress24 = (ProgressBar) findViewById(R.id.antenna_progress_24);
        ProgressBar antennaProgress25 = (ProgressBar) findViewById(R.id.antenna_progress_25);
        ProgressBar antennaProgress26 = (ProgressBar) findViewById(R.id.antenna_progress_26);
        ProgressBar antennaProgress27 = (ProgressBar) findViewById(R.id.antenna_progress_27);
        ProgressBar antennaProgress28 = (ProgressBar) findViewById(R.id.antenna_progress_28);
        ProgressBar antennaProgress29 = (ProgressBar) findViewById(R.id.antenna_progress_29);
        ProgressBar antennaProgress30 = (ProgressBar) findViewById(R.id.antenna_progress_30);
        ProgressBar antennaProgress31 = (ProgressBar) findViewById(R.id.antenna_progress_31);
        ProgressBar antennaProgress32 = (ProgressBar) findViewById(R.id.antenna_progress_32);
        ProgressBar antennaProgress33 = (ProgressBar) findViewById(R.id.antenna_progress_33);
        ProgressBar antennaProgress34 = (ProgressBar) findViewById(R.id.antenna_progress_34);
        ProgressBar antennaProgress35 = (ProgressBar) findViewById(R.id.antenna_progress_35);
        ProgressBar antennaProgress36 = (ProgressBar) findViewById(R.id.antenna_progress_36);
        ProgressBar antennaProgress37 = (ProgressBar) findViewById(R.id.antenna_progress_37);
        ProgressBar antennaProgress38 = (ProgressBar) findViewById(R.id.antenna_progress_38);
        ProgressBar antennaProgress39 = (ProgressBar) findViewById(R.id.antenna_progress_39);
        ProgressBar antennaProgress40 = (ProgressBar) findViewById(R.id.antenna_progress_40);
        ProgressBar antennaProgress41 = (ProgressBar) findViewById(R.id.antenna_progress_41);
        ProgressBar antennaProgress42 = (ProgressBar) findViewById(R.id.antenna_progress_42);
        ProgressBar antennaProgress43 = (ProgressBar) findViewById(R.id.antenna_progress_43);
        ProgressBar antennaProgress44 = (ProgressBar) findViewById(R.id.antenna_progress_44);
        ProgressBar antennaProgress45 = (ProgressBar) findViewById(R.id.antenna_progress_45);
        ProgressBar antennaProgress46 = (ProgressBar) findViewById(R.id.antenna_progress_46);
        ProgressBar antennaProgress47 = (ProgressBar) findViewById(R.id.antenna_progress_47);
        ProgressBar antennaProgress48 = (ProgressBar) findViewById(R.id.antenna_progress_48);
        ProgressBar antennaProgress49 = (ProgressBar) findViewById(R.id.antenna_progress_49);
        ProgressBar antennaProgress50 = (ProgressBar) findViewById(R.id.antenna_progress_50);
        ProgressBar antennaProgress51 = (ProgressBar) findViewById(R.id.antenna_progress_51);
        ProgressBar antennaProgress52 = (ProgressBar) findViewById(R.id.antenna_progress_52);
        ProgressBar antennaProgress53 = (ProgressBar) findViewById(R.id.antenna_progress_53);
        ProgressBar antennaProgress54 = (ProgressBar) findViewById(R.id.antenna_progress_54);
        ProgressBar antennaProgress55 = (ProgressBar) findViewById(R.id.antenna_progress_55);
        ProgressBar antennaProgress56 = (ProgressBar) findViewById(R.id.antenna_progress_56);
        ProgressBar antennaProgress57 = (ProgressBar) findViewById(R.id.antenna_progress_57);
        ProgressBar antennaProgress58 = (ProgressBar) findViewById(R.id.antenna_progress_58);
        ProgressBar antennaProgress59 = (ProgressBar) findViewById(R.id.antenna_progress_59);
        ProgressBar antennaProgress60 = (ProgressBar) findViewById(R.id.antenna_progress_60);

        // The 60 history bars, oldest first. New samples fill from index 0, and once the list is
        // full values shift toward index 0 and the newest goes in at 59.
        antennaPercentage.add(antennaProgress1);
        antennaPercentage.add(antennaProgress2);
        antennaPercentage.add(antennaProgress3);
        antennaPercentage.add(antennaProgress4);
        antennaPercentage.add(antennaProgress5);
        antennaPercentage.add(antennaProgress6);
        antennaPercentage.add(antennaProgress7);
        antennaPercentage.add(antennaProgress8);
        antennaPercentage.add(antennaProgress9);
        antennaPercentage.add(antennaProgress10);
        antennaPercentage.add(antennaProgress11);
        antennaPercentage.add(antennaProgress12);
        antennaPercentage.add(antennaProgress13);
        antennaPercentage.add(antennaProgress14);
        antennaPercentage.add(antennaProgress15);
        antennaPercentage.add(antennaProgress16);
        antennaPercentage.add(antennaProgress17);
        antennaPercentage.add(antennaProgress18);
        antennaPercentage.add(antennaProgress19);
        antennaPercentage.add(antennaProgress20);
        antennaPercentage.add(antennaProgress21);
        antennaPercentage.add(antennaProgress22);
        antennaPercentage.add(antennaProgress23);
        antennaPercentage.add(antennaProgress24);
        antennaPercentage.add(antennaProgress25);
        antennaPercentage.add(antennaProgress26);
        antennaPercentage.add(antennaProgress27);
        antennaPercentage.add(antennaProgress28);
        antennaPercentage.add(antennaProgress29);
        antennaPercentage.add(antennaProgress30);
        antennaPercentage.add(antennaProgress31);
        antennaPercentage.add(antennaProgress32);
        antennaPercentage.add(antennaProgress33);
        antennaPercentage.add(antennaProgress34);
        antennaPercentage.add(antennaProgress35);
        antennaPercentage.add(antennaProgress36);
        antennaPercentage.add(antennaProgress37);
        antennaPercentage.add(antennaProgress38);
        antennaPercentage.add(antennaProgress39);
        antennaPercentage.add(antennaProgress40);
        antennaPercentage.add(antennaProgress41);
        antennaPercentage.add(antennaProgress42);
        antennaPercentage.add(antennaProgress43);
        antennaPercentage.add(antennaProgress44);
        antennaPercentage.add(antennaProgress45);
        antennaPercentage.add(antennaProgress46);
        antennaPercentage.add(antennaProgress47);
        antennaPercentage.add(antennaProgress48);
        antennaPercentage.add(antennaProgress49);
        antennaPercentage.add(antennaProgress50);
        antennaPercentage.add(antennaProgress51);
        antennaPercentage.add(antennaProgress52);
        antennaPercentage.add(antennaProgress53);
        antennaPercentage.add(antennaProgress54);
        antennaPercentage.add(antennaProgress55);
        antennaPercentage.add(antennaProgress56);
        antennaPercentage.add(antennaProgress57);
        antennaPercentage.add(antennaProgress58);
        antennaPercentage.add(antennaProgress59);
        antennaPercentage.add(antennaProgress60);

        IntentFilter connectStateFilter = new IntentFilter();
        connectStateFilter.addAction(Global.ONLINE_STATUS);
        // Receivers are registered here and unregistered in onDestroy. They stay active while the
        // activity is stopped, not only while it is visible.
        registerReceiver(connectStateReceiver, connectStateFilter);

        IntentFilter rssiFilter = new IntentFilter();
        rssiFilter.addAction(Global.COMM_RSSI);
        registerReceiver(commRSSIReceiver, rssiFilter);

        Button back = (Button) findViewById(R.id.back_button);
        back.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, back);

        antennaSound = (ImageView) findViewById(R.id.antenna_sound);
        antennaSound.setOnClickListener(soundOnClickListener);

        initMediaPlayer();

        title.setText(extras.getString(Global.COMM_NAME));
    }

    /**
     * Creates each looping player only if it is null. onCreate and onStart both call this, so on
     * the first start it does nothing, and after onStop has released and cleared the players it
     * rebuilds them.
     */
    private void initMediaPlayer() {

        if (soundSlow == null) {

            soundSlow = MediaPlayer.create(this, R.raw.pace_slow);
            soundSlow.setLooping(true);
        }
        if (soundMiddle == null) {

            soundMiddle = MediaPlayer.create(this, R.raw.pace_middle);
            soundMiddle.setLooping(true);
        }
        if (soundFast == null) {

            soundFast = MediaPlayer.create(this, R.raw.pace_fast);
            soundFast.setLooping(true);
        }
    }

    /**
     * Live polling needs the demo flag set to 0 and the online flag true. A demo flag of 1 starts
     * the simulator instead. With flag 0 and offline, neither task starts and the screen only
     * changes on broadcasts.
     */
    @Override
    protected void onStart() {

        super.onStart();

        // Start requesting RSSI values, or simulate them in demo mode
        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 0 &&
            extras.getBoolean(Global.ONLINE_STATUS)) {

            Intent intent = new Intent(this, Bluetooth.class);
            // BIND_AUTO_CREATE starts the service if needed. The polling task is started right
            // away but only sends once onServiceConnected has set mBound.
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

            actualRSSITask actualRSSITask = new actualRSSITask(this);
            actualRSSITask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 1) {

            simulateRSSITask simulateRSSITask = new simulateRSSITask(this);
            simulateRSSITask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Rebuilds the players that onStop released, so sound works again after the screen returns
        // to the foreground.
        initMediaPlayer();
    }

    /**
     * Turns the online flag in extras into the enum ordinal used as the result code. Offline gives
     * COMM_LOST and anything else gives CONNECT_BT.
     */
    private void setReturnResult() {

        if (!extras.getBoolean(Global.ONLINE_STATUS)) {

            setResult(Global.connectionCode.COMM_LOST.ordinal());

        } else {

            setResult(Global.connectionCode.CONNECT_BT.ordinal());
        }
    }

    /**
     * Background loop that asks for fresh readings about once per second until sendRequest is
     * cleared. Replies come back through commRSSIReceiver, not through this task.
     */
    private static class actualRSSITask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<CommAntenna> commAntennaWeakReference;

        actualRSSITask(CommAntenna context) {

            commAntennaWeakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The activity is fetched once and held for the whole loop, so the weak reference does
            // not end the loop while it runs. Only onStop clearing sendRequest does.
            CommAntenna commAntenna = commAntennaWeakReference.get();
            if (commAntenna != null) {

                // request rssi once per second
                while (commAntenna.sendRequest) {

                    if (commAntenna.mBound) {

                        // protocol versions 0 and 1 take the raw request bytes
                        if (commAntenna.deviceSettings.getProtocolVersion() == 0
                            || commAntenna.deviceSettings.getProtocolVersion() == 1) {

                            // Versions 0 and 1 get this fixed two-byte request written straight to
                            // the service. Later versions use the framed short message instead.
                            commAntenna.mService.send(new byte[]{-2, -91});
                        } else {

                            commAntenna.protocolOutputStreamV2.sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_GSM_INFO);
                        }
                    }

                    try {
                        // An interrupt is only logged and the loop goes on, so sendRequest is the
                        // only way out.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {

                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            CommAntenna commAntenna = commAntennaWeakReference.get();
            if (commAntenna != null) {

                // Resets the flag after the loop has ended so the next task started from onStart
                // can run its loop.
                commAntenna.sendRequest = true;
                super.onPostExecute(aVoid);
            }
        }
    }

    /**
     * Needs no background work. It exists so onPostExecute can call changeView on the UI thread
     * once the task has passed through the thread pool.
     */
    private static class changeViewTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<CommAntenna> commAntennaWeakReference;

        changeViewTask(CommAntenna context) {

            commAntennaWeakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            CommAntenna commAntenna = commAntennaWeakReference.get();
            if (commAntenna != null) {

                commAntenna.changeView();
            }
        }
    }

    /**
     * Demo source that fills the reading fields with random values about once per second and
     * redraws through runOnUiThread, with no service or broadcasts.
     */
    private static class simulateRSSITask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<CommAntenna> commAntennaWeakReference;
        /**
         * Counts how many more passes the current random values are kept. It is below or at 0 when
         * a new set must be drawn.
         */
        private int duration = 0;

        simulateRSSITask(CommAntenna context) {
            commAntennaWeakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {

            final CommAntenna commAntenna = commAntennaWeakReference.get();
            if (commAntenna != null) {

                while (commAntenna.sendRequest) {

                    Random rand = new Random();

                    // nextInt(7) gives 0 to 6 and is decremented right away. A draw of 3 keeps the
                    // values for 3 passes, and a draw of 0 gives -1, so new values come on the
                    // very next pass. Each set lasts one to six seconds.
                    if (duration <= 0) {

                        duration = rand.nextInt(7);
                        commAntenna.antennaActualPercentage = rand.nextInt(100);
                        commAntenna.commRSSI1 = rand.nextInt(100);
                        commAntenna.commRSSI2 = rand.nextInt(100);
                        commAntenna.commRSSI3 = rand.nextInt(100);
                        commAntenna.commRSSI4 = rand.nextInt(100);
                        commAntenna.commRSSI5 = rand.nextInt(100);
                        commAntenna.commRSSI6 = rand.nextInt(100);

                    }

                    duration--;

                    // Fixed nonzero IDs, so changeViewValue shows a number for every row unless
                    // its reading is 99.
                    commAntenna.commCellId0 = 100000000;
                    commAntenna.commCellId1 = 111111111;
                    commAntenna.commCellId2 = 222222222;
                    commAntenna.commCellId3 = 333333333;
                    commAntenna.commCellId4 = 444444444;
                    commAntenna.commCellId5 = 555555555;
                    commAntenna.commCellId6 = 666666666;

                    // Unlike the receiver, this raises best even after 60 samples. changeView then
                    // replaces it with the window maximum once the history is full.
                    if (commAntenna.antennaActualPercentage > commAntenna.best) {
                        commAntenna.best = commAntenna.antennaActualPercentage;
                    }

                    // View changes must run on the UI thread, so the redraw is posted there
                    // instead of being called from this background thread.
                    commAntenna.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            commAntenna.changeView();
                        }
                    });

                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            CommAntenna commAntenna = commAntennaWeakReference.get();
            if (commAntenna != null) {

                commAntenna.sendRequest = true;
                super.onPostExecute(aVoid);
            }
        }
    }

    /**
     * Writes one row's RSSI and ID labels. A row shows dashes when both values are 0 or when the
     * reading is 99 or more. For example, (0, 0) gives dashes, while (0, 5) shows 0 % and ID 5.
     */
    @SuppressLint("SetTextI18n")
    private void changeViewValue(TextView rssiTextView, int rssiValue,
                                 TextView cellIDTextView, int cellIDValue) {

        if ((rssiValue == 0 && cellIDValue == 0)
            || rssiValue >= 99) {

            rssiTextView.setText(getString(R.string.com_ant_rssi) + ": -");
            cellIDTextView.setText(getString(R.string.com_ant_id) + ": -");

        } else {

            rssiTextView.setText(getString(R.string.com_ant_rssi) + ": " + rssiValue + " %");
            cellIDTextView.setText(getString(R.string.com_ant_id) + ": " + cellIDValue);
        }
    }

    @SuppressLint("SetTextI18n")
    private void changeView() {

        // Once the history is full, best is written below after it has been recomputed, so it is
        // not written here.
        if (progressCount < 60) {
            bestValue.setText(best + " %");
        }

        latestValue.setText(antennaActualPercentage + " %");

        // RSSI
        changeViewValue(cellRSSI0, antennaActualPercentage, cellID0, commCellId0);
        changeViewValue(cellRSSI1, commRSSI1, cellID1, commCellId1);
        changeViewValue(cellRSSI2, commRSSI2, cellID2, commCellId2);
        changeViewValue(cellRSSI3, commRSSI3, cellID3, commCellId3);
        changeViewValue(cellRSSI4, commRSSI4, cellID4, commCellId4);
        changeViewValue(cellRSSI5, commRSSI5, cellID5, commCellId5);
        changeViewValue(cellRSSI6, commRSSI6, cellID6, commCellId6);

        // Number of the highest lit bar. For 45 it is 4, so bars 0 to 4 light up (0 to 2 red, 3
        // and 4 green) and bars 5 to 9 turn gray. Any value from 0 to 9 lights at least the first
        // bar.
        int color = antennaActualPercentage / 10;

        for (int i = 0; i < color + 1; i++) {

            if (i < 3) {
                signalBar.get(i).setImageResource(R.drawable.signal_red);
            } else {
                signalBar.get(i).setImageResource(R.drawable.signal_green);
            }
        }

        for (int i = color + 1; i < 10; i++) {

            signalBar.get(i).setImageResource(R.drawable.signal_gray);
        }

        // With the history full, each bar takes its right neighbour's value, the newest goes into
        // slot 59, and best becomes the largest of the 60 values now shown.
        if (progressCount >= 60) {

            best = antennaActualPercentage;

            for (int i = 0; i < 59; i++) {

                antennaPercentage.get(i).setProgress(antennaPercentage.get(i + 1).getProgress());

                if (best < antennaPercentage.get(i + 1).getProgress()) {

                    best = antennaPercentage.get(i + 1).getProgress();
                }
            }

            antennaPercentage.get(59).setProgress(antennaActualPercentage);
            bestValue.setText(best + " %");

        } else {

            // Still filling: the next empty slot gets the sample and becomes visible, and the
            // counter moves on until it reaches 60.
            antennaPercentage.get(progressCount).setMax(100);
            antennaPercentage.get(progressCount).setProgress(antennaActualPercentage);
            antennaPercentage.get(progressCount).setVisibility(View.VISIBLE);
            progressCount++;
        }

        // Sound thresholds: below 20 is pace 0, 20 to 59 is pace 1, 60 and above is pace 2. So 19
        // gives slow, 20 gives middle and 60 gives fast.
        if (isPlay) {

            if (antennaActualPercentage < 20) {
                playSound(0);
            } else if (antennaActualPercentage >= 20 && antennaActualPercentage < 60) {
                playSound(1);
            } else {
                playSound(2);
            }
        }
    }

    /**
     * Keeps at most one looping player running. If none is playing, the chosen one starts from the
     * beginning. If it is already playing, it goes on uninterrupted. If another is playing, that
     * one is paused and the chosen one restarts from the beginning.
     */
    private void playSound(int pace) {

        // The players are null after onStop, so a redraw that arrives while the screen is stopped
        // only logs here instead of touching released players.
        if (soundSlow != null && soundMiddle != null && soundFast != null) {

            switch (pace) {

                case 0:
                    if (!soundSlow.isPlaying() && !soundMiddle.isPlaying() && !soundFast.isPlaying()) {

                        soundSlow.seekTo(0);
                        soundSlow.start();

                    } else {

                        if (soundSlow.isPlaying()) {
                            Log.i(TAG, "playSound: soundSlow.isPlaying()");

                        } else if (soundMiddle.isPlaying()) {

                            soundMiddle.pause();
                            soundSlow.seekTo(0);
                            soundSlow.start();

                        } else if (soundFast.isPlaying()) {

                            soundFast.pause();
                            soundSlow.seekTo(0);
                            soundSlow.start();
                        }
                    }
                    break;

                case 1:

                    if (!soundSlow.isPlaying() && !soundMiddle.isPlaying() && !soundFast.isPlaying()) {

                        soundMiddle.seekTo(0);
                        soundMiddle.start();

                    } else {

                        if (soundMiddle.isPlaying()) {
                            Log.i(TAG, "playSound: soundMiddle.isPlaying()");

                        } else if (soundSlow.isPlaying()) {

                            soundSlow.pause();
                            soundMiddle.seekTo(0);
                            soundMiddle.start();

                        } else if (soundFast.isPlaying()) {

                            soundFast.pause();
                            soundMiddle.seekTo(0);
                            soundMiddle.start();
                        }
                    }
                    break;

                case 2:

                    if (!soundSlow.isPlaying() && !soundMiddle.isPlaying() && !soundFast.isPlaying()) {

                        soundFast.seekTo(0);
                        soundFast.start();


                    } else {

                        if (soundFast.isPlaying()) {
                            Log.i(TAG, "playSound: soundFast.isPlaying()");

                        } else if (soundMiddle.isPlaying()) {

                            soundMiddle.pause();
                            soundFast.seekTo(0);
                            soundFast.start();

                        } else if (soundSlow.isPlaying()) {

                            soundSlow.pause();
                            soundFast.seekTo(0);
                            soundFast.start();
                        }
                    }
                    break;
            }

        } else {

            Log.w(TAG, "playSound: sounds are null");
        }
    }

    /**
     * Unregisters the receivers registered in onCreate. The null checks never fail here because
     * both fields are set when they are declared.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (connectStateReceiver != null) {

            unregisterReceiver(connectStateReceiver);
        }
        if (commRSSIReceiver != null) {

            unregisterReceiver(commRSSIReceiver);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Unbinds only if a binding was made. Clearing mBound makes any pass of the polling loop
        // that is still running skip its send.
        if (mBound) {

            unbindService(mConnection);
            mBound = false;
        }

        // Ends both background loops on their next check, within about one second of sleep.
        sendRequest = false;

        // Each player is released and then set to null, so playSound skips them and
        // initMediaPlayer in onStart creates new ones.
        soundSlow.release();
        soundSlow = null;
        soundMiddle.release();
        soundMiddle = null;
        soundFast.release();
        soundFast = null;
    }

    @Override
    public void onBackPressed() {

        // Sets the same result as the back button before the default back handling finishes the
        // activity.
        setReturnResult();

        super.onBackPressed();
    }
}
