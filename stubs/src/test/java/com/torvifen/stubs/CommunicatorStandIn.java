/*
 * Stand-in for the communicator that the app reaches over Bluetooth: one plain communicator,
 * announced to a running discovery under a name that CommStart's filter takes (its eight-letter
 * prefix and a ten-digit serial starting with 20), that sits at the other end of Robolectric's
 * shadow Bluetooth socket (ShadowBluetoothSocket's input stream feeder and output stream sink) and
 * answers the second generation protocol in the layouts activities/Bluetooth documents for the
 * communicator:
 * - the ping (4) with feedback 47 (4, ACK), the heartbeat (1) and leaving (15) with nothing;
 * - the requests for its settings (28, 86) with the blocks it keeps (46, 85), its status (31, 49),
 *   live values (30, 50), GSM cells (32, 55; the signal moves on every answer), Bluetooth devices
 *   (33, 54), SIM (34, 53) and error values (29, 48, with one GSM error code);
 * - settings frames written to it (46, 85) are kept once their CRC and key id check, so a read
 *   after a write shows the change;
 * - sample now (12), rescan (13) and reset retry (16) are counted;
 * - firmware blocks (57) are answered 47 (57, ACK) when their checksum checks, else NAK, the end
 *   (17) with 47 (17, ACK); program (11) is taken without an answer. A test can have it leave
 *   the end unanswered.
 * No model of a real communicator: the values are plain samples.
 *
 * Robolectric 4.18.1 hands the same socket to every device, so the stand-in serves a link only
 * when the device dialled is its own: the address (Global.V2_BT_MAC_ADDRESS) that the screen
 * created last was given. Other links it leaves to their own stand-in. A link ends when the app
 * closes the socket; the next connect gets a fresh socket.
 */
