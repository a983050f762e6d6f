package com.torvifen.activities;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pump.messages.PumpData;
import com.torvifen.v2protocol.ProtocolInputStreamV2;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The app's link to its devices: a bound service holding one RFCOMM link, shared by every screen
 * that binds to it. The screens write frames they built themselves through send() and
 * sendBootloader(); the replies are cut into frames on a reading thread, decoded on the looper of
 * the Handler given to initialize(), and handed to that Handler as messages whose what is a
 * Global.messageCode ordinal.
 *
 * Frames. Second generation (protocol version 2, device classes 3 and 4) as
 * ProtocolOutputStreamV2.sendMessage frames them: SOH (1), message id high and low, CR LF, payload
 * length high and low, payload. First generation (protocol version 0 or 1, device class 2) as
 * Dashboard frames its requests: 0xFE, message id, payload, 0xFE; a payload never holds 0xFE or
 * 0xFF. No frame carries a cipher.
 *
 * Replies whose payload the code fixes:
 * - 40 (DM) and 65 (PS2) settings: the 164-byte block that ProtocolOutputStreamV2 writes for the
 *   same message, at the same offsets, followed by its CRC-16 (SecurityUtils.appendCRC16). Bytes
 *   0 to 3 are the device's key id (given to DeviceSettings.setKeyId); bytes 4 on are the reply
 *   that ProtocolInputStreamV2 reads, so the reply index i is block index i + 4, and the bytes the
 *   write leaves 0 in front of the name carry the pump id and the versions there.
 * - 91 password info: the layout PasswordConfig and PasswordEdit write for 91: key id (4), group
 *   (1), active flag (1), password (31, zero padded), CRC-16.
 * Replies defined here, the plainest that carry what the callers read:
 * - 39 live data (second generation, both classes): the live record below.
 * - 38 (DM) and 76 (PS2) stored data remaining, the answer to 35: the number of stored data sets
 *   the device will hand over, two bytes, low byte first.
 * - 36 (DM) and 74 (PS2) stored data, the answer to 23 or 73 while stored data remain: the number
 *   of records (one byte), then per record its time stamp (the four bytes that
 *   Database.insertHistoricalData unpacks), the time interval in seconds (two bytes, low first)
 *   and the live record. Confirmed with 22.
 * - 45 (DM) and 77 (PS2) error values, the answer to 29: forty counters of two bytes, low first.
 * - 43 feedback: the order it answers (one byte); to 5, 7 and 9 it means the pump has stopped for
 *   the bootloader.
 * - 106 leasing code result, the answer to 105: result byte, content of code byte.
 * - First generation 10 settings: Dashboard.sendSettings' frame (86 bytes, the form for data
 *   module versions from 1.13), with the bytes that frame leaves unused carrying the device's own
 *   data: 2 to 5 the pump id as four two-digit pairs, 14 and 15 the data module version (major,
 *   minor), 67 and 68 the pump version (major, minor); 16 to 21 are the device's clock.
 * - First generation 20 live data: value pairs, each sent as value / 100 and value % 100 as
 *   Dashboard.sendSettings sends the head and the cable length: 2 input voltage x 10, 4 input
 *   current x 100, 6 motor speed, 8 motor current x 100, 10 flow rate x 100, 12 head x 10, 14
 *   cable loss x 10, 16 board temperature, 18 heat sink temperature, 20 pressure x 100, 22
 *   irradiation (W/m2); byte 24 the states, bit 0 system on, 1 pump on, 2 source low, 3 tank
 *   full, 4 overload current, 5 overload temperature, 6 irradiation limit.
 * - First generation 0x82 error values, the answer to 0x82: forty counters as value pairs.
 * The live record (little-endian): 25 floats, input voltage, input current, motor speed, motor
 * current, flow rate, total dynamic head, cable loss, board temperature, heat sink temperature,
 * pressure, irradiation (in 10 W/m2, as Dashboard scales it), analog input 1 and 2, PSU voltage
 * L1, L2, L3, grid frequency, PSU board and heat sink temperature, credit left, atmospheric
 * pressure, differential value, PWM temperature, speed setting, revolutions; then one byte each
 * for the states in the order readLiveRecord reads them; then the leasing time left in seconds
 * as a four-byte int.
 *
 * Communicator (bound with CONNECT_TO_PUMP false): second generation frames from the first byte
 * on. 46 settings and 85 APN settings are the blocks CommDashboard.sendSettings writes for the same
 * message (52 and 116 bytes) followed by their CRC-16: bytes 0 to 3 the key id (given to
 * DeviceSettings.setKeyId), byte 4 of 46, which the write leaves 0, the network mode. Replies
 * defined here (values of two or four bytes low byte first):
 * - 47 feedback: the order it answers, then 6 (ACK) or 21 (NAK). The answer to the ping (4) sets
 *   protocol version 2; any other goes to the Handler as COMM_ACK or COMM_NAK (firmware 57, 17).
 * - 50 actual (COMM_ACTUAL): battery % (1), open circuit voltage in 0.1 V (2), device
 *   temperature (1, signed), irradiation in W/m2 (2), sample counters 1 and 2 (1 each).
 * - 49 status (COMM_STATUS): firmware version major and minor, hardware version, network signal %
 *   (1 each), MCC (2), MNC (2), cell id (4), network connection, server connection, SIM inserted,
 *   correct SIM (1 each), paired devices n (1, up to 8), their names (30 bytes each).
 * - 51 actual bundle: the 50 record followed by the 49 record.
 * - 53 SIM info: SIM id (20 ASCII), server address (1); as COMM_SIM and COMM_SERVER.
 * - 54 Bluetooth info (COMM_ONSITE): paired devices n (1), per device its name (30), successful
 *   and total connections (2 each).
 * - 55 GSM info (COMM_RSSI): seven cells, each its RSSI % (1) and cell id (4).
 * - 48 error values: the forty counters of 45 (ERRORLIST), then GSM error codes n (1), per code
 *   its time (year since 2000, month, day, hour, minute, second) and the code (2), each as one
 *   GSM_ERROR_CODE_LIST.
 *
 * A link runs so: second generation, the screen pings (2 or 71) and the device answers with its
 * settings. On the first settings of a link the service asks for the stored data (35) and for the
 * login (CONNECTION PASSWORD_DIALOG, or PASSWORD_NOT_READY below the password firmware); the
 * password info that answers the screen's 90 lets the login in (PASSWORD_CORRECT) when the
 * device's passwords are off or the typed password matches, else REFUSED. The remaining count
 * makes the service ask for live data (24); each live data request (24, 23, 73) is answered with
 * stored data while some remain, else with live data, and both go to the Handler as ACTUAL, with
 * the stored data progress. First generation, the device sends its settings and live data as the
 * link opens, and answers each heartbeat (20) with live data and each settings frame (10) with its
 * settings. After sendBootloader every byte the device sends goes to the Handler as PROGRAMMING.
 */
