/*
 * Lists Bluetooth communicator devices in one ListView, merging the ones stored in the local
 * "commconnections" table with the ones found by live discovery. startDiscovery clears eight
 * index-aligned lists, reloads the stored devices and starts adapter discovery. The broadcast
 * receiver passes matching device names to addConnection, which either appends a row or marks an
 * already listed stored device as online, and it calls stopDiscovery when the scan finishes or
 * Bluetooth goes off. Tapping a row, or choosing Connect from the long-press menu, reaches
 * connectDevice, which saves new devices and opens the dashboard. Forget runs DeleteCommTask,
 * which deletes rows in the background and then adjusts the lists on the main thread; every change
 * to the lists happens on the main thread.
 */
package com.torvifen.communicator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.activities.Settings;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CommStart extends AppCompatActivity {

    private static final String TAG = "CommStart";
    private final static String COMM_NAME = "CommName";
    private final static String COMM_DESCRIPTION = "CommDescription";
    private final static String COMM_SYMBOL = "CommSymbol";
    /**
     * Hint view shown only when a scan ends with no rows; startDiscovery hides it and
     * stopDiscovery shows it again if the adapter is empty.
     */
    private TextView empty_comm_list;

    /** Local Bluetooth adapter */
    private BluetoothAdapter mBtAdapter;
    /**
     * Built once and reused for every connection, so connectDevice overwrites each extra before
     * every launch rather than starting from an empty intent.
     */
    private Intent connectIntent;

    private Database db = null;
    /**
     * Row data that backs the SimpleAdapter; the adapter holds this same list, so rows change
     * through mutating it and calling notifyDataSetChanged. The list and the seven Device lists
     * below are parallel: index i in each describes the same device, so any add, remove or set
     * must touch all eight at the same index.
     */
    ArrayList<HashMap<String, Object>> ConnectionList = new ArrayList<>();
    ArrayList<String> DeviceAddress = new ArrayList<String>();
    ArrayList<Boolean> DeviceOnline = new ArrayList<Boolean>();
    ArrayList<Boolean> DeviceNew = new ArrayList<Boolean>();
    ArrayList<String> DeviceSerial = new ArrayList<String>();
    ArrayList<String> DeviceName = new ArrayList<String>();
    /**
     * Holds device ids as strings, made from an int by concatenation with an empty string.
     */
    ArrayList<String> DeviceId = new ArrayList<String>();
    /**
     * Per-row result of the whitelist lookup; the row click handler blocks rows marked false
     * unless the super-user setting is on.
     */
    ArrayList<Boolean> DeviceWhiteList = new ArrayList<Boolean>();

    private ListView listView;
    private SimpleAdapter adapter;

    private Button refreshButton;
    private SwipeRefreshLayout swipeView;

    private SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this.getApplicationContext());

        db = Global.getDb(this.getApplicationContext());
        setContentView(R.layout.comm_start);

        TextView title = (TextView) findViewById(R.id.title_add_tv);
        // Fixed title text for this screen.
        title.setText("3.21");

        swipeView = (SwipeRefreshLayout) this.findViewById(R.id.comm_list_swipe);
        swipeView.setColorSchemeResources(R.color.holo_blue_light, R.color.holo_red_light, R.color.holo_orange_light, R.color.holo_green_light);
        // Posting defers turning on the refresh indicator until the view has been attached and
        // laid out, so the spinner shows while the first scan started from onStart runs.
        swipeView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(true);
                    }
                }
        );

        // A pull-to-refresh reruns the whole scan, which also clears and reloads the stored
        // devices.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                swipeView.setRefreshing(true);
                startDiscovery();
            }
        });

        empty_comm_list = (TextView) findViewById(R.id.empty_comm_list);
        listView = (ListView) findViewById(R.id.commListView);
        // Maps the three row keys to the name text, description text and symbol image of each list
        // item, in that order.
        adapter = new SimpleAdapter(
                this,
                ConnectionList,
                com.torvifen.pumpscanner.R.layout.comm_connection_list_item,
                new String[] { COMM_NAME, COMM_DESCRIPTION, COMM_SYMBOL },
                new int[] { com.torvifen.pumpscanner.R.id.comm_name, com.torvifen.pumpscanner.R.id.comm_description, com.torvifen.pumpscanner.R.id.comm_img }
        );

        listView.setAdapter(adapter);
        // Long-press opens the Connect/Forget menu; a plain tap connects directly, subject to the
        // whitelist check.
        listView.setOnItemLongClickListener(longClickListener);
        listView.setOnItemClickListener(singleClickListener);

        refreshButton = (Button) findViewById(com.torvifen.pumpscanner.R.id.comm_refresh_button);
        refreshButton.setOnClickListener(scanOnClickListener);
        BaseUtils.enableButton(this, refreshButton);
        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, backButton);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(
                BluetoothDevice.ACTION_FOUND);

        // Register for broadcasts when discovery has finished
        IntentFilter filter2 = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // Register for broadcasts when state has changed
        IntentFilter filter3 = new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED);

        // Get the local Bluetooth adapter
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // Register for broadcasts when a device is discovered
        registerReceiver(mReceiver, filter);

        // Register for broadcasts when discovery has finished
        registerReceiver(mReceiver, filter2);
        // Register for broadcasts when state has changed
        registerReceiver(mReceiver, filter3);

        // Target of every connection; its extras are filled in by connectDevice.
        connectIntent = new Intent(this, CommDashboard.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Make sure we're not doing discovery anymore
        stopDiscovery();

        // Unregister broadcast listeners
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mBtAdapter != null) {
            if (mBtAdapter.isEnabled()) {
                startDiscovery();
            } else {
                // Request the User to enable Bluetooth
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, Global.connectionCode.ENABLE_BT.ordinal());
            }
        } else {
            BaseUtils.showToast(this, this.getString(R.string.bluetooth_unsupported_hint), Toast.LENGTH_LONG);
        }
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    public void startDiscovery() {
        // Resets the list and begins a scan: stored devices are listed first as offline rows, then
        // adapter discovery adds or updates rows as broadcasts arrive.
        empty_comm_list.setVisibility(View.GONE);

        // Clears all eight parallel lists together so index alignment starts from an empty state.
        DeviceAddress.clear();
        DeviceOnline.clear();
        DeviceNew.clear();
        DeviceName.clear();
        DeviceId.clear();
        DeviceSerial.clear();
        ConnectionList.clear();
        DeviceWhiteList.clear();
        adapter.notifyDataSetChanged();

        BaseUtils.disableButton(this, refreshButton);
        refreshButton.setText(this.getString(R.string.button_scan2));

        // Reads the mac and name columns in two separate queries. The loop below pairs them by
        // index, so it relies on both queries returning rows in the same order.
        ArrayList<String> originalList = db.queryArray("commconnections",
                "mac",
                null,
                null,
                false);
        ArrayList<String> sortedList = db.queryArray("commconnections",
                "name",
                null,
                null,
                false);
        // The demo row is listed first whenever the setting is on, which defaults to true. Any
        // stored demo entry is removed from both lists by the same index in either branch, so it
        // is never listed twice and never appears when the setting is off; only its first
        // occurrence is removed.
        if (sharedPreferencesHelper.getBoolean(Global.SETTINGS_SHOW_DEMO_PUMP, true)) {
            addConnection("Demo Comm", "DEMO_COMM_ADDRESS");
            if (originalList.contains("DEMO_COMM_ADDRESS")) {
                int index = originalList.indexOf("DEMO_COMM_ADDRESS");
                originalList.remove(index);
                sortedList.remove(index);
            }
        } else {
            if (originalList.contains("DEMO_COMM_ADDRESS")) {
                int index = originalList.indexOf("DEMO_COMM_ADDRESS");
                originalList.remove(index);
                sortedList.remove(index);
            }
        }

        // loop pump list and add to list
        for (int i = 0; i < originalList.size(); i++) {
            // Stored rows with a null mac are skipped; each remaining row goes through
            // addConnection and becomes an offline row.
            if (originalList.get(i) != null) {
                addConnection(sortedList.get(i), originalList.get(i));
            }
        }

        // When the stored user database version is not 71, the version is written and
        // startDiscovery runs again. The second call finds the match and takes the else branch, so
        // there is exactly one extra pass, and it clears and reloads the lists. The toast appears
        // only if the first pass listed at least one device.
        if (sharedPreferencesHelper.getInt(Global.SETTINGS_USER_DB_VERSION, 0) != 71) {
            if (DeviceAddress.size() > 0) {
                BaseUtils.showToast(
                        this,
                        this.getString(R.string.start_database_update),
                        Toast.LENGTH_LONG);
            }
            sharedPreferencesHelper.putInt(Global.SETTINGS_USER_DB_VERSION, 71);
            startDiscovery();
        } else {
            // Start discovery with the Bluetooth adapter
            if (mBtAdapter != null) {
                if (mBtAdapter.isEnabled()) {
                    // Only starts the scan; results arrive asynchronously through mReceiver, and
                    // the discovery-finished broadcast later calls stopDiscovery.
                    mBtAdapter.startDiscovery();
                } else {
                    // With Bluetooth disabled, no scan runs, so the button, spinner and empty hint
                    // are reset at once.
                    stopDiscovery();
                }
            } else {
                Log.e(TAG, "Device does not support Bluetooth");
            }
            adapter.notifyDataSetChanged();

        }
    }

    /*
     * Stop device discover with the BluetoothAdapter
     */
    public void stopDiscovery() {
        // The empty hint depends on the adapter count, which includes stored and demo rows, not
        // only devices found in range.
        if (listView.getAdapter().getCount() <= 0) {
            empty_comm_list.setVisibility(View.VISIBLE);
        } else {
            empty_comm_list.setVisibility(View.GONE);
        }
        if (mBtAdapter != null) {
            // Make sure we're not doing discovery anymore
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
        } else {
            Log.e(TAG, "Device does not support Bluetooth");
        }
        if (swipeView.isRefreshing()) {
            swipeView.setRefreshing(false);
        }
        BaseUtils.enableButton(this, refreshButton);
        // Restores the button that startDiscovery disabled and relabelled while the scan runs.
        refreshButton.setText(R.string.button_scan);
    }

    /* The BroadcastReceiver that listens for discovered devices and
     * stops discovery when it is finished or Bluetooth is turned off
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Runs on the main thread, so it can change the parallel lists and the adapter directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                try {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // get serial number without device name prefix
                    if (device.getName().substring(0, 8).equals("LORENTZ-")
                    && device.getName().length() == 18
                    && device.getName().substring(8,10).equals("20")) {
                        addConnection(device.getName().substring(8), device.getAddress());
                    }
                } catch (Exception e) {
                    // catch unparsable deviceNames
                }
                // When discovery is finished, stop discovery
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                stopDiscovery();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Reads the state extra twice, each time defaulting to STATE_OFF, so a missing
                // extra also stops the scan.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_OFF
                        || intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_TURNING_OFF) {
                    // Bluetooth is turning or turned off
                    stopDiscovery();
                }
            }
        }
    };

    // Show Symbol depending on online status, adjust list array
    private void addConnection(String sn, String mac) {
        // Adds a device row or refreshes an existing one. "i" is the number of stored rows with
        // this mac; zero or less means the device has never been saved. sn is either a scanned
        // serial or a stored name, depending on the caller.
        HashMap<String, Object> pump = new HashMap<String, Object>();
        // determine if known device
        Integer i = db.queryCount("commconnections",
                "mac",
                new String[] { "mac" },
                new String[] {"'"+ mac +"'"});

        // For the demo address these defaults are kept, so the demo row has id 0 and always counts
        // as whitelisted.
        int deviceId = 0;
        Boolean isWhiteList = true;

        if (!mac.equals("DEMO_COMM_ADDRESS")) {
            if (i <= 0) { // New Pump
                try {
                    // A new device's id is its serial parsed as an int; a 10-digit serial starting
                    // with "20" stays at most 2099999999, below the int limit of 2147483647. If
                    // parsing fails, the id stays 0 and the error is only logged.
                    deviceId = Integer.parseInt(sn);
                } catch (NumberFormatException ex) {
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex );
                }
            } else {
                // Known devices take their id from the stored row found by mac instead of from the
                // serial.
                deviceId = db.queryDeviceId("commconnections",
                        "name",
                        "mac",
                        "'" + mac + "'");
            }
            isWhiteList = db.queryWhiteListExisting(deviceId, 1);
        }

        // First sighting of this mac in the current list, so a row is appended at the end of all
        // eight lists together.
        if (!DeviceAddress.contains(mac)) {
            if (i <= 0) { // New Pump
                if (mac.equalsIgnoreCase("DEMO_COMM_ADDRESS")) {
                    pump.put(COMM_DESCRIPTION, "DEMO_COMM");
                } else {
                    pump.put(COMM_DESCRIPTION, "New Comm");
                }
                // New devices show the serial itself as their name and count as online, because
                // only a live scan can produce an unsaved mac.
                pump.put(COMM_NAME, sn);
                DeviceName.add(sn);
                DeviceNew.add(true);
                pump.put(COMM_SYMBOL, R.drawable.online_black);
                DeviceOnline.add(true);
            } else { // Known Pump just out of range
                // A stored device added during reload shows its stored comm name as the
                // description, or "Communicator" if that name is null or empty.
                String v2_description = db.queryText("commconnections",
                        "v2_comm_name",
                        "mac",
                        "'" + mac + "'");
                if (v2_description != null && !v2_description.equals("")) {
                    pump.put(COMM_DESCRIPTION, v2_description);
                }
                else {
                    pump.put(COMM_DESCRIPTION, "Communicator");
                }
                pump.put(COMM_NAME, db.queryText("commconnections",
                        "name",
                        "mac",
                        "'" + mac + "'"));
                DeviceName.add(db.queryText("commconnections",
                        "name",
                        "mac",
                        "'" + mac + "'"));
                DeviceNew.add(false);
                // A stored demo entry keeps the online symbol even in the known-device branch;
                // other stored devices show the grey offline symbol until seen by a scan.
                if (mac.equalsIgnoreCase("DEMO_COMM_ADDRESS")) {
                    pump.put(COMM_SYMBOL, R.drawable.online_black);
                } else {
                    pump.put(COMM_SYMBOL, R.drawable.online_grey);
                }
                DeviceOnline.add(false);
            }
            DeviceSerial.add(sn);
            ConnectionList.add(pump);
            DeviceAddress.add(mac);
            DeviceId.add(deviceId + "");
            DeviceWhiteList.add(isWhiteList);
        } else if(!DeviceNew.get(DeviceAddress.indexOf(mac))) { // update ListView
            DeviceSerial.set(DeviceAddress.indexOf(mac), sn);
            DeviceOnline.set(DeviceAddress.indexOf(mac), true);
            DeviceId.set(DeviceAddress.indexOf(mac), deviceId + "");
            DeviceWhiteList.set(DeviceAddress.indexOf(mac), isWhiteList);
            pump.put(COMM_SYMBOL, R.drawable.online_black);
            // Keeps the stored name taken from DeviceName instead of the scanned serial, so the
            // row title stays the same.
            pump.put(COMM_NAME, DeviceName.get(DeviceAddress.indexOf(mac)));
            String v2_description = db.queryText("commconnections",
                    "v2_comm_name",
                    "mac",
                    "'" + mac + "'");
            if (v2_description != null && !v2_description.equals("")) {
                pump.put(COMM_DESCRIPTION, v2_description);
            }
            else {
                pump.put(COMM_DESCRIPTION, "Communicator");
            }
            ConnectionList.set(DeviceAddress.indexOf(mac), pump);
        }
        // Runs in every branch, including the one that changes nothing.
        adapter.notifyDataSetChanged(); // always refresh the list
    }

    /**
     * Opens settings with the current units preference; the result comes back under
     * CHANGE_SETTINGS, which onActivityResult ignores.
     */
    private void startSettings() {
        Intent serverIntent = new Intent(this, Settings.class);
        serverIntent.putExtra(Global.SETTINGS_USE_US_UNITS, sharedPreferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false));
        startActivityForResult(serverIntent, Global.connectionCode.CHANGE_SETTINGS.ordinal());
    }

    // Handle results of started activities
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are enum ordinals, so indexing values() with requestCode turns them back
        // into the matching case.
        switch (Global.connectionCode.values()[requestCode]) {
            case OPEN:
                if (data == null || data.getExtras() == null) {
                    Log.w(TAG, "onActivityResult: data or extras are null");
                    break;
                }
                Bundle bundle = data.getExtras();
                // Copies the extras returned by the dashboard into this activity's own intent.
                getIntent().putExtras(data);
                bundle.putAll(getIntent().getExtras());
                break;
            case ENABLE_BT:
                // Starts the scan whatever the enable request returned; if Bluetooth is still off,
                // startDiscovery ends the scan right away.
                startDiscovery();
                break;
            case CONNECT_BT:
                if (data == null || data.getExtras() == null) {
                    Log.w(TAG, "onActivityResult: data or extras are null");
                    break;
                }
                Bundle bundleConnect = data.getExtras();
                getIntent().putExtras(data);
                bundleConnect.putAll(getIntent().getExtras());
                break;
            default:
                break;
        }
    }

    // Long press handler
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id) {
            if (swipeView.isRefreshing()) {
                swipeView.setRefreshing(false);
            }
            // No context menu for new devices and the demo device
            if (DeviceNew.get(position).booleanValue() || DeviceName.get(position).equalsIgnoreCase("Demo Comm")) {
                return false;
            }
            showContextMenu(DeviceName.get(position), position);
            return true;
        }
    };

    private AdapterView.OnItemClickListener singleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
            if (swipeView.isRefreshing()) {
                swipeView.setRefreshing(false);
            }
            // Rows that failed the whitelist lookup open a dialog whose OK button goes to
            // settings, unless the super-user setting is on; all other rows connect directly.
            if (!DeviceWhiteList.get(position).booleanValue()
                    && !sharedPreferencesHelper.getBoolean(Global.SUPER_USER,false)) {
                AlertDialog.Builder a_builder = new AlertDialog.Builder(CommStart.this);
                a_builder.setTitle(R.string.com_start_hint1);
                a_builder.setMessage(R.string.com_start_hint2);
                a_builder.setCancelable(true);
                a_builder.setPositiveButton(
                        R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startSettings();
                            }
                        }
                );
                a_builder.setNegativeButton(
                        R.string.button_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
                AlertDialog alert = a_builder.create();
                DialogHelper.showDialogWithCheck(CommStart.this, alert);
            } else {
                connectDevice(position);
            }
        }
    };

    // Button handler for the scan button
    private View.OnClickListener scanOnClickListener = new View.OnClickListener() {
        // Unlike onStart, this gives feedback only through a log when Bluetooth is unsupported.
        public void onClick(View v) {
            if (mBtAdapter != null) {
                if (!mBtAdapter.isEnabled()) {
                    // Request the User to enable Bluetooth
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, Global.connectionCode.ENABLE_BT.ordinal());
                } else {
                    startDiscovery();
                }
            } else {
                Log.e(TAG, "Device does not support Bluetooth");
            }
        }
    };


    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    // Define dialog box actions before showing
    private void showContextMenu(String PN, final int position) {
        // The order of the items fixes the "which" values in the click handler below: 0 connects
        // and 1 forgets.
        String[] items = {
                this.getString(R.string.button_connect),
                this.getString(R.string.start_longclick_text2)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(PN);
        builder.setItems(
                items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0: // Connect
                                connectDevice(position);

                                break;
                            case 1: // Forget
                                showDeleteWarning(position);
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
        AlertDialog alert = builder.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }

    /**
     * Launches the dashboard for the row at position; the request code records whether the device
     * was online.
     */
    private void connectDevice(int position) {
        // Stop discovery before connecting
        stopDiscovery();

        if (DeviceAddress.get(position).equalsIgnoreCase("DEMO_COMM_ADDRESS")) {
            // The demo flag is sent as 1 or 0 instead of a boolean.
            connectIntent.putExtra(Global.COMM_IS_DEMO_COMM, 1);
        } else {
            connectIntent.putExtra(Global.COMM_IS_DEMO_COMM, 0);
        }

        connectIntent.putExtra(Global.V2_BT_MAC_ADDRESS, DeviceAddress.get(position));
        connectIntent.putExtra(Global.COMM_NAME, DeviceName.get(position));
        connectIntent.putExtra(Global.ONLINE_STATUS, DeviceOnline.get(position));
        // A new device is saved on its first connection with its mac, its name (the serial) and a
        // fixed device_temperature. The comm name is looked up after this, so for a new device it
        // comes from the row just written.
        if (DeviceNew.get(position)) {
            ContentValues args = new ContentValues();
            args.put("mac", DeviceAddress.get(position));
            args.put("name", DeviceName.get(position));
            args.put("device_temperature", -100);
            db.editCommConnection(args, DeviceAddress.get(position), false);
        }
        connectIntent.putExtra(Global.V2_COMM_NAME,
                db.queryText("commconnections",
                        "v2_comm_name",
                        "mac",
                        "'" + DeviceAddress.get(position) + "'"));
        // Online rows open with CONNECT_BT and offline stored rows with OPEN; onActivityResult
        // handles both the same way.
        if (DeviceOnline.get(position)) {
            startActivityForResult(connectIntent, Global.connectionCode.CONNECT_BT.ordinal());
        } else {
            startActivityForResult(connectIntent, Global.connectionCode.OPEN.ordinal());
        }
    }

    // Handler for the deletion of an entry from the list
    private void showDeleteWarning(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.com_start_longclick_text1));
        builder.setMessage(this.getString(R.string.com_start_longclick_text2));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(
                this.getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The delete runs in the background; its progress dialog blocks until
                        // onPostExecute dismisses it.
                        deleteDevice(position);
                    }
                }
        );
        builder.setNegativeButton(
                this.getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }
        );
        builder.show();
    }

    private void deleteDevice(int position) {
        DeleteCommTask deleteCommTask = new DeleteCommTask();
        // Runs on the thread pool executor. The position argument is a list index, and -1 means
        // delete all listed addresses.
        deleteCommTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
    }

    private class DeleteCommTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Built in the constructor, shown in onPreExecute and dismissed in onPostExecute, all on
         * the main thread.
         */
        private ProgressDialog progressDialog;
        private DeleteCommTask() {
            progressDialog = BaseUtils.buildSpinnerProgressDialog(
                    CommStart.this,
                    CommStart.this.getString(R.string.start_longclick_text6),
                    true);
        }
        /**
         * Copy of DeviceAddress taken on the main thread before the task starts.
         */
        private ArrayList<String> addresses;
        @Override
        protected void onPreExecute() {
            // The snapshot lets doInBackground resolve positions without reading the live list,
            // which the main thread may change during the delete.
            addresses = new ArrayList<String>(DeviceAddress);
            progressDialog.show();
        }
        @Override
        protected Integer doInBackground(Integer... position) {
            // With -1, every address in the snapshot is deleted from the database, the demo
            // address included if it is listed.
            if (position[0] == -1) { //delete all
                for (int i = 0; i < addresses.size(); i++) {
                    db.editCommConnection(new ContentValues(), addresses.get(i), true);
                }
            } else {
                ContentValues args = new ContentValues();
                db.editCommConnection(args, addresses.get(position[0]), true);
            }
            // Returns the original position so onPostExecute can find the same address in the
            // snapshot.
            return position[0];
        }
        @Override
        protected void onPostExecute(Integer pos) {
            // After a delete, an offline row disappears from every parallel list at the same
            // index. An online row stays, because the device is still in range, and is reset to
            // the new-device state with its serial as its name. The row is looked up again by
            // address, since the lists may have changed meanwhile.
            if (pos != -1) {
                // Example: deleting snapshot position 2, whose address now sits at index 1 because
                // an earlier row was removed, gives pos 1; if the address is gone, pos becomes -1
                // and no row changes. A delete-all also arrives as -1, so its list rows are left
                // as they are and only the adapter is notified.
                pos = DeviceAddress.indexOf(addresses.get(pos));
            }
            if (pos != -1) {
                if (!DeviceOnline.get(pos)) { // remove line
                    int index = pos;
                    ConnectionList.remove(index);
                    DeviceName.remove(index);
                    DeviceNew.remove(index);
                    DeviceAddress.remove(index);
                    DeviceSerial.remove(index);
                    DeviceOnline.remove(index);
                    DeviceId.remove(index);
                    DeviceWhiteList.remove(index);
                } else { //set to default
                    DeviceNew.set(pos, true);
                    DeviceName.set(pos, DeviceSerial.get(pos));
                    HashMap<String, Object> pump = new HashMap<String, Object>();
                    // The rebuilt row uses the new-device symbol, the serial as its name and the
                    // localized new-comm description, like a freshly scanned device.
                    pump.put(CommStart.this.COMM_SYMBOL, R.drawable.online_black);
                    pump.put(CommStart.this.COMM_NAME, DeviceSerial.get(pos));
                    pump.put(CommStart.this.COMM_DESCRIPTION, CommStart.this.getString(R.string.com_start_new_com));
                    ConnectionList.set(pos, pump);
                }
            }
            // Fire event to ListView to change things
            adapter.notifyDataSetChanged();
            // Dismissed last, after the list is consistent and the adapter has been notified.
            BaseUtils.dismissProgressDialog(CommStart.this, progressDialog);
        }
    }
}