package com.torvifen.stubs;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;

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
import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class CommunicatorStandIn {

    private static final String TAG = "CommunicatorStandIn";

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final String ADDRESS = "02:00:00:00:00:C1";
    /** The serial, also the end of its Bluetooth name and the name the communicator list gives it. */
    public static final String SERIAL = "2012345678";
    private static final String BLUETOOTH_NAME = "LORENTZ-" + SERIAL;
    private static final byte[] KEY_ID = {0x31, 0x42, 0x53, 0x64};
    private static final int ACK = 6;
    private static final int NAK = 21;

    /** The 52-byte settings block and the 116-byte APN block it keeps, as the app writes them. */
    private byte[] settings = new byte[52];
    private byte[] apnSettings = new byte[116];
    private int answers = 0;

    /** Orders taken and firmware blocks taken; whether the image was closed with 17. */
    public volatile int samplesNow = 0;
    public volatile int rescans = 0;
    public volatile int retryResets = 0;
    public volatile int firmwareBlocks = 0;
    public volatile boolean firmwareComplete = false;
    /** A communicator that leaves the end of the image (17) unanswered. */
    public volatile boolean answerEnd = true;

    private final Context context;
    private volatile boolean running = false;
    private volatile boolean linked = false;
    private volatile String dialled = null;
    private Thread thread;

    private final Application.ActivityLifecycleCallbacks screens = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            String address = activity.getIntent().getStringExtra(Global.V2_BT_MAC_ADDRESS);
            if (address != null) {
                dialled = address;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public CommunicatorStandIn(Context context) {
        this.context = context;
        putText(settings, 9, "Stand-in communicator");
        settings[39] = 4;                     // sample every 10 minutes
        settings[45] = 60;                    // retry after 60 minutes (retry itself off)
        settings[47] = 10;                    // session limit 10 minutes
    }

    /** Switches the phone's Bluetooth on, names the communicator and waits for the app's links. */
    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(ADDRESS)).setName(BLUETOOTH_NAME);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(screens);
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
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(screens);
        if (thread != null) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Whether the app holds a link to it now. */
    public boolean linked() {
        return linked;
    }

    /** The communicator name in the settings it keeps. */
    public synchronized String name() {
        return text(settings, 9, 30);
    }

    /** The sample rate code in the settings it keeps. */
    public synchronized int sampleRate() {
        return settings[39];
    }

    /**
     * Answers a discovery the app has started: the communicator is found, then the discovery ends.
     * Call it on the main thread.
     */
    public void announce() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isDiscovering()) {
            return;
        }
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(ADDRESS));
        found.putExtra(BluetoothDevice.EXTRA_NAME, BLUETOOTH_NAME);
        context.sendBroadcast(found);
        adapter.cancelDiscovery();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    private void serve() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        while (running) {
            BluetoothSocket socket;
            try {
                socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                Log.e(TAG, "no socket", e);
                return;
            }
            if (!socket.isConnected()) {
                pause(5);
                continue;
            }
            if (!ADDRESS.equals(dialled)) {
                // another device's link: its own stand-in serves it
                while (running && socket.isConnected()) {
                    pause(5);
                }
                continue;
            }
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            linked = true;
            try {
                link(socket, shadow.getInputStreamFeeder(), shadow.getOutputStreamSink());
            } catch (IOException e) {
                Log.i(TAG, "link ended: " + e.getMessage());
            } finally {
                try {
                    shadow.getInputStreamFeeder().close();
                } catch (IOException e) {
                    Log.e(TAG, "close", e);
                }
                ShadowBluetoothDevice.reset();
                linked = false;
            }
        }
    }

    private void link(BluetoothSocket socket, OutputStream toApp, InputStream fromApp) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        while (running) {
            // what the app wrote before it closed the link is still taken
            int available = fromApp.available();
            if (available == 0) {
                if (!socket.isConnected()) {
                    return;
                }
                pause(5);
                continue;
            }
            byte[] bytes = new byte[available];
            int read = fromApp.read(bytes);
            for (int i = 0; i < read; i++) {
                if (frame.size() == 0 && bytes[i] != 1) {
                    continue;
                }
                frame.write(bytes[i]);
                byte[] f = frame.toByteArray();
                if (f.length >= 7 && f.length == (f[5] & 0xFF) * 256 + (f[6] & 0xFF) + 7) {
                    frame.reset();
                    try {
                        answer((f[1] & 0xFF) * 256 + (f[2] & 0xFF), Arrays.copyOfRange(f, 7, f.length), toApp);
                    } catch (IOException e) {
                        // an answer the app no longer reads; its orders are still taken
                        if (socket.isConnected()) {
                            throw e;
                        }
                    }
                }
            }
        }
    }

    private void answer(int id, byte[] payload, OutputStream toApp) throws IOException {
        switch (id) {
            case 4:
                toApp.write(frame(47, new byte[]{4, ACK}));
                break;
            case 28:
                toApp.write(frame(46, SecurityUtils.appendCRC16(settingsReply())));
                break;
            case 86:
                byte[] apn;
                synchronized (this) {
                    apn = apnSettings.clone();
                }
                System.arraycopy(KEY_ID, 0, apn, 0, 4);
                toApp.write(frame(85, SecurityUtils.appendCRC16(apn)));
                break;
            case 46:
                if (payload.length == 54 && checks(payload)) {
                    synchronized (this) {
                        settings = Arrays.copyOf(payload, 52);
                    }
                } else {
                    Log.w(TAG, "settings frame refused");
                }
                break;
            case 85:
                if (payload.length == 118 && checks(payload)) {
                    synchronized (this) {
                        apnSettings = Arrays.copyOf(payload, 116);
                    }
                } else {
                    Log.w(TAG, "APN settings frame refused");
                }
                break;
            case 30:
                toApp.write(frame(50, new byte[]{82, (byte) 136, 0, 31, (byte) 640, (byte) (640 >> 8), 1, 10}));
                break;
            case 31:
                toApp.write(frame(49, status()));
                break;
            case 32:
                toApp.write(frame(55, cells()));
                break;
            case 33:
                toApp.write(frame(54, devices()));
                break;
            case 34:
                byte[] sim = new byte[21];
                putText(sim, 0, "89000000000000000042");
                sim[20] = 1;                  // the production server
                toApp.write(frame(53, sim));
                break;
            case 29:
                ByteBuffer errors = ByteBuffer.allocate(89).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < 40; i++) {
                    errors.putShort((short) (i % 3));
                }
                errors.put((byte) 1);         // one GSM error code
                errors.put(new byte[]{24, 5, 17, 9, 30, 0});
                errors.putShort((short) 30);
                toApp.write(frame(48, errors.array()));
                break;
            case 12:
                samplesNow++;
                break;
            case 13:
                rescans++;
                break;
            case 16:
                retryResets++;
                break;
            case 57:
                int checksum = 0;
                for (int i = 3; i < 259 && i < payload.length; i++) {
                    checksum += payload[i];
                }
                boolean block = payload.length >= 260 && payload[0] == 1 && (byte) checksum == payload[259];
                if (block) {
                    firmwareBlocks++;
                }
                toApp.write(frame(47, new byte[]{57, (byte) (block ? ACK : NAK)}));
                break;
            case 17:
                firmwareComplete = firmwareBlocks > 0;
                if (answerEnd) {
                    toApp.write(frame(47, new byte[]{17, ACK}));
                }
                break;
            default:
                break;
        }
    }

    /** The kept block with its key id and network mode 1 in the bytes the app's write leaves 0. */
    private synchronized byte[] settingsReply() {
        byte[] s = settings.clone();
        System.arraycopy(KEY_ID, 0, s, 0, 4);
        s[4] = 1;
        return s;
    }

    /** CRC-16 and key id of a settings frame written to it. */
    private static boolean checks(byte[] payload) {
        byte[] expected = SecurityUtils.appendCRC16(Arrays.copyOf(payload, payload.length - 2));
        return Arrays.equals(expected, payload) && Arrays.equals(Arrays.copyOf(payload, 4), KEY_ID);
    }

    private static final String[] PUMPS = {"Well pump 1", "Well pump 2"};

    /** Firmware 5.10, hardware 4, signal 71 %, network 262/03, cell 46227, all connected, two pumps. */
    private static byte[] status() {
        ByteBuffer s = ByteBuffer.allocate(19 + 30 * PUMPS.length).order(ByteOrder.LITTLE_ENDIAN);
        s.put(new byte[]{5, 10, 4, 71});
        s.putShort((short) 262);
        s.putShort((short) 3);
        s.putInt(46227);
        s.put(new byte[]{1, 1, 1, 1, (byte) PUMPS.length});
        for (String pump : PUMPS) {
            byte[] name = new byte[30];
            putText(name, 0, pump);
            s.put(name);
        }
        return s.array();
    }

    /** The paired pumps with their successful and total connections: 150 of 152, 7 of 10. */
    private static byte[] devices() {
        int[][] connections = {{150, 152}, {7, 10}};
        ByteBuffer d = ByteBuffer.allocate(1 + 34 * PUMPS.length).order(ByteOrder.LITTLE_ENDIAN);
        d.put((byte) PUMPS.length);
        for (int i = 0; i < PUMPS.length; i++) {
            byte[] name = new byte[30];
            putText(name, 0, PUMPS[i]);
            d.put(name);
            d.putShort((short) connections[i][0]);
            d.putShort((short) connections[i][1]);
        }
        return d.array();
    }

    /** Seven cells; the serving cell's signal moves with every answer. */
    private byte[] cells() {
        int n;
        synchronized (this) {
            n = answers++;
        }
        ByteBuffer c = ByteBuffer.allocate(35).order(ByteOrder.LITTLE_ENDIAN);
        c.put((byte) (40 + (n * 7) % 50));
        c.putInt(46227);
        c.put((byte) 35);
        c.putInt(46228);
        c.put((byte) 12);
        c.putInt(51003);
        for (int i = 3; i < 7; i++) {
            c.put((byte) 0);                  // empty slots
            c.putInt(0);
        }
        return c.array();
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

    private static void putText(byte[] s, int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, s, offset, bytes.length);
    }

    private static String text(byte[] s, int offset, int length) {
        int end = offset;
        while (end < offset + length && s[end] != 0) {
            end++;
        }
        return new String(s, offset, end - offset, StandardCharsets.US_ASCII);
    }

    private static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