public class Bluetooth extends Service {

    private static final String TAG = "Bluetooth";

    /**
     * Serial port profile, the service the devices offer their link on.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final IBinder mBinder = new LocalBinder();

    private Handler mHandler;
    private Handler mDecoder;
    private Bundle extras = new Bundle();
    private boolean connectToPump = true;
    private ProtocolInputStreamV2 protocolInputStreamV2 = new ProtocolInputStreamV2(extras);

    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    private volatile boolean bootloaderMode = false;
    private boolean settingsReceived = false;
    private PumpData lastValue;
    private int totalDatasets = 0;
    private int receivedDatasets = 0;
    private int historicalProgress = 0;
    private int remainingTime = 0;
    private long storedDataStart = 0;
    private String lastTimestamp = "";

    private DecimalFormat twoDigit = new DecimalFormat("00");

    public class LocalBinder extends Binder {
        public Bluetooth getService() {
            return Bluetooth.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent.getExtras() != null) {
            extras = intent.getExtras();
        }
        connectToPump = extras.getBoolean(Global.CONNECT_TO_PUMP, true);
        protocolInputStreamV2 = new ProtocolInputStreamV2(extras);
        return mBinder;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    /**
     * The Handler that gets the messages; frames are decoded on its looper.
     */
    public void initialize(Handler handler) {
        mHandler = handler;
        mDecoder = new Handler(handler.getLooper());
    }

    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();

