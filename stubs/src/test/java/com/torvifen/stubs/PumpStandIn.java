/*
 * Stand-in for the pump controllers that the app reaches over Bluetooth: three plain pumps, one
 * of each device class 2 (first generation), 3 (DM) and 4 (PS2). They are announced to a running
 * discovery under names that Start's filter takes, and one of them at a time sits at the other end
 * of Robolectric's shadow Bluetooth socket (ShadowBluetoothSocket's input stream feeder and output
 * stream sink), answering the protocol as activities/Bluetooth documents it:
 * - ping (2, 71) and settings requests (26, 69) with a settings reply (40, 65), the block it keeps;
 * - settings frames written to it (40, 65; first generation 10) are kept once their CRC and key id
 *   check, so a read after a write shows the change (first generation: answered with its settings);
 * - live data requests (24, 23, 73; first generation heartbeat 20) with live data whose values
 *   change on every answer, at most about five answers a second;
 * - the stored data request (35) with the count of its samples newer than the time stamp asked
 *   for (two days of hourly samples), then, while some remain, a live data request (23, 73) with
 *   a block of up to twelve, dropped once confirmed (22);
 * - the login request (90) with its password of the group and whether passwords are on (off at
 *   first); password frames (91) are kept once their CRC and key id check;
 * - the error values request (29; first generation 0x82) with forty counters, reset by 16 (0x83);
 * - the leasing code (105) always with "code invalid" (106, result 4): a licence check of the pump;
 * - the firmware orders (5, 7, 9) with feedback 43, then as a bootloader: it echoes the magic
 *   byte, asks for the first block (NAK), answers each block ACK when its checksum checks and
 *   takes EOT as the end of the image (first generation pumps have no bootloader here);
 * - factory reset (21; first generation 30) by taking back its first settings.
 * A first generation pump sends its settings and live data as the link opens. No model of a real
 * pump: the values are plain samples, the clock is this machine's, the pump numbers are those of
 * the sample pump table (1, and the demo pumps' 529 and 5065); the PS2 pump runs data module
 * firmware 1.50, one step below the image the app carries, so that an update is offered.
 *
 * Robolectric 4.18.1 hands the same socket to every device, so the stand-in takes the pump the app
 * is dialling from the address the pump list gave DeviceSettings, and leaves a link to any other
 * address to its own stand-in. A link ends when the app closes the socket; the next connect gets
 * a fresh socket.
 */
