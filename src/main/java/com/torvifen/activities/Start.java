/*
 * Lists pump controllers for the user to pick, merging rows stored in the connectionsV2 table with
 * devices found by a Bluetooth scan, and opens the dashboard for the chosen one. startDiscovery
 * clears the nine parallel per-row lists, reloads the stored rows through addConnection and starts
 * the adapter scan. discoveryReceiver feeds matching device names back into addConnection and
 * calls stopDiscovery when the scan ends or Bluetooth turns off. A tap or the long-press menu
 * computes a PIN into pinBytes and calls connectDevice, which saves a new row, copies every stored
 * setting of that address into intent extras and DeviceSettings, and starts the dashboard;
 * pairingRequestReceiver later hands pinBytes to the device being paired. Deletion runs in
 * DeletePumpTask, which then repairs the lists on the UI thread.
 */
package com.torvifen.activities;

import android.annotation.SuppressLint;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import com.torvifen.pumpscanner.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Holds the whole scan state in fields: the row lists, the PIN for the next pairing and the last
 * click time. The lists are read and written by the click handlers, the receivers and the task's
 * pre and post steps; the task's background step works only on its own copy of the addresses and
 * on the database.
 */
public class Start extends AppCompatActivity
{
    /**
     * Log tag, also passed to BaseUtils.logMintEventOnCreate when the activity is created.
     */
    private static final String TAG = "Start";

    /**
     * Source of the flags read here (demo pump visibility, super user, stored database version,
     * first use of a demo pump) and target of the online and whitelist flags written just before
     * the dashboard opens.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Created once in onCreate and reused for every connection, so extras from an earlier
     * connection stay on it; connectDevice writes its full key set unconditionally on each call,
     * so each of those keys holds the latest device's value.
     */
    private Intent connectIntent;

    // UI variables
    private SimpleAdapter listAdapter;
    /**
     * Disabled with the scanning label while a scan runs; stopDiscovery re-enables it and restores
     * the normal label.
     */
    private Button refreshButton;
    /**
     * Hidden when a scan starts; stopDiscovery shows it only when the adapter holds no rows.
     */
    private TextView emptyPumpListTv;
    private ListView pumpListView;
    /**
     * Its spinner is on while a scan runs; stopDiscovery and the click handlers switch it off.
     */
    private SwipeRefreshLayout swipeView;

    // BT variables
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Eight zero bytes until a tap or the Connect menu item stores the PIN computed for that row;
     * pairingRequestReceiver reads it when a device connects, so it always carries the PIN of the
     * last row chosen.
     */
    private byte[] pinBytes = new byte[8];

    /**
     * Time of the previous tap in milliseconds, used to drop taps that come within one second of
     * the one before.
     */
    private long lastClickTime = 0;

    // pump variables
    private Database db = null;
    /**
     * Profile looked up by pump number; each addConnection and connectDevice call overwrites it.
     */
    private PumpDatabase pumpDatabase;

    /**
     * Index i of connectionList and of the eight device lists below all describe the same row.
     * Every insert, update and removal in this class touches all nine at the same index, and the
     * click handlers use the list position directly as that index.
     */
    ArrayList<HashMap<String, Object>> connectionList = new ArrayList<HashMap<String, Object>>(); // needed
                                                                                                  // for
                                                                                                  // simple
                                                                                                  // adapter
    ArrayList<String> deviceAddress = new ArrayList<String>();
    /**
     * True only for rows the scan reported in this pass; rows loaded from the table start false
     * and flip to true when the scan finds their address.
     */
    ArrayList<Boolean> deviceOnline = new ArrayList<Boolean>();
    /**
     * True for rows found by the scan whose address has no pump number in the table. Such rows are
     * inserted into the table on connect, are never updated by later scan hits and cannot be
     * long-pressed.
     */
    ArrayList<Boolean> deviceNew = new ArrayList<Boolean>();
    /**
     * The identifier string passed to addConnection: the name suffix for scanned rows and the
     * stored pump name for table rows. DeletePumpTask restores it as the display name of an online
     * row.
     */
    ArrayList<String> deviceSerial = new ArrayList<String>();
    /**
     * Display name shown in the row and sent to the dashboard as V2_PUMP_NAME.
     */
    ArrayList<String> deviceName = new ArrayList<String>();
    /**
     * Pump ID as a decimal string and the input to SecurityUtils.calculatePIN; it is "0" when an
     * unknown device's identifier does not parse as an integer.
     */
    ArrayList<String> deviceId = new ArrayList<String>();
    /**
     * Result of the whitelist check for the row; demo addresses are always true.
     */
    ArrayList<Boolean> deviceWhiteList = new ArrayList<Boolean>();
    /**
     * Device class stored as a string ("2", "3" or "4" from the scan); parsed again for the tap
     * switch and the protocol version.
     */
    ArrayList<String> deviceClass = new ArrayList<String>();

    /**
     * Keys of each row map in connectionList; the SimpleAdapter in onCreate binds them in this
     * order to the name, description and image views.
     */
    private static final String PUMP_DESCRIPTION = "PumpDescription";
    private static final String PUMP_NAME = "PumpName";
    private static final String PUMP_SYMBOL = "PumpSymbol";

    /**
     * Matched anywhere in the name, not only at its start, when pairingRequestReceiver decides to
     * skip a device.
     */
    public static final String COMMUNICATOR_ID_PREFIX = "-20";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        // Must come before setContentView below, since the platform only accepts window features
        // before content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this.getApplicationContext());
        // Every database call in this class goes through db, so it must be set before onStart
        // starts the first scan.
        db = Global.getDb(this.getApplicationContext());

        // Used for encryption/decryption
        SecurityUtils.initS();

        setContentView(R.layout.start);

        swipeView = (SwipeRefreshLayout) findViewById(R.id.pump_list_swipe);

        // Configure the refreshing colors
        swipeView.setColorSchemeResources(R.color.holo_blue_light, R.color.holo_red_light,
                R.color.holo_orange_light, R.color.holo_green_light);