        bootloaderMode = false;
        settingsReceived = false;
        lastValue = null;
        totalDatasets = 0;
        receivedDatasets = 0;
        historicalProgress = 0;
        remainingTime = 0;

        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
    }

    /**
     * Writes the bytes as they are. Writes from several threads do not interleave.
     */
    public void send(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            r = mConnectedThread;
        }
        if (r == null) {
            Log.w(TAG, "send: not connected");
            return;
        }
        r.write(out);
    }

    /**
     * Writes the bytes as send does; from now on every byte the device sends is reported to the
     * Handler as PROGRAMMING.
     */
    public void sendBootloader(byte[] out) {
        bootloaderMode = true;
        send(out);
    }

    public synchronized void stop() {
        cancelThreads();
        bootloaderMode = false;
    }

    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Returns false when the connect was cancelled meanwhile.
     */
    private synchronized boolean connected(BluetoothSocket socket, ConnectThread from) {
        if (mConnectThread != from) {
            return false;
        }
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        sendMessage(Global.messageCode.CONNECTION, Global.statusMessage.CONNECTED.ordinal(), null);
        return true;
    }

    private void sendMessage(Global.messageCode what, int arg1, Object obj) {
        if (mHandler != null) {
            mHandler.obtainMessage(what.ordinal(), arg1, 0, obj).sendToTarget();
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private BluetoothSocket mmSocket;
        private volatile boolean cancelled = false;

        ConnectThread(BluetoothDevice device) {
            mmDevice = device;
        }

        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
            try {
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mmSocket.connect();
            } catch (IOException e) {
                Log.e(TAG, "connect failed: " + e.getMessage(), e);
                boolean wasCancelled = cancelled;
                closeSocket();
                if (!wasCancelled) {
                    sendMessage(Global.messageCode.CONNECTION, Global.statusMessage.FAILED.ordinal(), null);
                }
                return;
            }
            if (!connected(mmSocket, this)) {
                closeSocket();
            }
        }

        void cancel() {
            cancelled = true;
            closeSocket();
        }

        private void closeSocket() {
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;
        private volatile boolean cancelled = false;
        private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
        private boolean inFrame = false;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            try {
                mmInStream = socket.getInputStream();
                mmOutStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            while (!cancelled) {
                int bytes;
                try {
                    bytes = mmInStream.read(buffer);
                } catch (IOException e) {
                    bytes = -1;
                }
                if (bytes < 0) {
                    if (!cancelled) {
                        Log.i(TAG, "connection lost");
                        sendMessage(Global.messageCode.CONNECTION, Global.statusMessage.LOST.ordinal(), null);
                    }
                    break;
                }
                for (int i = 0; i < bytes; i++) {
                    receive(buffer[i]);
                }
            }
        }

        private void receive(byte b) {
            if (bootloaderMode) {
                post(0, new byte[]{b});
            } else if (!connectToPump || DeviceSettings.getInstance().getProtocolVersion() == Global.SECOND_GENERATION) {
                receiveSecondGeneration(b);
            } else {
                receiveFirstGeneration(b);
            }
        }

        private void receiveSecondGeneration(byte b) {
            if (frame.size() == 0 && b != 1) {
                return;
            }
            frame.write(b);
            byte[] f = frame.toByteArray();
            if ((f.length == 4 && f[3] != 13) || (f.length == 5 && f[4] != 10)) {
                frame.reset();
                if (b == 1) {
                    frame.write(b);
                }
                return;
            }
            if (f.length >= 7) {
                int length = SecurityUtils.handleUnsigned(f[5]) * 256 + SecurityUtils.handleUnsigned(f[6]);
                if (f.length == length + 7) {
                    frame.reset();
                    post(SecurityUtils.handleUnsigned(f[1]) * 256 + SecurityUtils.handleUnsigned(f[2]),
                            Arrays.copyOfRange(f, 7, f.length));
                }
            }
        }

        /**
         * Hands on the whole frame, both 0xFE included, so its indices are those of the
         * frames Dashboard builds.
         */
        private void receiveFirstGeneration(byte b) {
            if (b == (byte) 0xFE) {
                if (inFrame && frame.size() > 0) {
                    byte[] f = new byte[frame.size() + 2];
                    System.arraycopy(frame.toByteArray(), 0, f, 1, frame.size());
                    f[0] = (byte) 0xFE;
                    f[f.length - 1] = (byte) 0xFE;
                    frame.reset();
                    inFrame = false;
                    post(SecurityUtils.handleUnsigned(f[1]), f);
                } else {
                    frame.reset();
                    inFrame = true;
                }
            } else if (inFrame) {
                frame.write(b);
            }
        }

        private void post(final int id, final byte[] payload) {
            final boolean firstGeneration = connectToPump && DeviceSettings.getInstance().getProtocolVersion() != Global.SECOND_GENERATION;
            final boolean bootloader = bootloaderMode;
            if (mDecoder == null) {
                return;
            }
            mDecoder.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    if (bootloader) {
                        sendMessage(Global.messageCode.PROGRAMMING, 0, Byte.valueOf(payload[0]));
                    } else if (firstGeneration) {
                        handleFirstGeneration(id, payload);
                    } else {
                        handleSecondGeneration(id, payload);
                    }
                }
            });
        }

        void write(byte[] buffer) {
            try {
                synchronized (this) {
                    mmOutStream.write(buffer);
                    mmOutStream.flush();
                }
            } catch (IOException e) {
                Log.e(TAG, "Exception during write: " + e.getMessage(), e);
            }
        }

        void cancel() {
            cancelled = true;
            interrupt();
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    }

    private void handleSecondGeneration(int id, byte[] payload) {
        if (!connectToPump) {
            handleCommunicator(id, payload);
            return;
        }
        switch (id) {
            case Global.MSG_DM_SETTINGS:
            case Global.MSG_PS2_SETTINGS:
                handleSettings(id, payload);
                break;
            case Global.MSG_DM_ACTUAL_DATA:
                try {
                    lastValue = readLiveRecord(ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN));
                    sendActual();
                } catch (BufferUnderflowException e) {
                    Log.w(TAG, "live data too short: " + payload.length);
                }
                break;
            case Global.MSG_DM_FLASH_DATA_REMAINING:
            case Global.MSG_PS2_FLASH_DATA_REMAINING:
                if (payload.length >= 2) {
                    totalDatasets = SecurityUtils.handleUnsigned(payload[0]) + 256 * SecurityUtils.handleUnsigned(payload[1]);
                    receivedDatasets = 0;
                    storedDataStart = System.currentTimeMillis();
                    lastTimestamp = timestampText(extras.getInt(Global.TIME_STAMP_0), extras.getInt(Global.TIME_STAMP_1),
                            extras.getInt(Global.TIME_STAMP_2), extras.getInt(Global.TIME_STAMP_3));
                    if (totalDatasets == 0) {
                        historicalProgress = 1000;
                    }
                }
                ProtocolOutputStreamV2.getInstance().sendShortMessageBluetooth(Global.MSG_REQUEST_SEND_DM_ACTUAL_DATA);
                break;
            case Global.MSG_DM_FLASH_DATA_TIMESTAMP:
            case Global.MSG_PS2_FLASH_DATA_TIMESTAMP:
                handleStoredData(payload);
                break;
            case Global.MSG_DM_ERROR_VALUES:
            case Global.MSG_PS2_ERROR_VALUES:
                handleErrorList(payload, false);
                break;
            case Global.MSG_DM_FEEDBACK:
                if (payload.length > 0 && (payload[0] == Global.MSG_ORDER_PROGRAM_DM_V2
                        || payload[0] == Global.MSG_ORDER_PROGRAM_PSK2A || payload[0] == Global.MSG_ORDER_PROGRAM_PS2)) {
                    sendMessage(Global.messageCode.PUMP_STOP_READY, 0, null);
                }
                break;
            case Global.MSG_LEASING_CODE_RESULT:
                if (payload.length >= 2) {
                    Bundle result = new Bundle();
                    result.putInt(Global.LEASING_CODE_RESULT_BYTE, SecurityUtils.handleUnsigned(payload[0]));
                    result.putInt(Global.LEASING_CONTENT_OF_CODE_BYTE, SecurityUtils.handleUnsigned(payload[1]));
                    sendMessage(Global.messageCode.LEASING_CODE_RESULT, 0, result);
                }
                break;
            case Global.MSG_PW_INFO:
                handlePasswordInfo(payload);
                break;
            default:
                Log.d(TAG, "message not handled: " + id);
                break;
        }
    }

    private boolean checkCRC(byte[] payload) {
        if (payload.length < 2) {
            return false;
        }
        byte[] expected = SecurityUtils.appendCRC16(Arrays.copyOf(payload, payload.length - 2));
        return expected[expected.length - 2] == payload[payload.length - 2]
                && expected[expected.length - 1] == payload[payload.length - 1];
    }

    private void handleSettings(int id, byte[] payload) {
        if (!checkCRC(payload)) {
            Log.w(TAG, "settings " + id + " dropped: CRC does not match");
            return;
        }
        byte[] block = Arrays.copyOf(payload, payload.length - 2);
        // ProtocolInputStreamV2 reads up to index 158 (DM) or 145 (PS2) of the reply
        if (block.length - 4 < (id == Global.MSG_DM_SETTINGS ? 159 : 146)) {
            Log.w(TAG, "settings " + id + " dropped: too short");
            return;
        }
        DeviceSettings deviceSettings = DeviceSettings.getInstance();
        deviceSettings.setKeyId(Arrays.copyOfRange(block, 0, 4));

        byte[] response = Arrays.copyOfRange(block, 4, block.length);
        if (id == Global.MSG_DM_SETTINGS) {
            protocolInputStreamV2.setDMInstallationSettings(response);
        } else {
            protocolInputStreamV2.setPS2InstallationSettings(response);
        }
        sendMessage(Global.messageCode.SETTINGS, 0, new Bundle(protocolInputStreamV2.getExtras()));

        if (!settingsReceived) {
            settingsReceived = true;
            ProtocolOutputStreamV2.getInstance().requestStoredData();

            double minPasswordVersion = deviceSettings.getDeviceClass() == Global.PS2_CLASS
                    ? Global.MIN_PW_PS2_SOFTWARE_VERSION : Global.MIN_PW_PSK2A_SOFTWARE_VERSION;
            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= minPasswordVersion) {
                sendMessage(Global.messageCode.CONNECTION, Global.statusMessage.PASSWORD_DIALOG.ordinal(), null);
            } else {
                sendMessage(Global.messageCode.CONNECTION, Global.statusMessage.PASSWORD_NOT_READY.ordinal(), Boolean.TRUE);
            }
        }
    }

    /**
     * The password of the group asked for, as the device holds it. A device without active
     * passwords lets every login in; otherwise the password typed at the login must match.
     */
    private void handlePasswordInfo(byte[] payload) {
        if (payload.length < 39 || !checkCRC(payload)) {
            Log.w(TAG, "password info dropped");
            return;
        }
        boolean active = payload[5] != 0;
        DeviceSettings.getInstance().setPasswordActiveFlag(active);

        int length = 0;
        while (length < 31 && payload[6 + length] != 0) {
            length++;
        }
        String password = new String(payload, 6, length);
        String typed = SharedPreferencesHelper.getInstance(getApplicationContext()).getString(Global.SETTINGS_PUMP_PW, "");

        if (!active || password.equals(typed)) {
            sendMessage(Global.messageCode.CONNECTION, Global.statusMessage.PASSWORD_CORRECT.ordinal(), null);
        } else {
            sendMessage(Global.messageCode.CONNECTION, Global.statusMessage.REFUSED.ordinal(), null);
        }
    }

    private void sendActual() {
        if (lastValue == null) {
            return;
        }
        lastValue.totalDatasets = totalDatasets;
        lastValue.historicalProgress = historicalProgress;
        lastValue.remainingTime = remainingTime;
        sendMessage(Global.messageCode.ACTUAL, 0, lastValue);
    }

    /**
     * A stored data block: its record count, then per record the time stamp (four bytes, packed
     * as Database.insertHistoricalData unpacks it), the time interval in seconds (two bytes, low
     * first) and the live record. The records go into the pump's history, the block is confirmed
     * (22) and the progress goes out with the last live values.
     */
    private void handleStoredData(byte[] payload) {
        ArrayList<PumpData> records = new ArrayList<PumpData>();
        ByteBuffer block = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        try {
            int count = block.get() & 0xFF;
            for (int i = 0; i < count; i++) {
                int stamp0 = block.get() & 0xFF;
                int stamp1 = block.get() & 0xFF;
                int stamp2 = block.get() & 0xFF;
                int stamp3 = block.get() & 0xFF;
                int interval = block.getShort() & 0xFFFF;
                PumpData record = readLiveRecord(block);
                int stamp = (stamp0 << 24) | (stamp1 << 16) | (stamp2 << 8) | stamp3;
                record.year = stamp >>> 26;
                record.month = ((stamp >>> 22) & 0x0F) + 1;
                record.day = ((stamp >>> 17) & 0x1F) + 1;
                record.hour = ((stamp >>> 12) & 0x0F) + 12 * ((stamp >>> 16) & 1);
                record.minute = (stamp >>> 6) & 0x3F;
                record.second = stamp & 0x3F;
                record.timeStamp0 = stamp0;
                record.timeStamp1 = stamp1;
                record.timeStamp2 = stamp2;
                record.timeStamp3 = stamp3;
                record.timeInterval = interval;
                records.add(record);
            }
        } catch (BufferUnderflowException e) {
            Log.w(TAG, "stored data too short: " + payload.length);
            return;
        }

        if (!records.isEmpty()) {
            String address = extras.getString(Global.V2_BT_MAC_ADDRESS);
            Database db = Global.getDb(getApplicationContext());
            db.createDataTables(address);
            db.insertHistoricalData(address, records, lastTimestamp);
            PumpData last = records.get(records.size() - 1);
            lastTimestamp = timestampText(last.timeStamp0, last.timeStamp1, last.timeStamp2, last.timeStamp3);
        }
        ProtocolOutputStreamV2.getInstance().sendShortMessageBluetooth(Global.MSG_ORDER_CONFIRM_STORED_DATA);

        receivedDatasets += records.size();
        if (receivedDatasets >= totalDatasets) {
            historicalProgress = 1000;
            remainingTime = 0;
        } else {
            historicalProgress = 1000 * receivedDatasets / totalDatasets;
            long elapsed = (System.currentTimeMillis() - storedDataStart) / 1000;
            remainingTime = receivedDatasets == 0 ? 0 : (int) (elapsed * (totalDatasets - receivedDatasets) / receivedDatasets);
        }
        sendActual();
    }

    /**
     * The time stamp as insertHistoricalData compares it: year/month/day hour:minute:second.
     */
    private static String timestampText(int stamp0, int stamp1, int stamp2, int stamp3) {
        int stamp = ((stamp0 & 0xFF) << 24) | ((stamp1 & 0xFF) << 16) | ((stamp2 & 0xFF) << 8) | (stamp3 & 0xFF);
        return (stamp >>> 26) + "/" + (((stamp >>> 22) & 0x0F) + 1) + "/" + (((stamp >>> 17) & 0x1F) + 1) + " "
                + (((stamp >>> 12) & 0x0F) + 12 * ((stamp >>> 16) & 1)) + ":" + ((stamp >>> 6) & 0x3F) + ":" + (stamp & 0x3F);
    }

    /**
     * Forty error counters, as two bytes each: second generation low byte first, first generation
     * as value / 100 and value % 100 from index 2 of the frame.
     */
    private void handleErrorList(byte[] payload, boolean firstGeneration) {
        String[] keys = {Global.ERROR_1, Global.ERROR_2, Global.ERROR_3, Global.ERROR_4, Global.ERROR_5,
                Global.ERROR_6, Global.ERROR_7, Global.ERROR_8, Global.ERROR_9, Global.ERROR_10,
                Global.ERROR_11, Global.ERROR_12, Global.ERROR_13, Global.ERROR_14, Global.ERROR_15,
                Global.ERROR_16, Global.ERROR_17, Global.ERROR_18, Global.ERROR_19, Global.ERROR_20,
                Global.ERROR_21, Global.ERROR_22, Global.ERROR_23, Global.ERROR_24, Global.ERROR_25,
                Global.ERROR_26, Global.ERROR_27, Global.ERROR_28, Global.ERROR_29, Global.ERROR_30,
                Global.ERROR_31, Global.ERROR_32, Global.ERROR_33, Global.ERROR_34, Global.ERROR_35,
                Global.ERROR_36, Global.ERROR_37, Global.ERROR_38, Global.ERROR_39, Global.ERROR_40};
        int start = firstGeneration ? 2 : 0;
        if (payload.length < start + 2 * keys.length) {
            Log.w(TAG, "error list too short: " + payload.length);
            return;
        }
        Bundle errors = new Bundle();
        for (int i = 0; i < keys.length; i++) {
            int first = SecurityUtils.handleUnsigned(payload[start + 2 * i]);
            int second = SecurityUtils.handleUnsigned(payload[start + 2 * i + 1]);
            errors.putInt(keys[i], firstGeneration ? first * 100 + second : second * 256 + first);
        }
        sendMessage(Global.messageCode.ERRORLIST, 0, errors);
    }

    /**
     * A reply of the communicator (a link bound with CONNECT_TO_PUMP false), in the layouts of the
     * class comment, handed to the Handler as the COMM_* message that CommDashboard passes on to
     * its screens.
     */
    private void handleCommunicator(int id, byte[] payload) {
        ByteBuffer reply = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        try {
            switch (id) {
                case Global.MSG_COMM_FEEDBACK:
                    int order = reply.get() & 0xFF;
                    if (order == Global.MSG_ORDER_PING_COMM) {
                        DeviceSettings.getInstance().setProtocolVersion(Global.SECOND_GENERATION);
                    } else if ((reply.get() & 0xFF) == 6) {
                        sendMessage(Global.messageCode.COMM_ACK, 0, null);
                    } else {
                        sendMessage(Global.messageCode.COMM_NAK, 0, null);
                    }
                    break;
                case Global.MSG_COMM_SETTINGS:
                    if (payload.length < 54 || !checkCRC(payload)) {
                        Log.w(TAG, "communicator settings dropped");
                        return;
                    }
                    DeviceSettings.getInstance().setKeyId(Arrays.copyOfRange(payload, 0, 4));
                    Bundle settings = new Bundle();
                    settings.putInt(Global.COMM_STATUS_NETWORK_MODE, payload[4] & 0xFF);
                    settings.putString(Global.V2_COMM_NAME, text(payload, 9, 30));
                    settings.putInt(Global.V2_COMM_SAMPLE_RATE, payload[39] & 0xFF);
                    settings.putInt(Global.V2_COMM_SETTINGS_MCC, (payload[40] & 0xFF) * 256 + (payload[41] & 0xFF));
                    settings.putInt(Global.V2_COMM_SETTINGS_MNC, (payload[42] & 0xFF) * 256 + (payload[43] & 0xFF));
                    settings.putBoolean(Global.V2_COMM_RETRY_SETTINGS, (payload[44] & 1) != 0);
                    settings.putBoolean(Global.V2_COMM_APN_OPTION, (payload[44] & 2) != 0);
                    settings.putInt(Global.V2_COMM_RETRY_VALUE, reply.getShort(45) & 0xFFFF);
                    settings.putInt(Global.V2_COMM_SESSION_LIMIT, reply.getShort(47) & 0xFFFF);
                    sendMessage(Global.messageCode.COMM_SETTINGS, 0, settings);
                    break;
                case Global.MSG_COMM_APN_SETTINGS:
                    if (payload.length < 118 || !checkCRC(payload)) {
                        Log.w(TAG, "communicator APN settings dropped");
                        return;
                    }
                    Bundle apn = new Bundle();
                    apn.putString(Global.V2_COMM_APN_VALUE, text(payload, 9, 99));
                    sendMessage(Global.messageCode.COMM_APN_SETTINGS, 0, apn);
                    break;
                case Global.MSG_COMM_ERROR_VALUES:
                    handleErrorList(payload, false);
                    reply.position(80);
                    int codes = reply.get() & 0xFF;
                    for (int i = 0; i < codes; i++) {
                        Bundle code = new Bundle();
                        code.putString(Global.GSM_ERROR_CODE_TIMESTAMP, String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                                2000 + (reply.get() & 0xFF), reply.get() & 0xFF, reply.get() & 0xFF,
                                reply.get() & 0xFF, reply.get() & 0xFF, reply.get() & 0xFF));
                        code.putString(Global.GSM_ERROR_CODE, String.valueOf(reply.getShort() & 0xFFFF));
                        sendMessage(Global.messageCode.GSM_ERROR_CODE_LIST, 0, code);
                    }
                    break;
                case Global.MSG_COMM_STATUS_DATA:
                    sendMessage(Global.messageCode.COMM_STATUS, 0, readCommunicatorStatus(reply));
                    break;
                case Global.MSG_COMM_ACTUAL_DATA:
                    sendMessage(Global.messageCode.COMM_ACTUAL, 0, readCommunicatorActual(reply));
                    break;
                case Global.MSG_COMM_ACTUAL_BUNDLE:
                    Bundle actual = readCommunicatorActual(reply);
                    Bundle status = readCommunicatorStatus(reply);
                    sendMessage(Global.messageCode.COMM_ACTUAL, 0, actual);
                    sendMessage(Global.messageCode.COMM_STATUS, 0, status);
                    break;
                case Global.MSG_COMM_SIM_INFO:
                    Bundle sim = new Bundle();
                    sim.putString(Global.COMM_SIM_ID, text(payload, 0, 20));
                    Bundle server = new Bundle();
                    server.putInt(Global.COMM_SERVER_ADDRESS, payload[20] & 0xFF);
                    sendMessage(Global.messageCode.COMM_SIM, 0, sim);
                    sendMessage(Global.messageCode.COMM_SERVER, 0, server);
                    break;
                case Global.MSG_COMM_BT_INFO:
                    Bundle devices = new Bundle();
                    int paired = Math.min(reply.get() & 0xFF, 8);
                    devices.putInt(Global.COMM_STATUS_PAIRED_DEVICES, paired);
                    for (int i = 1; i <= paired; i++) {
                        devices.putString(Global.COMM_PUMP + i, text(payload, reply.position(), 30));
                        reply.position(reply.position() + 30);
                        devices.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION + i, reply.getShort() & 0xFFFF);
                        devices.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION + i, reply.getShort() & 0xFFFF);
                    }
                    sendMessage(Global.messageCode.COMM_ONSITE, 0, devices);
                    break;
                case Global.MSG_COMM_GSM_INFO:
                    String[] rssiKeys = {Global.COMM_RSSI_0, Global.COMM_RSSI_1, Global.COMM_RSSI_2, Global.COMM_RSSI_3,
                            Global.COMM_RSSI_4, Global.COMM_RSSI_5, Global.COMM_RSSI_6};
                    String[] cellKeys = {Global.COMM_CELL_ID_0, Global.COMM_CELL_ID_1, Global.COMM_CELL_ID_2, Global.COMM_CELL_ID_3,
                            Global.COMM_CELL_ID_4, Global.COMM_CELL_ID_5, Global.COMM_CELL_ID_6};
                    Bundle cells = new Bundle();
                    for (int i = 0; i < rssiKeys.length; i++) {
                        cells.putInt(rssiKeys[i], reply.get() & 0xFF);
                        cells.putInt(cellKeys[i], reply.getInt());
                    }
                    sendMessage(Global.messageCode.COMM_RSSI, 0, cells);
                    break;
                default:
                    Log.d(TAG, "message from the communicator not handled: " + id);
                    break;
            }
        } catch (BufferUnderflowException | IndexOutOfBoundsException | IllegalArgumentException e) {
            Log.w(TAG, "communicator message " + id + " too short: " + payload.length);
        }
    }

    private static Bundle readCommunicatorActual(ByteBuffer reply) {
        Bundle actual = new Bundle();
        actual.putInt(Global.COMM_ACTUAL_BATTERY_STATUS, reply.get() & 0xFF);
        actual.putDouble(Global.COMM_ACTUAL_OPEN_CIRCUIT_VOLTAGE, (reply.getShort() & 0xFFFF) / 10.0);
        actual.putInt(Global.COMM_ACTUAL_DEVICE_TEMPERATURE, reply.get());
        actual.putInt(Global.COMM_ACTUAL_IRRADIATION, reply.getShort() & 0xFFFF);
        actual.putDouble(Global.COMM_ACTUAL_SAMPLE_COUNTER_1, (double) (reply.get() & 0xFF));
        actual.putDouble(Global.COMM_ACTUAL_SAMPLE_COUNTER_2, (double) (reply.get() & 0xFF));
        return actual;
    }

    private static Bundle readCommunicatorStatus(ByteBuffer reply) {
        Bundle status = new Bundle();
        int major = reply.get() & 0xFF;
        status.putString(Global.COMM_STATUS_FIRMWARE_VERSION, major + "." + (reply.get() & 0xFF));
        status.putInt(Global.COMM_STATUS_HARDWARE_VERSION, reply.get() & 0xFF);
        status.putInt(Global.COMM_STATUS_NETWORK_SIGNAL, reply.get() & 0xFF);
        status.putInt(Global.COMM_STATUS_MOBILE_COUNTRY_CODE, reply.getShort() & 0xFFFF);
        status.putInt(Global.COMM_STATUS_MOBILE_NETWORK_CODE, reply.getShort() & 0xFFFF);
        status.putInt(Global.COMM_STATUS_CELL_ID, reply.getInt());
        status.putInt(Global.COMM_ONSITE_NETWORK_CONNECTION, reply.get() & 0xFF);
        status.putInt(Global.COMM_ONSITE_SERVER_CONNECTION, reply.get() & 0xFF);
        status.putInt(Global.COMM_ONSITE_SIM_INSERTED, reply.get() & 0xFF);
        status.putInt(Global.COMM_ONSITE_CORRECT_SIM, reply.get() & 0xFF);
        int paired = Math.min(reply.get() & 0xFF, 8);
        status.putInt(Global.COMM_STATUS_PAIRED_DEVICES, paired);
        for (int i = 1; i <= paired; i++) {
            status.putString(Global.COMM_PUMP + i, text(reply.array(), reply.position(), 30));
            reply.position(reply.position() + 30);
        }
        return status;
    }

    /**
     * ASCII text of at most length bytes, ended by the first zero byte.
     */
    private static String text(byte[] payload, int offset, int length) {
        int end = offset;
        while (end < offset + length && payload[end] != 0) {
            end++;
        }
        return new String(payload, offset, end - offset, StandardCharsets.US_ASCII);
    }

    private PumpData readLiveRecord(ByteBuffer record) {
        PumpData value = new PumpData();
        value.inputVoltage = (double) record.getFloat();
        value.inputCurrent = (double) record.getFloat();
        value.motorSpeed = (double) record.getFloat();
        value.motorCurrent = (double) record.getFloat();
        value.flowRate = (double) record.getFloat();
        value.totalDynamicHead = (double) record.getFloat();
        value.cableLoss = (double) record.getFloat();
        value.pcbTemperature = (double) record.getFloat();
        value.coolTemperature = (double) record.getFloat();
        value.pressure = (double) record.getFloat();
        value.actIrradiation = (double) record.getFloat();
        value.analogInputValue1 = (double) record.getFloat();
        value.analogInputValue2 = (double) record.getFloat();
        value.psuVoltL1 = (double) record.getFloat();
        value.psuVoltL2 = (double) record.getFloat();
        value.psuVoltL3 = (double) record.getFloat();
        value.psuGridFreq = (double) record.getFloat();
        value.psuPcbTemp = (double) record.getFloat();
        value.psuCoolTemp = (double) record.getFloat();
        value.creditLeft = (double) record.getFloat();
        value.atmoPressure = record.getFloat();
        value.differentialValue = (double) record.getFloat();
        value.pwmTemp = (double) record.getFloat();
        value.rpmPotiPosition = (double) record.getFloat();
        value.revolutions = (double) record.getFloat();

        value.systemOn = record.get() & 0xFF;
        value.pumpOn = record.get() & 0xFF;
        value.sourceLow = record.get() & 0xFF;
        value.tankFull = record.get() & 0xFF;
        value.overloadCurrent = record.get() & 0xFF;
        value.overloadTemperature = record.get() & 0xFF;
        value.irrlimit = record.get() & 0xFF;
        value.pressureControl = record.get() & 0xFF;
        value.amountControl = record.get() & 0xFF;
        value.constantValueStop = record.get() & 0xFF;
        value.tankFullDelay = record.get() & 0xFF;
        value.pumpscannerSpeedControl = record.get() & 0xFF;
        value.timerControl = record.get() & 0xFF;
        value.creditModeControl = record.get() & 0xFF;
        value.batteryModeControl = record.get() & 0xFF;
        value.minSpeedWaitFlag = record.get() & 0xFF;
        value.highVoltage = record.get() & 0xFF;
        value.binaryOutputActive = record.get() & 0xFF;
        value.pwm = record.get() & 0xFF;
        value.analogInputSettings1 = record.get() & 0xFF;
        value.analogInputSettings2 = record.get() & 0xFF;
        value.analogInput1outRange = record.get() & 0xFF;
        value.analogInput2outRange = record.get() & 0xFF;
        value.analogInput1outRangeHint = record.get() & 0xFF;
        value.analogInput2outRangeHint = record.get() & 0xFF;
        value.irradiationOutRange = record.get() & 0xFF;
        value.pumpOffReason1 = record.get() & 0xFF;
        value.pumpOffReason2 = record.get() & 0xFF;
        value.errorByte1 = record.get() & 0xFF;
        value.errorByte2 = record.get() & 0xFF;
        value.errorByte3 = record.get() & 0xFF;
        value.psuHandling = record.get() & 0xFF;
        value.psuPermanentlyOff = record.get() & 0xFF;
        value.psuPhaseMissing = record.get() & 0xFF;
        value.psuWeakGrid = record.get() & 0xFF;
        value.psuIrrlimit = record.get() & 0xFF;
        value.psuIgbtCloseRequest = record.get() & 0xFF;
        value.psuIgbtClosed = record.get() & 0xFF;
        value.psuUartNoComm = record.get() & 0xFF;
        value.psuUartCrcFailed = record.get() & 0xFF;
        value.psuOverTempShutDown = record.get() & 0xFF;
        value.psuChargingFailed = record.get() & 0xFF;
        value.psuIntTempSensor = record.get() & 0xFF;
        value.psuExtTempSensor = record.get() & 0xFF;
        value.internalCommErrorPsu = record.get() & 0xFF;
        value.internalCommErrorMppt = record.get() & 0xFF;
        value.BluetoothCommError = record.get() & 0xFF;
        value.mpptOverCurrent = record.get() & 0xFF;
        value.mpptOverTemp = record.get() & 0xFF;
        value.mpptOverCurrentShutDown = record.get() & 0xFF;
        value.mpptTempSensorError = record.get() & 0xFF;
        value.mpptWrongVoltage = record.get() & 0xFF;
        value.mpptLedCommError = record.get() & 0xFF;
        value.igbtOverCurrent = record.get() & 0xFF;
        value.igbtOvertemp = record.get() & 0xFF;
        value.pwmOverCurrentShutDown = record.get() & 0xFF;
        value.pwmBoardFault = record.get() & 0xFF;
        value.pwmCommError = record.get() & 0xFF;
        value.powerStageError = record.get() & 0xFF;
        value.motorPhaseDisconnected = record.get() & 0xFF;
        value.commutationLost = record.get() & 0xFF;
        value.shortCircuitMotorCable = record.get() & 0xFF;
        value.waterDetection = record.get() & 0xFF;
        value.acCurrentSensorFault = record.get() & 0xFF;
        value.dcCurrentSensorError = record.get() & 0xFF;
        value.voltageMeasurementMismatch = record.get() & 0xFF;
        value.intPowerSupplyFault = record.get() & 0xFF;
        value.risoLow = record.get() & 0xFF;
        value.extFanError = record.get() & 0xFF;
        value.intFanError = record.get() & 0xFF;

        value.leasingTimeLeftInSecond = record.getInt();
        return value;
    }

    private void handleFirstGeneration(int id, byte[] frame) {
        if (!connectToPump) {
            Log.d(TAG, "message from the communicator: " + id);
            return;
        }
        switch (id) {
            case 10:
                if (frame.length < 86) {
                    Log.w(TAG, "settings too short: " + frame.length);
                    return;
                }
                readFirstGenerationSettings(frame);
                sendMessage(Global.messageCode.SETTINGS, 0, new Bundle(extras));
                break;
            case 0x82:
                handleErrorList(frame, true);
                break;
            case 20:
                if (frame.length < 26) {
                    Log.w(TAG, "live data too short: " + frame.length);
                    return;
                }
                lastValue = readFirstGenerationLiveData(frame);
                historicalProgress = 1000;
                sendActual();
                break;
            default:
                Log.d(TAG, "message not handled: " + id);
                break;
        }
    }

    private static int pair(byte[] f, int index) {
        return SecurityUtils.handleUnsigned(f[index]) * 100 + SecurityUtils.handleUnsigned(f[index + 1]);
    }

    private PumpData readFirstGenerationLiveData(byte[] f) {
        PumpData value = new PumpData();
        value.inputVoltage = pair(f, 2) / 10.0;
        value.inputCurrent = pair(f, 4) / 100.0;
        value.motorSpeed = (double) pair(f, 6);
        value.motorCurrent = pair(f, 8) / 100.0;
        value.flowRate = pair(f, 10) / 100.0;
        value.totalDynamicHead = pair(f, 12) / 10.0;
        value.cableLoss = pair(f, 14) / 10.0;
        value.pcbTemperature = (double) pair(f, 16);
        value.coolTemperature = (double) pair(f, 18);
        value.pressure = pair(f, 20) / 100.0;
        value.actIrradiation = pair(f, 22) / 10.0;

        int states = SecurityUtils.handleUnsigned(f[24]);
        value.systemOn = states & 1;
        value.pumpOn = (states >> 1) & 1;
        value.sourceLow = (states >> 2) & 1;
        value.tankFull = (states >> 3) & 1;
        value.overloadCurrent = (states >> 4) & 1;
        value.overloadTemperature = (states >> 5) & 1;
        value.irrlimit = (states >> 6) & 1;

        // not carried by the first generation
        value.analogInputValue1 = 0.0;
        value.analogInputValue2 = 0.0;
        value.psuVoltL1 = 0.0;
        value.psuVoltL2 = 0.0;
        value.psuVoltL3 = 0.0;
        value.psuGridFreq = 0.0;
        value.psuPcbTemp = 0.0;
        value.psuCoolTemp = 0.0;
        value.creditLeft = 0.0;
        value.differentialValue = 0.0;
        value.pwmTemp = 0.0;
        value.rpmPotiPosition = 0.0;
        value.revolutions = 0.0;
        return value;
    }

    /**
     * Reads the settings frame back the way Dashboard.sendSettings writes it. Sets TIME_CORRUPT,
     * SETTINGS_CORRUPT and TIME_DIFFERENCE in extras as ProtocolInputStreamV2 does.
     */
    private void readFirstGenerationSettings(byte[] f) {
        DeviceSettings deviceSettings = DeviceSettings.getInstance();

        deviceSettings.setPumpId(Integer.parseInt(twoDigit.format(f[2]) + twoDigit.format(f[3])
                + twoDigit.format(f[4]) + twoDigit.format(f[5])));
        deviceSettings.setDMSoftwareVersion(SecurityUtils.handleUnsigned(f[14]) + "." + SecurityUtils.handleUnsigned(f[15]));
        deviceSettings.setPumpSoftwareVersion(SecurityUtils.handleUnsigned(f[67]) + "." + SecurityUtils.handleUnsigned(f[68]));

        switch (SecurityUtils.handleUnsigned(f[6])) {
            case 1:
                deviceSettings.setSampleRateValue(1);
                break;
            case 10:
                deviceSettings.setSampleRateValue(2);
                break;
            case 101:
                deviceSettings.setSampleRateValue(3);
                break;
            case 110:
                deviceSettings.setSampleRateValue(5);
                break;
            case 130:
                deviceSettings.setSampleRateValue(6);
                break;
            case 160:
                deviceSettings.setSampleRateValue(7);
                break;
            default:
                deviceSettings.setSampleRateValue(4);
                break;
        }

        int flags = SecurityUtils.handleUnsigned(f[77]);
        int pumpNo = SecurityUtils.handleUnsigned(f[52]) + ((flags & 0x80) != 0 ? 1024 : 0)
                + ((flags & 0x40) != 0 ? 512 : 0) + ((flags & 0x20) != 0 ? 256 : 0);
        deviceSettings.setPumpNo(pumpNo);
        PumpDatabase pumpDatabase = PumpDatabases.getProfile(pumpNo);

        deviceSettings.setSpeedLimitFlag(f[7] != 0);
        if (pumpDatabase != null) {
            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                deviceSettings.setSpeedLimitValue(SecurityUtils.handleUnsigned(f[8]) / 2.0);
            } else {
                deviceSettings.setSpeedLimitValue(SecurityUtils.handleUnsigned(f[8])
                        * (pumpDatabase.getMaxSpeed() - pumpDatabase.getMinSetSpeed()) / 255.0 + pumpDatabase.getMinSetSpeed());
            }
        }

        deviceSettings.setCountdownTimerFlag(f[9] != 0);
        deviceSettings.setTimerOnValue(SecurityUtils.handleUnsigned(f[10]) * 60 + SecurityUtils.handleUnsigned(f[11]));
        deviceSettings.setTimerOffValue(SecurityUtils.handleUnsigned(f[12]) * 60 + SecurityUtils.handleUnsigned(f[13]));

        String pumpName = "";
        for (int i = 22; i <= 51; i++) {
            if (f[i] != 0x00) {
                pumpName += (char) f[i];
            }
        }
        if (!pumpName.equals("")) {
            deviceSettings.setPumpName(pumpName);
        }

        deviceSettings.setTDHValue(SecurityUtils.handleUnsigned(f[53]) * 100 + SecurityUtils.handleUnsigned(f[54]));
        deviceSettings.setCableLengthValue(SecurityUtils.handleUnsigned(f[55]) * 100 + SecurityUtils.handleUnsigned(f[56]));
        if (f[57] == (byte) 0xFD) {
            deviceSettings.setCableSizeValue(336);
        } else {
            deviceSettings.setCableSizeValue(SecurityUtils.handleUnsigned(f[57]));
        }

        deviceSettings.setFlowMeterFlag(f[58] != 0);
        deviceSettings.setFlowMeterRange(SecurityUtils.handleUnsigned(f[62]) * 1000000 + SecurityUtils.handleUnsigned(f[61]) * 10000
                + SecurityUtils.handleUnsigned(f[60]) * 100 + SecurityUtils.handleUnsigned(f[59]));

        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 1.45) {
            deviceSettings.setPressureSensorFlag(f[63] != 0);
            deviceSettings.setDMAnalogInput1Range(SecurityUtils.handleUnsigned(f[64]));
        } else {
            deviceSettings.setPressureSensorFlag((f[63] & 0x40) != 0);
            deviceSettings.setDMAnalogInput1Range(((f[63] & 0x3F) * 256 + SecurityUtils.handleUnsigned(f[64])) / 10.0);
        }

        deviceSettings.setSunswitchLimitValue1(SecurityUtils.handleUnsigned(f[66]) * 10);
        deviceSettings.setSunswitchLimitValue2(SecurityUtils.handleUnsigned(f[72]) * 10);

        int modes = SecurityUtils.handleUnsigned(f[69]);
        deviceSettings.setPumpOffFlag((modes & 1) != 0);
        deviceSettings.setPressureTDHOverrideFlag((modes & 2) != 0);
        deviceSettings.setFlowMeterSwapUnitFlag((modes & 4) != 0);
        deviceSettings.setPressureWLMFlag((modes & 8) != 0);
        deviceSettings.setSmartPSUPermanentlyOnFlag((modes & 16) != 0);
        deviceSettings.setSmartPSUSunControlFlag((modes & 32) != 0);
        deviceSettings.setSmartPSUTimerControlFlag((modes & 64) != 0);
        deviceSettings.setPressureInputControl1Flag((modes & 128) != 0);

        deviceSettings.setPressureInputControl1Value1(SecurityUtils.handleUnsigned(f[70]) / 2.0);
        deviceSettings.setPressureInputControl1Value2(SecurityUtils.handleUnsigned(f[71]) / 2.0);

        deviceSettings.setSmartPSURunningValue(SecurityUtils.handleUnsigned(f[73]) * 60 + SecurityUtils.handleUnsigned(f[74]));
        deviceSettings.setSmartPSUStopValue(SecurityUtils.handleUnsigned(f[75]) * 60 + SecurityUtils.handleUnsigned(f[76]));

        deviceSettings.setClockTimerFlag((flags & 1) != 0);
        deviceSettings.setSunswitchSettings((flags & 2) != 0 ? 1 : 0);
        deviceSettings.setPressureSwitchControl1Flag((flags & 4) != 0);
        deviceSettings.setTankFullDelayFlag((flags & 8) != 0);
        deviceSettings.setBatteryModeFlag((flags & 16) != 0);

        deviceSettings.setMotorCharacteristicType(SecurityUtils.handleUnsigned(f[82]));
        deviceSettings.setDMAnalogInput1Offset(SecurityUtils.handleUnsigned(f[83]) * 256 + SecurityUtils.handleUnsigned(f[84]) - 1000);

        extras.putBoolean(Global.TIME_CORRUPT, SecurityUtils.handleUnsigned(f[16]) < 13);
        if (pumpDatabase != null || pumpNo == 0) {
            extras.putBoolean(Global.SETTINGS_CORRUPT, false);
        } else {
            deviceSettings.setPumpNo(0);
            extras.putBoolean(Global.SETTINGS_CORRUPT, true);
        }
        Calendar calendar = new GregorianCalendar(
                SecurityUtils.handleUnsigned(f[16]) + 2000,
                SecurityUtils.handleUnsigned(f[17]),
                SecurityUtils.handleUnsigned(f[18]) + 1,
                SecurityUtils.handleUnsigned(f[19]),
                SecurityUtils.handleUnsigned(f[20]),
                SecurityUtils.handleUnsigned(f[21]));
        extras.putInt(Global.TIME_DIFFERENCE, (int) TimeUnit.MILLISECONDS.toSeconds(calendar.getTime().getTime() - new Date().getTime()));
    }
}