package com.torvifen.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.pump.messages.DeviceSettings;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class PumpStandIn {

    private static final String TAG = "PumpStandIn";

    /** The name prefix Start's discovery filter takes. */
    private static final String NAME_PREFIX = "LORENTZ-";

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** Time between live data answers, in milliseconds. */
    private static final int LIVE_PACE = 200;

    public static final String CLASS_2_ADDRESS = "02:00:00:00:00:02";
    public static final String CLASS_3_ADDRESS = "02:00:00:00:00:03";
    public static final String CLASS_4_ADDRESS = "02:00:00:00:00:04";

    /** One pump: what it tells about itself and the settings it keeps. */
    public static class Pump {
        public final int deviceClass;
        public final String address;
        /** The pump id, eight digits, also the end of its Bluetooth name. */
        public final String id;
        public final String bluetoothName;
        final int pumpNo;
        final int[] dmVersion;
        final int[] pumpVersion;
        final byte[] keyId;
        /** Second generation: the 164-byte settings block; first generation: the 86-byte frame. */
        byte[] settings;
        byte[] factorySettings;
        int answers = 0;
        /** Forty error counters. */
        final int[] errors = new int[40];
        boolean passwordsActive = false;
        final String[] passwords = {"", "", ""};
        /** Stored data records (time stamp, interval, live record), oldest first. */
        final List<byte[]> stored = new ArrayList<byte[]>();
        final List<byte[]> pending = new ArrayList<byte[]>();
        int lastBlock = 0;
        /** Firmware blocks taken and whether the image was closed with EOT. */
        public volatile int firmwareBlocks = 0;
        public volatile boolean firmwareComplete = false;

        Pump(int deviceClass, String address, String id, String bluetoothName, int pumpNo,
             int[] dmVersion, int[] pumpVersion, byte[] keyId) {
            this.deviceClass = deviceClass;
            this.address = address;
            this.id = id;
            this.bluetoothName = bluetoothName;
            this.pumpNo = pumpNo;
            this.dmVersion = dmVersion;
            this.pumpVersion = pumpVersion;
            this.keyId = keyId;
        }

        int nameOffset() {
            return deviceClass == 2 ? 22 : deviceClass == 3 ? 18 : 15;
        }

        public synchronized int[] errorCounters() {
            return errors.clone();
        }

        public synchronized boolean passwordsActive() {
            return passwordsActive;
        }

        /** The password it keeps for a group (0 admin, 1 user, 2 guest). */
        public synchronized String password(int group) {
            return passwords[group];
        }

        /** The pump name in the settings it keeps. */
        public synchronized String pumpName() {
            StringBuilder name = new StringBuilder();
            for (int i = nameOffset(); i < nameOffset() + 30; i++) {
                if (settings[i] != 0) {
                    name.append((char) settings[i]);
                }
            }
            return name.toString();
        }
    }

    private final Context context;
    private final Pump[] pumps;
    private volatile boolean running = false;
    private volatile Pump linked = null;
    private Thread thread;

    public PumpStandIn(Context context) {
        this.context = context;
        pumps = new Pump[]{
                new Pump(2, CLASS_2_ADDRESS, "22000002", NAME_PREFIX + "22000002", 1,
                        new int[]{2, 27}, new int[]{1, 54}, new byte[]{0, 0, 0, 0}),
                new Pump(3, CLASS_3_ADDRESS, "33000003", NAME_PREFIX + "11" + "33000003", 529,
                        new int[]{4, 35}, new int[]{2, 30}, new byte[]{0x13, 0x27, 0x41, 0x5C}),
                new Pump(4, CLASS_4_ADDRESS, "44000004", NAME_PREFIX + "12" + "44000004", 5065,
                        new int[]{1, 50}, new int[]{1, 52}, new byte[]{0x24, 0x38, 0x52, 0x6D})};
        pumps[0].factorySettings = firstGenerationSettings(pumps[0], "Stand-in pump 2");
        pumps[1].factorySettings = secondGenerationSettings(pumps[1], "Stand-in pump 3");
        pumps[2].factorySettings = secondGenerationSettings(pumps[2], "Stand-in pump 4");
        for (Pump pump : pumps) {
            pump.settings = pump.factorySettings.clone();
            for (int i = 0; i < 40; i++) {
                pump.errors[i] = i % 4;       // a few errors counted
            }
            // two days of hourly samples, up to the last full hour
            Calendar time = Calendar.getInstance();
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            time.add(Calendar.HOUR_OF_DAY, -48);
            for (int i = 0; i < 48; i++) {
                time.add(Calendar.HOUR_OF_DAY, 1);
                ByteBuffer record = ByteBuffer.allocate(180).order(ByteOrder.LITTLE_ENDIAN);
                record.putInt(Integer.reverseBytes(stamp(time)));
                record.putShort((short) 3600);
                record.put(liveRecord(pump));
                pump.stored.add(record.array());
            }
        }
    }

    /**
     * A time packed in four bytes, first byte highest: year since 2000 (6 bits), month - 1 (4),
     * day - 1 (5), afternoon (1), hour of the half day (4), minute (6), second (6).
     */
    private static int stamp(Calendar c) {
        return ((c.get(Calendar.YEAR) - 2000) << 26) | (c.get(Calendar.MONTH) << 22)
                | ((c.get(Calendar.DAY_OF_MONTH) - 1) << 17) | ((c.get(Calendar.HOUR_OF_DAY) >= 12 ? 1 : 0) << 16)
                | ((c.get(Calendar.HOUR_OF_DAY) % 12) << 12) | (c.get(Calendar.MINUTE) << 6) | c.get(Calendar.SECOND);
    }

    public Pump pump(int deviceClass) {
        for (Pump pump : pumps) {
            if (pump.deviceClass == deviceClass) {
                return pump;
            }
        }
        return null;
    }

    /** The pump on the link now, or null. */
    public Pump linkedPump() {
        return linked;
    }

    /** Switches the phone's Bluetooth on, names the pumps and waits for the app's links. */
    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        for (Pump pump : pumps) {
            shadowOf(adapter.getRemoteDevice(pump.address)).setName(pump.bluetoothName);
        }
        ShadowBluetoothDevice.reset();
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        if (thread != null) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowBluetoothDevice.reset();
    }

    /**
     * Answers a discovery the app has started: each pump is found, then the discovery ends.
     * Call it on the main thread.
     */
    public void announce() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isDiscovering()) {
            return;
        }
        for (Pump pump : pumps) {
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(pump.address));
            found.putExtra(BluetoothDevice.EXTRA_NAME, pump.bluetoothName);
            context.sendBroadcast(found);
        }
        adapter.cancelDiscovery();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    private void serve() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        while (running) {
            BluetoothSocket socket;
            try {
                socket = adapter.getRemoteDevice(pumps[0].address).createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                Log.e(TAG, "no socket", e);
                return;
            }
            if (!socket.isConnected()) {
                pause(5);
                continue;
            }
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            Pump pump = dialled();
            if (pump == null) {
                // another device's link (the communicator): its own stand-in serves it
                while (running && socket.isConnected()) {
                    pause(5);
                }
                continue;
            }
            try {
                if (pump != null) {
                    linked = pump;
                    link(pump, socket, shadow.getInputStreamFeeder(), shadow.getOutputStreamSink());
                }
            } catch (IOException e) {
                Log.i(TAG, "link ended: " + e.getMessage());
            } finally {
                linked = null;
                try {
                    shadow.getInputStreamFeeder().close();
                } catch (IOException e) {
                    Log.e(TAG, "close", e);
                }
                ShadowBluetoothDevice.reset();
            }
        }
    }

    private Pump dialled() {
        String address;
        try {
            address = DeviceSettings.getInstance().getBluetoothMacAddress();
        } catch (RuntimeException e) {
            return null;
        }
        for (Pump pump : pumps) {
            if (pump.address.equals(address)) {
                return pump;
            }
        }
        return null;
    }

    private boolean bootloader = false;
    private boolean magicSeen = false;

    private void link(Pump pump, BluetoothSocket socket, OutputStream toApp, InputStream fromApp) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        boolean inFrame = false;
        bootloader = false;
        if (pump.deviceClass == 2) {
            send(toApp, firstGenerationSettingsReply(pump));
            send(toApp, firstGenerationLiveData(pump));
        }
        // what the app wrote before it closed the link is still taken (its factory reset)
        while (running && (socket.isConnected() || fromApp.available() > 0)) {
            int available = fromApp.available();
            if (available == 0) {
                pause(5);
                continue;
            }
            byte[] bytes = new byte[available];
            int read = fromApp.read(bytes);
            for (int i = 0; i < read; i++) {
                byte b = bytes[i];
                if (bootloader) {
                    bootloader(pump, b, frame, toApp);
                } else if (pump.deviceClass == 2) {
                    if (b == (byte) 0xFE) {
                        if (inFrame && frame.size() > 0) {
                            byte[] f = new byte[frame.size() + 2];
                            System.arraycopy(frame.toByteArray(), 0, f, 1, frame.size());
                            f[0] = (byte) 0xFE;
                            f[f.length - 1] = (byte) 0xFE;
                            frame.reset();
                            inFrame = false;
                            firstGeneration(pump, f, toApp);
                        } else {
                            frame.reset();
                            inFrame = true;
                        }
                    } else if (inFrame) {
                        frame.write(b);
                    }
                } else {
                    if (frame.size() == 0 && b != 1) {
                        continue;
                    }
                    frame.write(b);
                    byte[] f = frame.toByteArray();
                    if (f.length >= 7) {
                        int length = (f[5] & 0xFF) * 256 + (f[6] & 0xFF);
                        if (f.length == length + 7) {
                            frame.reset();
                            secondGeneration(pump, (f[1] & 0xFF) * 256 + (f[2] & 0xFF),
                                    Arrays.copyOfRange(f, 7, f.length), toApp);
                        }
                    }
                }
            }
        }
    }

    /**
     * The bootloader: echoes the magic byte and asks for the first block (NAK); each block frame
     * (header 1, number and its complement, 128 bytes, checksum, all twice) is answered ACK (6)
     * when it checks, else NAK (21); EOT (4) closes the image.
     */
    private void bootloader(Pump pump, byte b, ByteArrayOutputStream block, OutputStream toApp) throws IOException {
        if (!magicSeen) {
            if (b == 123 || b == 116) {
                magicSeen = true;
                send(toApp, new byte[]{b, 21});
            }
            return;
        }
        if (block.size() == 0) {
            if (b == 4) {
                send(toApp, 6);
                synchronized (pump) {
                    pump.firmwareComplete = true;
                }
                bootloader = false;
                return;
            }
            if (b != 1) {
                return;
            }
        }
        block.write(b);
        if (block.size() == 263) {
            byte[] f = block.toByteArray();
            block.reset();
            int checksum = 0;
            for (int i = 3; i < 131; i++) {
                checksum += f[i] & 0xFF;
            }
            boolean checks = (f[1] & 0xFF) + (f[2] & 0xFF) == 255 && (byte) checksum == f[131]
                    && Arrays.equals(Arrays.copyOfRange(f, 1, 132), Arrays.copyOfRange(f, 132, 263));
            if (checks) {
                synchronized (pump) {
                    pump.firmwareBlocks++;
                }
            }
            send(toApp, checks ? 6 : 21);
        }
    }

    private void firstGeneration(Pump pump, byte[] f, OutputStream toApp) throws IOException {
        switch (f[1] & 0xFF) {
            case 10:
                if (f.length == 86) {
                    synchronized (pump) {
                        pump.settings = f.clone();
                    }
                }
                send(toApp, firstGenerationSettingsReply(pump));
                break;
            case 20:
                pause(LIVE_PACE);
                send(toApp, firstGenerationLiveData(pump));
                break;
            case 30:
                synchronized (pump) {
                    pump.settings = pump.factorySettings.clone();
                }
                break;
            case 0x82:
                byte[] list = new byte[83];
                list[0] = (byte) 0xFE;
                list[1] = (byte) 0x82;
                synchronized (pump) {
                    for (int i = 0; i < 40; i++) {
                        list[2 + 2 * i] = (byte) (pump.errors[i] / 100);
                        list[3 + 2 * i] = (byte) (pump.errors[i] % 100);
                    }
                }
                list[82] = (byte) 0xFE;
                send(toApp, list);
                break;
            case 0x83:
                synchronized (pump) {
                    Arrays.fill(pump.errors, 0);
                }
                break;
            default:
                break;
        }
    }

    private void secondGeneration(Pump pump, int id, byte[] payload, OutputStream toApp) throws IOException {
        int settingsId = pump.deviceClass == 3 ? 40 : 65;
        switch (id) {
            case 2:
            case 71:
            case 26:
            case 69:
                send(toApp, frame(settingsId, SecurityUtils.appendCRC16(secondGenerationSettingsReply(pump))));
                break;
            case 40:
            case 65:
                if (id == settingsId && payload.length == 166 && crcChecks(payload)
                        && Arrays.equals(Arrays.copyOf(payload, 4), pump.keyId)) {
                    synchronized (pump) {
                        pump.settings = Arrays.copyOf(payload, 164);
                    }
                } else {
                    Log.w(TAG, "settings frame refused");
                }
                break;
            case 35:
                int count;
                synchronized (pump) {
                    pump.pending.clear();
                    int since = payload.length >= 5 ? ByteBuffer.wrap(payload, 1, 4).getInt() : 0;
                    for (byte[] record : pump.stored) {
                        if (since == 0 || Integer.compareUnsigned(ByteBuffer.wrap(record, 0, 4).getInt(), since) > 0) {
                            pump.pending.add(record);
                        }
                    }
                    pump.lastBlock = 0;
                    count = pump.pending.size();
                }
                send(toApp, frame(pump.deviceClass == 3 ? 38 : 76, new byte[]{(byte) count, (byte) (count >> 8)}));
                break;
            case 22:
                synchronized (pump) {
                    pump.pending.subList(0, pump.lastBlock).clear();
                    pump.lastBlock = 0;
                }
                break;
            case 23:
            case 24:
            case 73:
                byte[] block = null;
                synchronized (pump) {
                    if (id != 24 && !pump.pending.isEmpty()) {
                        pump.lastBlock = Math.min(12, pump.pending.size());
                        ByteArrayOutputStream records = new ByteArrayOutputStream();
                        records.write(pump.lastBlock);
                        for (byte[] record : pump.pending.subList(0, pump.lastBlock)) {
                            records.write(record);
                        }
                        block = records.toByteArray();
                    }
                }
                if (block != null) {
                    send(toApp, frame(pump.deviceClass == 3 ? 36 : 74, block));
                } else {
                    pause(LIVE_PACE);
                    send(toApp, frame(39, liveRecord(pump)));
                }
                break;
            case 29:
                ByteBuffer list = ByteBuffer.allocate(80).order(ByteOrder.LITTLE_ENDIAN);
                synchronized (pump) {
                    for (int i = 0; i < 40; i++) {
                        list.putShort((short) pump.errors[i]);
                    }
                }
                send(toApp, frame(pump.deviceClass == 3 ? 45 : 77, list.array()));
                break;
            case 16:
                synchronized (pump) {
                    Arrays.fill(pump.errors, 0);
                }
                break;
            case 5:
            case 7:
            case 9:
                send(toApp, frame(43, new byte[]{(byte) id}));
                bootloader = true;
                magicSeen = false;
                break;
            case 21:
                if (crcChecks(payload) && Arrays.equals(Arrays.copyOf(payload, 4), pump.keyId)) {
                    synchronized (pump) {
                        pump.settings = pump.factorySettings.clone();
                    }
                }
                break;
            case 90:
                byte[] info = new byte[37];
                System.arraycopy(pump.keyId, 0, info, 0, 4);
                int group = payload.length > 0 ? payload[0] & 0xFF : 2;
                info[4] = (byte) group;
                synchronized (pump) {
                    info[5] = (byte) (pump.passwordsActive ? 1 : 0);
                    byte[] password = pump.passwords[Math.min(group, 2)].getBytes(StandardCharsets.US_ASCII);
                    System.arraycopy(password, 0, info, 6, Math.min(password.length, 31));
                }
                send(toApp, frame(91, SecurityUtils.appendCRC16(info)));
                break;
            case 91:
                if (payload.length == 39 && crcChecks(payload) && Arrays.equals(Arrays.copyOf(payload, 4), pump.keyId)
                        && (payload[4] & 0xFF) < 3) {
                    int end = 6;
                    while (end < 37 && payload[end] != 0) {
                        end++;
                    }
                    synchronized (pump) {
                        pump.passwordsActive = payload[5] != 0;
                        pump.passwords[payload[4]] = new String(payload, 6, end - 6, StandardCharsets.US_ASCII);
                    }
                } else {
                    Log.w(TAG, "password frame refused");
                }
                break;
            case 105:
                // a licence check of the pump: every code is refused as invalid
                send(toApp, frame(106, new byte[]{4, 0}));
                break;
            default:
                break;
        }
    }

    /**
     * Writes and flushes, which wakes the app's reading thread at once. An answer to an app that
     * has closed the link is lost, as over the air.
     */
    private static void send(OutputStream toApp, byte[] bytes) throws IOException {
        try {
            toApp.write(bytes);
            toApp.flush();
        } catch (IOException e) {
            Log.i(TAG, "answer lost: " + e.getMessage());
        }
    }

    private static void send(OutputStream toApp, int b) throws IOException {
        send(toApp, new byte[]{(byte) b});
    }

    private static boolean crcChecks(byte[] payload) {
        byte[] expected = SecurityUtils.appendCRC16(Arrays.copyOf(payload, payload.length - 2));
        return Arrays.equals(expected, payload);
    }

    /** Frames a reply as ProtocolOutputStreamV2.sendMessage frames a request. */
    private static byte[] frame(int id, byte[] payload) {
        byte[] f = new byte[payload.length + 7];
        f[0] = 1;
        f[1] = (byte) (id / 256);
        f[2] = (byte) (id % 256);
        f[3] = 13;
        f[4] = 10;
        f[5] = (byte) (payload.length / 256);
        f[6] = (byte) (payload.length % 256);
        System.arraycopy(payload, 0, f, 7, payload.length);
        return f;
    }

    /** The settings block at the offsets ProtocolOutputStreamV2 writes for the pump's class. */
    private static byte[] secondGenerationSettings(Pump pump, String name) {
        byte[] s = new byte[164];
        boolean dm = pump.deviceClass == 3;
        putName(s, pump.nameOffset(), name);
        int pumpNo = dm ? 48 : 45;
        s[pumpNo] = (byte) (pump.pumpNo % 256);
        s[pumpNo + 1] = (byte) (pump.pumpNo / 256);
        int tdh = dm ? 52 : 48;
        s[tdh] = 40;                          // head 40 m
        s[tdh + 2] = 45;                      // cable length 45 m
        s[tdh + 4] = 2;                       // cable size code 2
        s[tdh + 5] = 5;                       // sample rate 5
        s[dm ? 143 : 130] = 100;              // analog input gains 1.0
        s[dm ? 144 : 131] = 100;
        return s;
    }

    /**
     * The kept block with the pump's key id, its id and versions in the bytes the app's write
     * leaves 0, and its clock.
     */
    private static byte[] secondGenerationSettingsReply(Pump pump) {
        byte[] s;
        synchronized (pump) {
            s = pump.settings.clone();
        }
        System.arraycopy(pump.keyId, 0, s, 0, 4);
        putId(s, 5, pump.id);
        s[9] = 1;
        s[10] = (byte) pump.dmVersion[0];
        s[11] = (byte) pump.dmVersion[1];
        s[12] = 1;
        s[13] = (byte) pump.pumpVersion[0];
        s[14] = (byte) pump.pumpVersion[1];
        // it offers leasing mode (DM reply byte 138, PS2 reply byte 118)
        if (pump.deviceClass == 3) {
            s[142] |= 0x08;
        } else {
            s[122] |= 0x20;
        }
        Calendar c = Calendar.getInstance();
        int time = pump.deviceClass == 3 ? 74 : 70;
        s[time] = (byte) c.get(Calendar.SECOND);
        s[time + 1] = (byte) c.get(Calendar.MINUTE);
        s[time + 2] = (byte) c.get(Calendar.HOUR_OF_DAY);
        s[time + 3] = (byte) (c.get(Calendar.DAY_OF_MONTH) - 1);
        s[time + 4] = (byte) c.get(Calendar.MONTH);
        s[time + 5] = (byte) (c.get(Calendar.YEAR) - 2000);
        return s;
    }

    /** The 86-byte frame of Dashboard.sendSettings. */
    private static byte[] firstGenerationSettings(Pump pump, String name) {
        byte[] f = new byte[86];
        f[0] = (byte) 0xFE;
        f[1] = 10;
        f[6] = 105;                           // sample rate 4
        putName(f, 22, name);
        int low = pump.pumpNo;
        if (low > 1023) {
            f[77] |= 0x80;
            low -= 1024;
        }
        if (low > 511) {
            f[77] |= 0x40;
            low -= 512;
        }
        if (low > 255) {
            f[77] |= 0x20;
            low -= 256;
        }
        f[52] = (byte) low;
        f[53] = 0;                            // head 40 m
        f[54] = 40;
        f[55] = 0;                            // cable length 45 m
        f[56] = 45;
        f[57] = 40;                           // cable size 40
        f[85] = (byte) 0xFE;
        return f;
    }

    private static byte[] firstGenerationSettingsReply(Pump pump) {
        byte[] f;
        synchronized (pump) {
            f = pump.settings.clone();
        }
        f[1] = 10;
        putId(f, 2, pump.id);
        f[14] = (byte) pump.dmVersion[0];
        f[15] = (byte) pump.dmVersion[1];
        f[67] = (byte) pump.pumpVersion[0];
        f[68] = (byte) pump.pumpVersion[1];
        Calendar c = Calendar.getInstance();
        f[16] = (byte) (c.get(Calendar.YEAR) - 2000);
        f[17] = (byte) c.get(Calendar.MONTH);
        f[18] = (byte) (c.get(Calendar.DAY_OF_MONTH) - 1);
        f[19] = (byte) c.get(Calendar.HOUR_OF_DAY);
        f[20] = (byte) c.get(Calendar.MINUTE);
        f[21] = (byte) c.get(Calendar.SECOND);
        return f;
    }

    private static void putName(byte[] s, int offset, String name) {
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, s, offset, Math.min(text.length, 30));
    }

    /** Eight digits as four two-digit bytes. */
    private static void putId(byte[] s, int offset, String id) {
        for (int i = 0; i < 4; i++) {
            s[offset + i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2));
        }
    }

    /** The live values of the next answer: a few of them move with every answer. */
    private static double[] nextValues(Pump pump) {
        int n;
        synchronized (pump) {
            n = pump.answers++;
        }
        return new double[]{
                300 + n % 50,                 // input voltage, V
                3.0 + (n % 10) / 10.0,        // input current, A
                2800 + 10 * (n % 20),         // motor speed, rpm
                4.0 + (n % 10) / 10.0,        // motor current, A
                5.0 + (n % 10) / 10.0,        // flow rate
                40.0,                         // head, m
                1.5,                          // cable loss, %
                35,                           // board temperature
                30,                           // heat sink temperature
                2.5,                          // pressure, bar
                80.0};                        // irradiation, 10 W/m2
    }

    /** The live record of message 39. */
    private static byte[] liveRecord(Pump pump) {
        double[] v = nextValues(pump);
        ByteBuffer record = ByteBuffer.allocate(174).order(ByteOrder.LITTLE_ENDIAN);
        for (double value : v) {
            record.putFloat((float) value);
        }
        for (int i = v.length; i < 25; i++) {
            record.putFloat(0f);              // analog inputs, PSU, credit and the rest: none here
        }
        record.put((byte) 1);                 // system on
        record.put((byte) 1);                 // pump on
        for (int i = 2; i < 70; i++) {
            record.put((byte) 0);             // no other state and no error
        }
        record.putInt(0);                     // no leasing time
        return record.array();
    }

    /** The first generation live frame (message 20). */
    private static byte[] firstGenerationLiveData(Pump pump) {
        double[] v = nextValues(pump);
        int[] scaled = {(int) Math.round(v[0] * 10), (int) Math.round(v[1] * 100), (int) Math.round(v[2]),
                (int) Math.round(v[3] * 100), (int) Math.round(v[4] * 100), (int) Math.round(v[5] * 10),
                (int) Math.round(v[6] * 10), (int) Math.round(v[7]), (int) Math.round(v[8]),
                (int) Math.round(v[9] * 100), (int) Math.round(v[10] * 10)};
        byte[] f = new byte[26];
        f[0] = (byte) 0xFE;
        f[1] = 20;
        for (int i = 0; i < scaled.length; i++) {
            f[2 + 2 * i] = (byte) (scaled[i] / 100);
            f[3 + 2 * i] = (byte) (scaled[i] % 100);
        }
        f[24] = 0x03;                         // system on, pump on
        f[25] = (byte) 0xFE;
        return f;
    }

    private static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