        // Posted to the view's queue so the spinner is switched on after the layout is in place;
        // the scan started from onStart later ends in stopDiscovery, which switches it off.
        swipeView.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeView.setRefreshing(true);

            }
        });

        // Setup refresh listener which triggers new data loading
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                swipeView.setRefreshing(true);
                // A pull restarts the scan, and startDiscovery empties the list before reloading
                // it.
                startDiscovery();
            }
        });

        // Version information
        ((TextView) findViewById(R.id.title_add_tv)).setText("3.21");

        emptyPumpListTv = (TextView) findViewById(R.id.empty_pump_list);

        // pump list
        pumpListView = (ListView) findViewById(R.id.pumpListView);
        // The adapter reads connectionList directly, so changes to that list only appear on screen
        // after notifyDataSetChanged is called.
        listAdapter = new SimpleAdapter(this, connectionList, R.layout.connection_list_item,
                new String[] { PUMP_NAME, PUMP_DESCRIPTION, PUMP_SYMBOL }, new int[] {
                        R.id.pump_name, R.id.pump_description, R.id.img });

        pumpListView.setAdapter(listAdapter);
        // Both item listeners use the position they receive as the index into the parallel lists.
        pumpListView.setOnItemLongClickListener(longClickListener);
        pumpListView.setOnItemClickListener(singleClickListener);

        // refresh button
        refreshButton = (Button) findViewById(R.id.refresh_button);
        // The button follows the same path as onStart: ask to enable Bluetooth if it is off,
        // otherwise scan.
        refreshButton.setOnClickListener(scanOnClickListener);
        BaseUtils.enableButton(this, refreshButton);

        // back button
        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, backButton);

        // bluetooth stuff
        IntentFilter deviceFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter finishFilter = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // One receiver handles three filters: found devices, scan end and adapter state changes;
        // onDestroy removes all three registrations with a single unregister call.
        registerReceiver(discoveryReceiver, deviceFilter);
        registerReceiver(discoveryReceiver, finishFilter);
        registerReceiver(discoveryReceiver, stateFilter);
        // Every connection opens Dashboard through this one intent.
        connectIntent = new Intent(this, Dashboard.class);

        // receive ACL_CONNECTED messages for retrieving the device to be
        // connected such that its pin number is given automatically
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // An ACL connection wakes pairingRequestReceiver, which hands pinBytes to the device so
        // the user does not type a PIN.
        registerReceiver(pairingRequestReceiver, intentFilter);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Used for encryption/decryption
        SecurityUtils.initS();

        // A null default adapter means the device has no Bluetooth; then only a toast is shown and
        // no scan starts.
        if (bluetoothAdapter != null)
        {
            if (!bluetoothAdapter.isEnabled())
            {
                // The result comes back with the ENABLE_BT ordinal, and onActivityResult starts
                // the scan from there.
                startActivityForResult(
                        new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        Global.connectionCode.ENABLE_BT.ordinal());
            }
            else
            {
                // onStart runs each time the activity comes back to the front, including after the
                // dashboard closes, so the list is rebuilt every time.
                startDiscovery();
            }
        }
        else
        {
            BaseUtils.showToast(this, getString(R.string.bluetooth_unsupported_hint),
                    Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every startActivityForResult here uses an ordinal of Global.connectionCode as the
        // request code, so indexing values() with it gives back the code that started the request.
        switch (Global.connectionCode.values()[requestCode])
        {
        // The scan starts whatever the result code is; if Bluetooth stayed off, startDiscovery
        // finds the adapter disabled and goes straight to stopDiscovery.
        case ENABLE_BT:
            // When the request to enable Bluetooth returns
            // Start Bluetooth discovery
            startDiscovery();
            break;

        case OPEN:
            // Without result extras the activity finishes, closing this screen.
            if (data == null || data.getExtras() == null)
            {
                Log.w(TAG, "onActivityResult,  case OPEN: data is null");
                // In case the data is null, exit the application
                finish();
            }
            else
            {
                Bundle extras = data.getExtras();
                // Merges the dashboard's returned extras into this activity's intent, then copies
                // the intent's full extras into the returned bundle.
                getIntent().putExtras(data);
                extras.putAll(getIntent().getExtras());
            }
            break;

        case CONNECT_BT:
            // Handled like OPEN; the two cases differ only in the log message.
            if (data == null || data.getExtras() == null)
            {
                // In case the data is null, exit the application
                Log.w(TAG, "onActivityResult,  case CONNECT_BT: data is null");
                finish();
            }
            else
            {
                Bundle extras = data.getExtras();
                getIntent().putExtras(data);
                extras.putAll(getIntent().getExtras());

            }
            break;

        case CHANGE_SETTINGS:
            try
            {
                // When the Settings changes language of the program restart
                // Start Menu
                Bundle b = data.getExtras();
                // Only a language change acts: the flag is cleared, this screen finishes and a
                // fresh Start is launched.
                if ((b != null) && b.getBoolean(Global.LANGUAGE_HAS_CHANGED))
                {
                    b.putBoolean(Global.LANGUAGE_HAS_CHANGED, false);
                    finish();
                    startActivity(new Intent(this, Start.class));
                    // Relay user favorites in order to be able to display
                    // graphs in live pump mode correctly
                    getIntent().putExtras(data);
                    b.putAll(getIntent().getExtras());
                    new DeviceSettings(b);
                }
            }
            catch (Exception e)
            {
                // Any failure here, including missing result data, is logged and the result is
                // otherwise ignored.
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }break;
        }
    }

    /**
     * Class invoked when Scan button is pressed. If start up get last known
     * devices
     */
    private View.OnClickListener scanOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (bluetoothAdapter != null)
            {
                if (!bluetoothAdapter.isEnabled())
                {
                    startActivityForResult(
                            new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                            Global.connectionCode.ENABLE_BT.ordinal());
                }
                else
                {
                    startDiscovery();
                }
            }
            else
            {
                // Unlike onStart, a missing adapter is only logged here and no toast is shown.
                Log.e(TAG, "Device does not support Bluetooth");
            }
        }
    };

    /**
     * Class invoked when Back is pressed. Exists the application
     */
    private View.OnClickListener backOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Finishing leads to onDestroy, which stops any scan and unregisters both receivers.
            finish();
        }
    };

    /**
     * Rebuilds the list in three steps: clear all rows, reload the stored rows in ID order, then
     * start the adapter scan or handle a stored database version change first.
     */
    public void startDiscovery()
    {
        emptyPumpListTv.setVisibility(View.GONE);

        // Sends BT Discovery message
        // Clear all previously found devices
        deviceAddress.clear();
        deviceOnline.clear();
        deviceNew.clear();
        deviceName.clear();
        deviceId.clear();
        deviceSerial.clear();
        connectionList.clear();
        deviceWhiteList.clear();
        deviceClass.clear();
        listAdapter.notifyDataSetChanged();
        // The button stays disabled with the scanning label until stopDiscovery restores it.
        BaseUtils.disableButton(Start.this, refreshButton);
        refreshButton.setText(R.string.button_scan2);

        // Get a list of all MAC addresses of connections between the DM and the
        // telephone stored allowed devices
        ArrayList<String> addressArray = db.queryArray("connectionsV2", "BTMacAddress", null,
                null, false);

        // Get the name list of all devices sorted by display name
        ArrayList<String> nameArray = db.queryArray("connectionsV2", "pumpName", null, null,
                false);

        // Index i of the four column arrays is treated as one stored row, so each removal below is
        // applied to all four at the same index.
        ArrayList<String> deviceClassArray = db.queryArray("connectionsV2", "deviceClass", null,
                null, false);
        ArrayList<String> knownIdArray = db.queryArray("connectionsV2", "pumpId", null, null,
                false);

        // The setting defaults to true, so demo rows are kept unless the user turns them off.
        if (!sharedPreferencesHelper.getBoolean(Global.SETTINGS_SHOW_DEMO_PUMP, true))
        {
            // Each loop runs while the address remains, so every stored row with that demo address
            // is removed, not only the first.
            while (addressArray.contains("DEMO_PUMP_ADDRESS"))
            {
                int index = addressArray.indexOf("DEMO_PUMP_ADDRESS");

                addressArray.remove(index);
                nameArray.remove(index);
                deviceClassArray.remove(index);
                knownIdArray.remove(index);
            }

            while (addressArray.contains("DEMO_PUMP_ADDRESS_2"))
            {
                int index = addressArray.indexOf("DEMO_PUMP_ADDRESS_2");

                addressArray.remove(index);
                nameArray.remove(index);
                deviceClassArray.remove(index);
                knownIdArray.remove(index);
            }

            while (addressArray.contains("DEMO_PUMP_ADDRESS_3"))
            {
                int index = addressArray.indexOf("DEMO_PUMP_ADDRESS_3");

                addressArray.remove(index);
                nameArray.remove(index);
                deviceClassArray.remove(index);
                knownIdArray.remove(index);
            }

            while (addressArray.contains("DEMO_PUMP_ADDRESS_4"))
            {
                int index = addressArray.indexOf("DEMO_PUMP_ADDRESS_4");

                addressArray.remove(index);
                nameArray.remove(index);
                deviceClassArray.remove(index);
                knownIdArray.remove(index);
            }
        }

        // The sort key is the ID and class joined as strings: ID "12" with class "3" gives "123".
        ArrayList<String> knownIdWithClassArray = new ArrayList<String>();
        for (int i = 0; i < knownIdArray.size(); i++)
        {
            knownIdWithClassArray.add(knownIdArray.get(i) + deviceClassArray.get(i));
        }

        // sort the addresses of the pumps according to their ID
        ArrayList<String> arrayListOfIDClones = new ArrayList<String>(knownIdWithClassArray);
        // The original order is kept in the clone so each sorted key can be mapped back to its row
        // index.
        Collections.sort(knownIdWithClassArray);
        int[] sortedIndexofID = new int[knownIdArray.size()];
        for (int i = 0; i < knownIdArray.size(); i++)
        {
            // The sort is by string, not by number. With keys ["52", "123"] the sorted order is
            // ["123", "52"], so sortedIndexofID becomes [1, 0] and the row with ID 12 is listed
            // first.
            sortedIndexofID[i] = arrayListOfIDClones.indexOf(knownIdWithClassArray.get(i));
        }

        for (int i = 0; i < knownIdArray.size(); i++)
        {
            int j = sortedIndexofID[i];
            // Stored rows without an address are not listed.
            if (addressArray.get(j) != null)
            {
                // The stored name goes into addConnection's identifier parameter and becomes the
                // row's serial; the pump ID of a row whose address has a pump number is read from
                // the table there.
                addConnection(nameArray.get(j), addressArray.get(j),
                        Integer.parseInt(deviceClassArray.get(j)));
            }
        }

        // When the stored version differs from 71, the new value is saved and startDiscovery runs
        // again; that nested call finds the values equal and takes the scan branch, so it recurses
        // only once.
        if (sharedPreferencesHelper.getInt(Global.SETTINGS_USER_DB_VERSION, 0) != 71)
        {

            // The toast only appears when stored rows were loaded.
            if (deviceAddress.size() > 0)
            {
                BaseUtils.showToast(Start.this,
                        getString(R.string.start_database_update), Toast.LENGTH_LONG);
            }

            // Saved before the nested call so that call takes the else branch.
            sharedPreferencesHelper.putInt(Global.SETTINGS_USER_DB_VERSION, 71);

            startDiscovery();
        }
        else
        {
            if (bluetoothAdapter != null)
            {
                if (bluetoothAdapter.isEnabled())
                {
                    // Results arrive in discoveryReceiver as found-device broadcasts, followed by
                    // a finish broadcast.
                    bluetoothAdapter.startDiscovery();
                }
                else
                {
                    // With the adapter off no finish broadcast will come, so the screen is reset
                    // at once.
                    stopDiscovery();
                }
            }
            else
            {
                Log.e(TAG, "Device does not support Bluetooth");
            }

            // Shows the stored rows loaded above even before the scan finds anything.
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the scan UI and cancels the adapter scan if one is running; it can be called any
     * number of times, and the receivers, connectDevice, onDestroy and startDiscovery all call it.
     */
    public void stopDiscovery()
    {
        // The adapter count mirrors connectionList, so the empty-list text shows only when no row
        // was loaded or found.
        if (pumpListView.getAdapter().getCount() > 0)
        {
            emptyPumpListTv.setVisibility(View.GONE);
        }
        else
        {
            emptyPumpListTv.setVisibility(View.VISIBLE);
        }

        if (bluetoothAdapter != null)
        {
            if (bluetoothAdapter.isDiscovering())
            {
                // Cancelling only while a scan runs keeps repeated calls harmless.
                bluetoothAdapter.cancelDiscovery();
            }
        }
        else
        {
            Log.e(TAG, "Device does not support Bluetooth");
        }

        if (swipeView.isRefreshing())
        {
            swipeView.setRefreshing(false);
        }
        // The button is enabled again with its normal label, ready for the next scan.
        BaseUtils.enableButton(Start.this, refreshButton);
        refreshButton.setText(R.string.button_scan);
    }

    /**
     * The BroadcastReceiver that listens for discovered devices and stops the
     * discovery when it is finished
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Found-device broadcasts add rows, a finish broadcast or the adapter turning off ends
            // the scan.
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                try
                {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A device without a name gives null here; the substring call below then
                    // throws and the catch drops the device.
                    String deviceName = device.getName();

                    // Check that the discovered Bluetooth devices corresponds
                    // to a Lorentz one via the "LORENTZ-" name prefix followed
                    // by the ID
                    if (deviceName.substring(0, 8).equals("LORENTZ-"))
                    {
                        // A 16-character name leaves an eight-character identifier from index 8
                        // and is class 2. An 18-character name keeps characters 8 and 9 as a type
                        // code: "11" gives class 3 and "12" gives class 4, each with the eight
                        // characters from index 10 as identifier. Other lengths and type codes add
                        // nothing.
                        if (deviceName.length() == 16)
                        {
                            // This is a V1 device
                            addConnection(deviceName.substring(8), device.getAddress(), 2);
                        }
                        else if (deviceName.length() == 18)
                        {

                            // This is a V2 device
                            if (deviceName.substring(8, 10).equals("11"))
                            {
                                addConnection(device.getName().substring(10),
                                        device.getAddress(), 3);
                            }
                            else if (deviceName.substring(8, 10).equals("12"))
                            {
                                addConnection(device.getName().substring(10),
                                        device.getAddress(), 4);
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    // devices with missing or short names are ignored
                }
            }
            // When discovery is finished, stop the discovery
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
                // Resets the button, spinner and empty-list text when the adapter reports the scan
                // finished.
                stopDiscovery();
            }
            // When the BT is disabled, stop the discovery
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {
                // A broadcast without the state extra reads as STATE_TURNING_OFF through the
                // default value, so it also stops the scan; only turning-off and off states act.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_TURNING_OFF) == BluetoothAdapter.STATE_TURNING_OFF
                        || intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                                BluetoothAdapter.STATE_TURNING_OFF) == BluetoothAdapter.STATE_OFF)
                {
                    stopDiscovery();
                }
            }
        }
    };

    /**
     * Change pin automatically to default such that the user does not have to
     * insert PIN manually
     */
    private BroadcastReceiver pairingRequestReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Fires on every ACL connection, not only for devices chosen on this screen, so
                // the checks below decide whether to supply a PIN.
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Pairing help is skipped for names longer than 18 characters, for names
                // containing COMMUNICATOR_ID_PREFIX and for devices already bonded. A null name
                // throws and reaches the catch, which logs it.
                if (device.getName().length() > 18
                        || device.getName().contains(Start.COMMUNICATOR_ID_PREFIX)
                        || device.getBondState() == BluetoothDevice.BOND_BONDED)
                {
                    return;
                }

                // Polls up to 500 times at 10 ms, about five seconds at most, and stops early once
                // the device reports BONDING; after that wait the PIN is set either way.
                for (int i = 0; i < 500; i++)
                {
                    Thread.sleep(10);
                    if (device.getBondState() == BluetoothDevice.BOND_BONDING)
                    {
                        break;
                    }
                }

                // Compares pinBytes against a fixed eight-byte pattern whose last four bytes are
                // zero; on a match only a four-byte array equal to its first four bytes is sent,
                // otherwise all eight bytes of pinBytes are sent unchanged.
                if (pinBytes[0] == (byte) '5' && pinBytes[1] == (byte) '5'
                        && pinBytes[2] == (byte) '5' && pinBytes[3] == (byte) '5'
                        && pinBytes[4] == (byte) 0 && pinBytes[5] == (byte) 0
                        && pinBytes[6] == (byte) 0 && pinBytes[7] == (byte) 0)
                {
                    byte[] pinNetAG = new byte[] { (byte) '5', (byte) '5', (byte) '5',
                            (byte) '5' };
                    byte[] pinBytes_var = pinNetAG;

                    // setPin is looked up by reflection on the device's class. If it cannot be
                    // found or invoked, the exception reaches the catch and is logged.
                    Method setPin = device.getClass().getMethod("setPin",
                            new Class[] { byte[].class });

                    // The array is passed wrapped in an Object array so reflection treats it as
                    // one argument.
                    setPin.invoke(device, new Object[] { pinBytes_var });
                }
                else
                {
                    Method setPin = device.getClass().getMethod("setPin",
                            new Class[] { byte[].class });

                    // If no row has been chosen yet, this sends the initial eight zero bytes.
                    setPin.invoke(device, new Object[] { pinBytes });
                }
            }
            catch (Exception e)
            {
                // Any failure in this receiver is logged, including a null device, a
                // null name or an interrupted wait.
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Adds discovered BT device to lists adapter
     * 
     */
    private void addConnection(String deviceId, String deviceAddress, int deviceClass)
    {
        // Adds a row for an address not yet listed, or refreshes a listed row that is not new. The
        // table is looked up by address: a pump number above zero marks a known device, whose
        // name, ID and profile come from the table, while an unknown device shows its scanned
        // identifier. Ends with a notify so each call shows at once.
        int pumpNo = 0;
        int pumpId = 0;
        String deviceName = "";
        String pumpDescription = "";

        HashMap<String, Object> item = new HashMap<String, Object>();
        boolean isInWhiteList = false;

        // Check if the current device is new or existing

        // Check if this is an unknown device (PumpNo == 0)
        // If the device is unknown, the MAC address should not be taken for
        // graphic representation
        pumpNo = db.queryNumber("connectionsV2", "pumpNo", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress + "'" });
        // A pump number of zero or less marks an unknown address; its ID is parsed from the
        // identifier, so "00012345" gives 12345. A failed parse is logged and the ID stays 0.
        if (pumpNo <= 0)
        {
            try
            {
                pumpId = Integer.parseInt(deviceId);
            }
            catch (NumberFormatException e)
            {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        else
        {
            // For a known address the stored pump ID is used instead of the identifier.
            pumpId = db.queryDeviceId("connectionsV2", "pumpId", "BTMacAddress", "'"
                    + deviceAddress + "'");
        }

        // Demo addresses count as whitelisted without a table check.
        if (deviceAddress.equals("DEMO_PUMP_ADDRESS")
                || deviceAddress.equals("DEMO_PUMP_ADDRESS_2")
                || deviceAddress.equals("DEMO_PUMP_ADDRESS_3")
                || deviceAddress.equals("DEMO_PUMP_ADDRESS_4"))
        {
            isInWhiteList = true;
        }
        else
        { // every BT scanning process verifies the whitelist again
            isInWhiteList = db.queryWhiteListExisting(pumpId, deviceClass);
        }

        // Check if the device is not already found. If the device is
        // already found, then just update its parameters.
        if (!this.deviceAddress.contains(deviceAddress))
        {
            // This is a new device that added in list for the first time
            if (pumpNo <= 0)
            {
                // A new unknown device is shown online with the black icon, its identifier as name
                // and a fixed description from resources; it is marked new so connectDevice
                // inserts it into the table.
                pumpDescription = getString(R.string.start_longclick_text5);
                deviceName = deviceId;

                item.put(PUMP_DESCRIPTION, pumpDescription);
                item.put(PUMP_NAME, deviceName);
                this.deviceName.add(deviceId);
                this.deviceNew.add(true);
                this.deviceOnline.add(true);
                item.put(PUMP_SYMBOL, R.drawable.online_black);
            }
            else
            {
                // Get all temporary data needed for graphics representation
                pumpDatabase = PumpDatabases.getProfile(pumpNo);
                // The description joins the profile's controller, type and pump as "controller
                // type-pump", e.g. "A", "B", "C" give "A B-C"; with no profile it stays empty.
                if (pumpDatabase != null)
                {
                    pumpDescription = pumpDatabase.getPumpController() + " "
                            + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump();
                }
                else
                {
                    pumpDescription = "";
                }
                // The display name is the name stored for this address.
                deviceName = db.queryText("connectionsV2", "pumpName", "BTMacAddress", "'"
                        + deviceAddress + "'");
                item.put(PUMP_DESCRIPTION, pumpDescription);
                item.put(PUMP_NAME, deviceName);
                this.deviceName.add(db.queryText("connectionsV2", "pumpName", "BTMacAddress",
                        "'" + deviceAddress + "'"));
                this.deviceNew.add(false);

                // If the device data tables do not exists, create them
                db.createDataTables(deviceAddress);

                // Demo rows get the black icon but stay offline, so connectDevice opens them with
                // the OPEN request code.
                if (deviceAddress
                        .equalsIgnoreCase("DEMO_PUMP_ADDRESS")
                        || deviceAddress
                                .equalsIgnoreCase("DEMO_PUMP_ADDRESS_2")
                        || deviceAddress
                                .equalsIgnoreCase("DEMO_PUMP_ADDRESS_3")
                        || deviceAddress
                                .equalsIgnoreCase("DEMO_PUMP_ADDRESS_4"))
                {
                    item.put(PUMP_SYMBOL, R.drawable.online_black);
                }
                else
                {
                    // Other stored rows show grey until the scan finds their address.
                    item.put(PUMP_SYMBOL, R.drawable.online_grey);
                }

                // A later scan hit on this address sets it to true in the update branch below.
                this.deviceOnline.add(false);
            }

            // Add the new device to the list of found devices
            this.deviceSerial.add(deviceId);
            // These appends complete the row in all nine lists at the same index.
            connectionList.add(item);
            this.deviceAddress.add(deviceAddress);
            this.deviceId.add(pumpId + "");
            this.deviceClass.add(deviceClass + "");
            this.deviceWhiteList.add(isInWhiteList);
        }
        // Else if the device is already stored in list and is an
        // existing device it can be updated
        else
        {
            // Only rows that are not new are refreshed; a second hit on a new row leaves it as
            // first added.
            if (!this.deviceNew.get(this.deviceAddress.indexOf(deviceAddress)))
            {
                // The row is marked online and its serial, class, ID and whitelist flag take the
                // values of this hit.
                this.deviceSerial.set(this.deviceAddress.indexOf(deviceAddress), deviceId);
                this.deviceOnline.set(this.deviceAddress.indexOf(deviceAddress), true);
                this.deviceClass.set(this.deviceAddress.indexOf(deviceAddress), deviceClass
                        + "");

                this.deviceId.set(this.deviceAddress.indexOf(deviceAddress), pumpId + "");
                this.deviceWhiteList.set(this.deviceAddress.indexOf(deviceAddress),
                        isInWhiteList);

                // A fresh map replaces the row's map: black icon, the name already in the row, and
                // a description rebuilt from the profile.
                item.put(PUMP_SYMBOL, R.drawable.online_black);
                // The display name already in the row is kept, not the identifier of this hit.
                item.put(PUMP_NAME, this.deviceName.get(this.deviceAddress
                        .indexOf(deviceAddress)));

                // Get all temporary data needed for graphics representation
                pumpDatabase = PumpDatabases.getProfile(pumpNo);
                if (pumpDatabase != null)
                {
                    pumpDescription = pumpDatabase.getPumpController() + " "
                            + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump();
                }
                else
                {
                    pumpDescription = "";
                }
                // The new map is set at the row's current index, so the row keeps its place in the
                // list.
                item.put(PUMP_DESCRIPTION, pumpDescription);
                // Update
                this.connectionList.set(this.deviceAddress.indexOf(deviceAddress), item);
            }
        }

        // Called for both branches so a new or refreshed row shows at once.
        listAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapter, View v, final int position,
                long id)
        {
            // Stop the discovery, because longclick interferes with it
            if (swipeView.isRefreshing())
            {
                // Only the spinner is switched off here; the adapter scan itself keeps running.
                swipeView.setRefreshing(false);
            }
            // Prevent the longClick for a new discovered device or a demo pump
            if (deviceNew.get(position)
                    || deviceAddress.get(position).equalsIgnoreCase("DEMO_PUMP_ADDRESS")
                    || deviceAddress.get(position).equalsIgnoreCase("DEMO_PUMP_ADDRESS_2")
                    || deviceAddress.get(position).equalsIgnoreCase("DEMO_PUMP_ADDRESS_3")
                    || deviceAddress.get(position).equalsIgnoreCase("DEMO_PUMP_ADDRESS_4"))
            {
                // New and demo rows return false, so the long press is not consumed and no menu is
                // shown.
                return false;
            }

            // The menu opens only for whitelisted rows or when the super user flag is set;
            // otherwise the press is not consumed.
            if (deviceWhiteList.get(position)
                    || sharedPreferencesHelper
                            .getBoolean(Global.SUPER_USER, false))
            {
                showContextMenu(deviceName.get(position), position);
                return true;
            }

            return false;
        }
    };

    private AdapterView.OnItemClickListener singleClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, final int position, long id)
        {

            // Every tap, kept or dropped, updates lastClickTime at the end, so the gap is measured
            // from the previous tap.
            long currentTime = System.currentTimeMillis();

            // Ignore clicks that follow each other too quickly
            if (currentTime - lastClickTime > 1000)
            {
                // The spinner is switched off before any dialog or connection.
                if (swipeView.isRefreshing())
                {
                    swipeView.setRefreshing(false);
                }
                // Online device that is neither in the whitelist nor opened by a
                // super user
                if (!deviceWhiteList.get(position)
                        && !sharedPreferencesHelper
                                .getBoolean(Global.SUPER_USER, false)
                        && deviceOnline.get(position))
                {
                    // This branch is reached only for rows that are online, not whitelisted and
                    // not opened by a super user. Class 2 shows a dialog leading to settings,
                    // classes 3 and 4 connect with a computed PIN, any other class does nothing.
                    switch (Integer.parseInt(deviceClass.get(position)))
                    {
                    case 2:
                    {
                        AlertDialog.Builder foundAlert = new AlertDialog.Builder(
                                Start.this);
                        // Pressing OK opens the settings screen; cancel just closes the dialog.
                        foundAlert.setTitle(R.string.settings_hint45);
                        foundAlert.setMessage(R.string.settings_hint46);

                        foundAlert.setCancelable(true);
                        foundAlert.setPositiveButton(R.string.button_ok,
                                new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        startSettings();
                                    }
                                });
                        foundAlert.setNegativeButton(R.string.button_cancel,
                                new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        return;
                                    }
                                });
                        AlertDialog errorDialog = foundAlert.create();
                        DialogHelper.showDialogWithCheck(Start.this, errorDialog);
                        break;
                    }

                    case 3:
                    case 4:
                    {
                        // The PIN must be in pinBytes before connectDevice, because the pairing
                        // receiver reads it as soon as the device connects.
                        pinBytes = SecurityUtils.calculatePIN(deviceId.get(position));
                        connectDevice(position);
                        break;
                    }

                    // A row with any other class ignores the tap.
                    default:
                        break;
                    }
                }
                else if (sharedPreferencesHelper.getBoolean(
                        Global.SETTINGS_DEMO_PUMPS_FIRST_USAGE, true))
                {
                    if (deviceAddress.get(position).equalsIgnoreCase("DEMO_PUMP_ADDRESS")
                            || deviceAddress.get(position).equalsIgnoreCase(
                                    "DEMO_PUMP_ADDRESS_2")
                            || deviceAddress.get(position).equalsIgnoreCase(
                                    "DEMO_PUMP_ADDRESS_3")
                            || deviceAddress.get(position).equalsIgnoreCase(
                                    "DEMO_PUMP_ADDRESS_4"))
                    {
                        // store a boolean into shared prefs that demo pump
                        // is
                        // used for the first time
                        sharedPreferencesHelper.putBoolean(
                                Global.SETTINGS_DEMO_PUMPS_FIRST_USAGE, false);

                        // The flag is already set to false above, so this hint shows on the first
                        // demo tap only, and that tap does not connect.
                        AlertDialog.Builder foundAlert = new AlertDialog.Builder(
                                Start.this);
                        foundAlert.setTitle(R.string.settings_hint45);
                        foundAlert.setMessage(R.string.settings_hint49);

                        foundAlert.setCancelable(true);
                        foundAlert.setPositiveButton(R.string.button_ok,
                                new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        startSettings();
                                    }
                                });
                        foundAlert.setNegativeButton(R.string.button_cancel,
                                new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        return;
                                    }
                                });
                        AlertDialog errorDialog = foundAlert.create();
                        DialogHelper.showDialogWithCheck(Start.this, errorDialog);
                    }
                    else
                    {
                        // Non-demo rows still connect while the first-use flag is set.
                        pinBytes = SecurityUtils.calculatePIN(deviceId.get(position));
                        connectDevice(position);
                    }
                }
                else
                {
                    // Whitelisted, super user and offline rows all connect here.
                    pinBytes = SecurityUtils.calculatePIN(deviceId.get(position));
                    connectDevice(position);
                }
            }
            // Taps at 0, 800 and 1600 ms: the second is dropped because 800 is not above 1000, and
            // the third is dropped too since it is only 800 ms after the second.
            lastClickTime = currentTime;
        }
    };

    /**
     * Shows context menu items
     * 
     * @param deviceName
     * @param position
     */
    private void showContextMenu(String deviceName, final int position)
    {
        // Item 0 connects and item 1 asks before deleting; the switch below uses these indexes.
        CharSequence[] items = { getString(R.string.button_connect),
                getString(R.string.start_longclick_text2) };

        AlertDialog.Builder builder = new AlertDialog.Builder(Start.this);
        builder.setTitle(deviceName);
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                switch (item)
                {
                // Connect option
                case 0:
                    // The PIN is calculated for this row before connecting, as on a single tap.
                    pinBytes = SecurityUtils.calculatePIN(deviceId.get(position));
                    // Follows the same path as a tap on an online row, without the whitelist or
                    // class checks.
                    connectDevice(position);

                    break;
                // Delete option
                case 1:
                    // Nothing is deleted until the warning dialog is confirmed.
                    showDeleteWarning(position);
                    break;
                default:
                    break;
                }

            }
        });
        AlertDialog alert = builder.create();

        DialogHelper.showDialogWithCheck(this, alert);
    }

    /**
     * Shows a warning regarding data removal
     * 
     * @param position
     */
    private void showDeleteWarning(final int position)
    {
        // Confirming deletes the row at the position taken when the menu opened; DeletePumpTask
        // looks it up again by address.
        AlertDialog.Builder deletingDialog = new AlertDialog.Builder(Start.this);
        deletingDialog.setTitle(R.string.start_longclick_text3);
        deletingDialog.setMessage(R.string.start_longclick_text4);
        deletingDialog.setIcon(android.R.drawable.ic_dialog_alert);
        deletingDialog.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Starts the background deletion for this one row.
                        deleteDevice(position);
                    }
                });
        deletingDialog.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        return;
                    }
                });
        deletingDialog.show();
    }

    /**
     * Starts the new Activity or Dashboard
     * 
     * @param position
     */
    private void connectDevice(int position)
    {
        // Marks that a new dashboard is being opened; the dashboard reads this flag from the
        // preferences.
        sharedPreferencesHelper.putBoolean(Global.OPEN_NEW_DASHBOARD,
                true);

        // The scan is stopped before leaving this screen, and the button and spinner are reset.
        stopDiscovery();

        // New connection added to the list
        // Check if the connection is to a new device or to an existing one
        if (deviceAddress.get(position).equalsIgnoreCase("DEMO_PUMP_ADDRESS"))
        {
            // Demo addresses are numbered 1 to 4 in this extra; any other address sends 0.
            connectIntent.putExtra(Global.PUMP_IS_DEMO_PUMP, 1);
        }
        else if (deviceAddress.get(position).equalsIgnoreCase("DEMO_PUMP_ADDRESS_2"))
        {
            connectIntent.putExtra(Global.PUMP_IS_DEMO_PUMP, 2);
        }
        else if (deviceAddress.get(position).equalsIgnoreCase("DEMO_PUMP_ADDRESS_3"))
        {
            connectIntent.putExtra(Global.PUMP_IS_DEMO_PUMP, 3);
        }
        else if (deviceAddress.get(position).equalsIgnoreCase("DEMO_PUMP_ADDRESS_4"))
        {
            connectIntent.putExtra(Global.PUMP_IS_DEMO_PUMP, 4);
        }
        else
        {
            connectIntent.putExtra(Global.PUMP_IS_DEMO_PUMP, 0);
        }
        // Send the device unique identifier to the dashboard
        connectIntent.putExtra(Global.V2_BT_MAC_ADDRESS, deviceAddress.get(position));
        // Name and online state come from the row lists, not from the table.
        connectIntent.putExtra(Global.V2_PUMP_NAME, deviceName.get(position));
        // Also decides the request code at the end of this method.
        connectIntent.putExtra(Global.ONLINE_STATUS, deviceOnline.get(position));

        // Check if this is a new scanned device or an existing one
        // If it is a new one, store its MAC address in the database
        if (deviceNew.get(position))
        {
            // A new row is inserted into the table with its address, name, ID and class, so the
            // lookups below find it.
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("BTMacAddress", deviceAddress.get(position));
            contentvalues.put("pumpName", deviceName.get(position));
            contentvalues.put("pumpId", deviceId.get(position));
            contentvalues.put("deviceClass", deviceClass.get(position));
            // The final argument is false here; DeletePumpTask passes true with empty values when
            // deleting.
            db.editConnection(contentvalues, deviceAddress.get(position), false);

            // If the device data tables do not exists, create them
            db.createDataTables(deviceAddress.get(position));
        }

        // put the stored device specific data

        pumpDatabase = PumpDatabases.getProfile(db.queryNumber("connectionsV2", "pumpNo",
                new String[] { "BTMacAddress" }, new String[] { "'"
                        + deviceAddress.get(position) + "'" }));

        // From here on every extra is read back from the table by address, so a row inserted just
        // above supplies its stored class and ID.
        connectIntent.putExtra(Global.V2_DEVICE_CLASS, db.queryNumber("connectionsV2",
                "deviceClass", new String[] { "BTMacAddress" }, new String[] {
                        "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_PUMP_ID, db.queryNumber("connectionsV2", "pumpId",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent
                .putExtra(Global.V2_PUMP_NO, db.queryNumber("connectionsV2", "pumpNo",
                        new String[] { "BTMacAddress" }, new String[] { "'"
                                + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_TDH_VALUE, db.queryValue("connectionsV2",
                "TDHValue", new String[] { "BTMacAddress" }, new String[] { "'"
                        + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_CABLE_LENGTH_VALUE, db.queryNumber("connectionsV2", "cableLengthValue",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_CABLE_SIZE_VALUE, db.queryNumber("connectionsV2", "cableSize",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        // Flag columns are stored as numbers and sent as booleans: any nonzero value becomes true.
        connectIntent.putExtra(Global.V2_FLOW_METER_FLAG, db.queryNumber(
                "connectionsV2", "flowMeterFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        // Columns read with queryValue, queryFloat or queryText keep that query's type in the
        // extra.
        connectIntent.putExtra(Global.V2_FLOW_METER_RANGE, db.queryValue("connectionsV2",
                "flowMeterRange", new String[] { "BTMacAddress" }, new String[] {
                        "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_FLOW_METER_SWAP_UNIT_FLAG, db.queryNumber(
                "connectionsV2", "flowMeterSwapUnitFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_PRESSURE_SENSOR_FLAG, db.queryNumber(
                "connectionsV2", "pressureSensorFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);


        connectIntent.putExtra(Global.V2_DM_ANALOG_INPUT1_RANGE, db.queryValue("connectionsV2", "DMAnalogInput1Range",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));


        connectIntent.putExtra(Global.V2_DM_ANALOG_INPUT1_OFFSET, db.queryValue("connectionsV2", "DMAnalogInput1Offset",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_PRESSURE_TDH_OVERRIDE_FLAG, db.queryNumber(
                "connectionsV2", "pressureTDHOverrideFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_PRESSURE_WLM_FLAG, db.queryNumber(
                "connectionsV2", "pressureWLMFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_PRESSURE_SENSOR_FLAG2, db.queryNumber(
                "connectionsV2", "pressureSensor2Flag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_PRESSURE_TDH_OVERRIDE_FLAG2, db.queryNumber(
                "connectionsV2", "pressureTDHOverrideFlag2", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_PRESSURE_WLM_FLAG2, db.queryNumber(
                "connectionsV2", "pressureWLMFlag2", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);


        connectIntent.putExtra(Global.V2_DM_ANALOG_INPUT2_RANGE, db.queryValue("connectionsV2", "DMAnalogInput2Range",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));


        connectIntent.putExtra(Global.V2_DM_ANALOG_INPUT2_OFFSET, db.queryValue("connectionsV2", "DMAnalogInput2Offset",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_MOTOR_TYPE,
                db.queryNumber("connectionsV2", "motorCharacteristicType", new String[] { "BTMacAddress" },
                        new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_PRESSURE_INPUT_CONTROL_1_VALUE1,
                db.queryValue("connectionsV2", "pressureInputControlValue1",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_PRESSURE_INPUT_CONTROL_1_VALUE2,
                db.queryValue("connectionsV2", "pressureInputControlValue2",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));
        
        connectIntent.putExtra(Global.V2_PRESSURE_SWITCH_CONTROL_1_FLAG, db.queryNumber(
                "connectionsV2", "pressureSwitchControlFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_PRESSURE_INPUT_CONTROL_1_FLAG, db.queryNumber(
                "connectionsV2", "pressureInputControlFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_SPEED_LIMIT_FLAG, db.queryNumber(
                "connectionsV2", "speedLimitFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_SPEED_LIMIT_VALUE, db.queryValue("connectionsV2",
                "speedLimitValue", new String[] { "BTMacAddress" }, new String[] {
                        "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_COUNTDOWN_TIMER_FLAG, db.queryNumber(
                "connectionsV2", "countdownTimerFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_CLOCK_TIMER_FLAG, db.queryNumber(
                "connectionsV2", "clockTimerFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_TIMER_ON_VALUE, db.queryNumber("connectionsV2",
                "timerOnValue", new String[] { "BTMacAddress" }, new String[] {
                        "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_TIMER_OFF_VALUE, db.queryNumber("connectionsV2",
                "timerOffValue", new String[] { "BTMacAddress" }, new String[] {
                        "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_PUMP_OFF_FLAG, db.queryNumber("connectionsV2",
                "pumpOffFlag", new String[] { "BTMacAddress" }, new String[] {
                        "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_SAMPLE_RATE_VALUE, db.queryNumber("connectionsV2",
                "sampleRate", new String[] { "BTMacAddress" }, new String[] {
                        "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_DM_SOFTWARE_VERSION, db.queryText("connectionsV2",
                "DMSoftwareVersion", "BTMacAddress", "'" + deviceAddress.get(position) + "'"));

        connectIntent.putExtra(Global.V2_PUMP_SOFTWARE_VERSION, db.queryText("connectionsV2",
                "pumpSoftwareVersion", "BTMacAddress", "'" + deviceAddress.get(position) + "'"));

        connectIntent.putExtra(Global.V2_SUNSWITCH_LIMIT_VALUE1, db.queryNumber("connectionsV2", "sunswitchLimitValue1",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_SUNSWITCH_FLAG, db.queryNumber("connectionsV2", "sunswitchFlag",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_TANKFULL_DELAY_FLAG, db.queryNumber("connectionsV2", "tankFullDelayFlag",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_BATTERY_MODE_FLAG, db.queryNumber(
                "connectionsV2", "batteryModeFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_SMART_PSU_PERMANENTLY_ON_FLAG, db.queryNumber(
                "connectionsV2", "smartPSUPermanentlyOnFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_SMART_PSU_SUN_CONTROL_FLAG, db.queryNumber(
                "connectionsV2", "smartPSUSunControlFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_SUNSWITCH_LIMIT_VALUE2, db.queryNumber("connectionsV2", "sunswitchLimitValue2",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_SMART_PSU_TIMER_CONTROL_FLAG, db.queryNumber(
                "connectionsV2", "smartPSUTimerControlFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_SMART_PSU_RUNNING_VALUE, db.queryNumber(
                "connectionsV2", "smartPSURunningValue", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_SMART_PSU_STOP_VALUE, db.queryNumber(
                "connectionsV2", "smartPSUStopValue", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_SMART_PSU_SPEED_LIMIT_FLAG, db.queryNumber(
                "connectionsV2", "smartPSUSpeedLimitFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_SMART_PSU_SPEED_LIMIT_VALUE, db.queryValue(
                "connectionsV2", "smartPSUSpeedLimitValue", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_SMART_PSU_SMARTSTART_FLAG, db.queryNumber(
                "connectionsV2", "smartPSUSmartStartFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_SMART_PSU_SMARTSTART_VALUE, db.queryNumber("connectionsV2", "smartPSUSmartStartValue",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.TIME_STAMP_0, db.queryNumber("connectionsV2", "timestamp_0",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.TIME_STAMP_1, db.queryNumber("connectionsV2", "timestamp_1",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.TIME_STAMP_2, db.queryNumber("connectionsV2", "timestamp_2",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.TIME_STAMP_3, db.queryNumber("connectionsV2", "timestamp_3",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_CONSTANT_SETTING, db.queryNumber("connectionsV2", "constantSetting",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_SET_POINT_VALUE,
                db.queryValue("connectionsV2", "setPointValue",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_CONSTANT_MIN_STOP_VALUE,
                db.queryValue("connectionsV2", "stopValue",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        // The two PID gains are the columns read through queryFloat.
        connectIntent.putExtra(Global.V2_PID_KP_VALUE,
                db.queryFloat("connectionsV2", "pidKpValue",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_PID_KI_VALUE,
                db.queryFloat("connectionsV2", "pidKiValue",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_AMOUNT_SETTING, db.queryNumber("connectionsV2", "amountSetting",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_AMOUNT_VALUE,
                db.queryValue("connectionsV2", "amountValue",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_MIN_SPEED_CHECK_FLAG, db.queryNumber("connectionsV2", "minSpeedCheck",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_CURRENT_LIMIT_FLAG, db.queryNumber("connectionsV2", "currentLimit",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_BATTERY_MODE_HIGH_RUN_FLAG, db.queryNumber("connectionsV2", "batteryModeHighRun",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_STOP_FALSE_FLOW_PREVENTION, db.queryNumber("connectionsV2", "stopFalseFlowPrevention",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_CREDIT_MODE_FLAG, db.queryNumber("connectionsV2", "creditMode",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_CURRENT_LIMIT_VALUE,
                db.queryValue("connectionsV2", "currentLimitValue",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_MIN_SPEED_VALUE,
                db.queryValue("connectionsV2", "minSpeedValue",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_MIN_SPEED_WAITING_TIME,
                db.queryValue("connectionsV2", "minSpeedWaitingTime",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_POWER_LIMIT_FLAG, db.queryNumber("connectionsV2", "powerLimit",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_POWER_LIMIT_VALUE,
                db.queryValue("connectionsV2", "powerLimitValue",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_PRESSURE_CONTROL_SOURCE, db.queryNumber("connectionsV2", "pressureControlSource",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_CONSTANT_VALUE_SOURCE, db.queryNumber("connectionsV2", "constantValueSource",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_DAILY_AMOUNT_SOURCE, db.queryNumber("connectionsV2", "dailyAmountSource",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_CREDIT_MODE_SOURCE, db.queryNumber("connectionsV2", "creditModeSource",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_BINARY_OUPUT_SETTINGS, db.queryNumber("connectionsV2", "binaryOutputSettings",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_AMOUNT_RESET_TIME, db.queryNumber("connectionsV2", "amountResetTime",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_SUNSENSOR_MODIFIER_VALUE, db.queryNumber("connectionsV2", "sunsensorModifierValue",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_SUNSENSOR_SERIAL_NO, db.queryNumber("connectionsV2", "sunsensorSerialNo",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_PRESSURE_CONTROL_1_DELAY,
                db.queryNumber("connectionsV2", "pressureControlDelay",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_CONSTANT_MAX_STOP_VALUE,
                db.queryValue("connectionsV2", "constantMaxStopValue",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_CONSTANT_MIN_ACCEPT_TIME,
                db.queryNumber("connectionsV2", "constantMinAcceptTime",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_CONSTANT_MAX_ACCEPT_TIME,
                db.queryNumber("connectionsV2", "constantMaxAcceptTime",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_CONSTANT_EVO_SETTINGS,
                db.queryNumber("connectionsV2", "constantEvoSettings",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_CONSTANT_MIN_RESTART_SETTINGS,
                db.queryNumber("connectionsV2", "constantMinRestartSettings",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_CONSTANT_MAX_RESTART_SETTINGS,
                db.queryNumber("connectionsV2", "constantMaxRestartSettings",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_CONSTANT_MIN_RESTART_VALUE,
                db.queryNumber("connectionsV2", "constantMinRestartValue",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_CONSTANT_MAX_RESTART_VALUE,
                db.queryNumber("connectionsV2", "constantMaxRestartValue",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_PRESSURE_INPUT_CONTROL_2_FLAG, db.queryNumber(
                "connectionsV2", "pressureInputControl2Flag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_PRESSURE_SWITCH_CONTROL_2_FLAG, db.queryNumber(
                "connectionsV2", "pressureSwitchControl2Flag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_PRESSURE_INPUT_CONTROL_2_VALUE1,
                db.queryValue("connectionsV2", "pressureInputControl2Value1",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_PRESSURE_INPUT_CONTROL_2_VALUE2,
                db.queryValue("connectionsV2", "pressureInputControl2Value2",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_PRESSURE_CONTROL_2_DELAY,
                db.queryNumber("connectionsV2", "pressureControl2Delay",
                        new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_ACTIVATE_UART_FLAG, db.queryNumber(
                "connectionsV2", "activateUartFlag", new String[] { "BTMacAddress" },
                new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_SUNSWITCH_SETTINGS, db.queryNumber("connectionsV2", "sunswitchSettings",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_SPEED_POTI_1_FLAG, db.queryNumber("connectionsV2", "speedPoti1Flag",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_SPEED_POTI_2_FLAG, db.queryNumber("connectionsV2", "speedPoti2Flag",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_CONTROLLER_TYPE, db.queryNumber("connectionsV2", "controllerType",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }));

        connectIntent.putExtra(Global.V2_SURFACE_PUMP_FLAG, db.queryNumber("connectionsV2", "surfacePumpFlag",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        connectIntent.putExtra(Global.V2_LEASING_MODE_ENABLED, db.queryNumber("connectionsV2", "leasingModeEnabled",
                new String[] { "BTMacAddress" }, new String[] { "'" + deviceAddress.get(position) + "'" }) != 0);

        // Read into a local first, then sent like the other numeric columns.
        int leasingModeValue = db.queryNumber("connectionsV2", "leasingModeValue",
                new String[]{"BTMacAddress"}, new String[]{"'" + deviceAddress.get(position) + "'"});

        connectIntent.putExtra(Global.V2_LEASING_MODE_VALUE, leasingModeValue);

        // The settings are built from every extra gathered above; the object is not kept here, and
        // the next line fetches DeviceSettings.getInstance().
        new DeviceSettings(connectIntent.getExtras());
        DeviceSettings settings = DeviceSettings.getInstance();

        // Class 3 and 4 rows use protocol version 2; class 2 and any other class use version 1.
        switch (Integer.parseInt(deviceClass.get(position)))
        {
        case 2:
        {
            settings.setProtocolVersion(1);
            break;
        }

        case 3:
        case 4:
        {
            settings.setProtocolVersion(2);
            break;
        }
        default:
        {
            settings.setProtocolVersion(1);
            break;
        }
        }
        
        // The dashboard reads the online state from the preferences as well as from the intent.
        sharedPreferencesHelper.putBoolean(Global.SETTINGS_ONLINE_PUMP, deviceOnline.get(position));

        // Stored as true when the row is whitelisted or the super user flag is set, otherwise
        // false.
        if (deviceWhiteList.get(position) || sharedPreferencesHelper.getBoolean(Global.SUPER_USER, false)) {
            sharedPreferencesHelper.putBoolean(Global.SETTINGS_IN_WHITELIST, true);
        } else {
            sharedPreferencesHelper.putBoolean(Global.SETTINGS_IN_WHITELIST, false);
        }

        // Online rows start with CONNECT_BT and offline ones with OPEN; onActivityResult treats
        // the two results alike.
        if (deviceOnline.get(position))
        {
            startActivityForResult(connectIntent, Global.connectionCode.CONNECT_BT.ordinal());
        }
        else
        {
            startActivityForResult(connectIntent, Global.connectionCode.OPEN.ordinal());
        }
    }

    /**
     * Deletes the user device by editing the database.
     * 
     * @param position
     *            The position of the device in the list
     */
    private void deleteDevice(int position)
    {
        // The task runs on the thread pool; a position of -1 would delete every listed address.
        new DeletePumpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
    }

    /**
     * Starts the settings activity
     */
    private void startSettings()
    {
        // The units flag is passed on from the preferences.
        Intent settingsIntent = new Intent(this, Settings.class);
        settingsIntent.putExtra(Global.SETTINGS_USE_US_UNITS,
                sharedPreferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false));
        // The result returns as CHANGE_SETTINGS, where a language change restarts this screen.
        startActivityForResult(settingsIntent, Global.connectionCode.CHANGE_SETTINGS.ordinal());
    }

    /**
     * Stops the discovery and unregisters the bluetooth receivers.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops any running scan before the receivers are removed.
        stopDiscovery();
        if (discoveryReceiver != null)
        {
            // One unregister call removes all three filters registered for this receiver in
            // onCreate.
            unregisterReceiver(discoveryReceiver);
        }
        if (pairingRequestReceiver != null)
        {
            unregisterReceiver(pairingRequestReceiver);
        }

    }

    /**
     * Async task that handles the process of deleting a pump from the database.
     * 
     */
    @SuppressLint("StaticFieldLeak")
    private class DeletePumpTask extends AsyncTask<Integer, Integer, Integer>
    {
        /**
         * Built when the task object is created in deleteDevice, and dismissed in onPostExecute
         * whether or not a row changed.
         */
        private ProgressDialog progressDialog = BaseUtils.buildSpinnerProgressDialog(
                Start.this, getString(R.string.start_longclick_text6), false);

        /**
         * Copy of deviceAddress taken on the main thread before the task starts.
         */
        private ArrayList<String> addresses;

        @Override
        protected void onPreExecute()
        {
            // The background step reads only this copy; onPostExecute uses it to find the row
            // again by address.
            addresses = new ArrayList<String>(deviceAddress);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... positions)
        {
            // With no rows it returns -1, so onPostExecute changes no row but still refreshes and
            // dismisses the dialog.
            if (addresses == null || addresses.size() <= 0)
            {
                return -1;
            }

            Integer position = positions[0];

            // Delete all pumps (if position == -1) or the selected pump
            if (position == -1)
            {
                // With -1 every address in the copy is removed from the table.
                for (int i = 0; i <= (addresses.size() - 1); i++)
                {
                    db.editConnection(new ContentValues(), addresses.get(i), true);
                }
            }
            else
            {
                // Only the chosen row's address is removed; the position indexes the copy taken
                // before the task started.
                db.editConnection(new ContentValues(), addresses.get(position), true);
            }

            // The position is passed on so onPostExecute can find the row's address in the copy.
            return position;
        }

        @Override
        protected void onPostExecute(Integer position)
        {
            // The row is looked up again by address, since the lists may have changed meanwhile.
            if (position != -1)
            {
                // If the row moved, e.g. from index 2 to 0 after a rescan, it is found at 0; if
                // its address is gone, the result is -1 and no row is touched.
                position = deviceAddress.indexOf(addresses.get(position));
            }
            // Remove pump and update UI adapter
            if (position != -1)
            {
                // An offline row exists only through the table, so it is removed from all nine
                // lists at the same index.
                if (!deviceOnline.get(position))
                {
                    connectionList.remove(position.intValue());
                    deviceName.remove(position.intValue());
                    deviceId.remove(position.intValue());
                    deviceNew.remove(position.intValue());
                    deviceAddress.remove(position.intValue());
                    deviceSerial.remove(position.intValue());
                    deviceOnline.remove(position.intValue());
                    deviceWhiteList.remove(position.intValue());
                    deviceClass.remove(position.intValue());
                }
                else
                {
                    // An online row stays listed as a new unknown device: its serial becomes the
                    // name again, with the black icon and the new-device description.
                    deviceNew.set(position, true);
                    deviceName.set(position, deviceSerial.get(position));

                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put(PUMP_SYMBOL, R.drawable.online_black);
                    item.put(PUMP_NAME, deviceSerial.get(position));
                    item.put(PUMP_DESCRIPTION, getString(R.string.start_longclick_text5));
                    connectionList.set(position, item);
                }
            }

            // Refresh adapter UI
            listAdapter.notifyDataSetChanged();
            // Refresh and dismissal run on every path, including the -1 case.
            BaseUtils.dismissProgressDialog(Start.this, progressDialog);
        }
    }
}
