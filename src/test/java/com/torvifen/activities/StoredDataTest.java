package com.torvifen.activities;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.data.chart.DemoPump;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.PumpData;
import com.torvifen.pumpscanner.R;
import com.torvifen.stubs.ServerStandIn;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stored data screen as a user reaches it: pump list -> Dashboard -> Data tile. A demo pump
 * shows its demo history; a pump with downloaded history shows it by year, month, day and hour;
 * the two exports write the encrypted CSV zip and send the data to the pump manager stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {

    private static final String MAC = "00:12:6F:00:00:07";
    private static final String PUMP_NAME = "Well 7";
    private static final int PUMP_ID = 47110815;

    private Application app;
    private Database db;
    private Calendar today;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = Global.getDb(app);
        today = Calendar.getInstance();
        // a user who has tried the demo pumps before: a tap on one opens it
        SharedPreferencesHelper.getInstance(app).putBoolean(Global.SETTINGS_DEMO_PUMPS_FIRST_USAGE, false);
    }

    @Test
    public void demoPumpDataTileShowsDemoHistory() {
        db.createDemoPumps();
        StoredData storedData = openStoredData("PS2 Demo");

        DemoPump demoPump = new DemoPump(3);
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), text(storedData, R.id.stored_data_period_tv));
        assertArrayEquals(demoPump.getYearRunningTime(), yValues(storedData, R.id.stored_data_running_chart), 0.001);
        assertArrayEquals(demoPump.getYearOutput(), yValues(storedData, R.id.stored_data_output_chart), 0.001);
        assertEquals(View.GONE, storedData.findViewById(R.id.stored_data_hint_tv).getVisibility());
    }

    @Test
    public void downloadedRowsShowByYearMonthDayAndHour() {
        storeDownloadedPump();
        StoredData storedData = openStoredData(PUMP_NAME);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);

        // year: hours 10 (full hour, 3 m3) and 11 (half an hour, 1.5 m3) fall in this month
        double[] running = yValues(storedData, R.id.stored_data_running_chart);
        double[] output = yValues(storedData, R.id.stored_data_output_chart);
        assertEquals(12, running.length);
        assertEquals(1.5, running[month], 0.001);
        assertEquals(4.5, output[month], 0.001);
        assertEquals(0.0, running[(month + 1) % 12], 0.001);
        assertEquals(View.GONE, storedData.findViewById(R.id.stored_data_hint_tv).getVisibility());

        // month: the day holds all of it
        choose(storedData, month);
        running = yValues(storedData, R.id.stored_data_running_chart);
        output = yValues(storedData, R.id.stored_data_output_chart);
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), running.length);
        assertEquals(1.5, running[day - 1], 0.001);
        assertEquals(4.5, output[day - 1], 0.001);

        // day: running minutes and output per hour
        choose(storedData, day - 1);
        running = yValues(storedData, R.id.stored_data_running_chart);
        output = yValues(storedData, R.id.stored_data_output_chart);
        assertEquals(24, running.length);
        assertEquals(60.0, running[10], 0.001);
        assertEquals(30.0, running[11], 0.001);
        assertEquals(3.0, output[10], 0.001);
        assertEquals(1.5, output[11], 0.001);

        // hour 10: the flow of each stored sample over the hour, and the samples as rows
        choose(storedData, 10);
        double[] flow = yValues(storedData, R.id.stored_data_running_chart);
        assertArrayEquals(new double[]{3.0, 3.0, 3.0, 3.0, 3.0, 3.0}, flow, 0.001);
        assertEquals(View.GONE, storedData.findViewById(R.id.stored_data_output_chart).getVisibility());
        String samples = text(storedData, R.id.stored_data_samples_tv);
        assertEquals(6, samples.trim().split("\n").length);
        assertTrue(samples, samples.startsWith("10:0:0 230.0 V 6.50 A 3.00 m³/h 2800 rpm\n10:10:0 "));

        // back goes up a level, to the day again
        storedData.findViewById(R.id.back_button).performClick();
        assertEquals(24, yValues(storedData, R.id.stored_data_running_chart).length);
    }

    @Test
    public void csvExportWritesTheEncryptedZip() throws Exception {
        storeDownloadedPump();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final StoredData storedData = openStoredData(PUMP_NAME);

        storedData.findViewById(R.id.export_csv_button).performClick();
        awaitToast();

        String name = PUMP_NAME + "_" + today.get(Calendar.YEAR);
        File folder = new File(Environment.getExternalStorageDirectory(), "LORENTZ PumpScanner");
        File zip = new File(folder, name + ".zip");
        assertEquals(storedData.getString(R.string.stored_data_export_csv_done, zip.getPath()), ShadowToast.getTextOfLatestToast());
        // the zip's first local header: signature, flags (bit 0: encrypted), method (99: AES), name
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(zip.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x04034b50, header.getInt(0));
        assertEquals(1, header.getShort(6) & 1);
        assertEquals(99, header.getShort(8));
        byte[] entryName = new byte[header.getShort(26)];
        header.position(30);
        header.get(entryName);
        // the zip library names the entry by the path it was given
        assertEquals(new File(folder, name + ".csv").getPath(), new String(entryName, StandardCharsets.UTF_8));
        String csv = new String(Files.readAllBytes(new File(folder, name + ".csv").toPath()), StandardCharsets.UTF_8);
        assertTrue(csv, csv.startsWith(PUMP_NAME + " (" + PUMP_ID + ")"));
        String date = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH);
        assertEquals(9, csv.split(date + "\t1[01]:").length - 1);
    }

    @Test
    public void pumpManagerExportSendsTheDataSets() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        int before = server.received(ServerStandIn.PUMP_MANAGER_HOST).size();
        storeDownloadedPump();
        StoredData storedData = openStoredData(PUMP_NAME);

        storedData.findViewById(R.id.export_pm_button).performClick();
        awaitToast();

        assertEquals(storedData.getString(R.string.stored_data_export_pm_done, 9, 0), ShadowToast.getTextOfLatestToast());
        List<ServerStandIn.Received> received = server.received(ServerStandIn.PUMP_MANAGER_HOST);
        received = received.subList(before, received.size());
        List<String> requests = new ArrayList<String>();
        for (ServerStandIn.Received request : received) {
            requests.add(request.method + " " + request.path);
        }
        assertTrue(requests.toString(), requests.contains("PUT /interface/pump/" + PUMP_ID + "/settings"));
        assertTrue(requests.toString(), requests.contains("POST /interface/pump/" + PUMP_ID + "/data"));
        String data = received.get(requests.indexOf("POST /interface/pump/" + PUMP_ID + "/data")).bodyText();
        String stamp = String.format("%02d%02d%02d", today.get(Calendar.YEAR) - 2000, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        assertTrue(data, data.contains("\"timestamp" + stamp + "100000\""));
        assertTrue(data, data.contains("\"timestamp" + stamp + "112000\""));

        // the sent data sets are marked: a second export sends nothing
        ShadowToast.reset();
        storedData.findViewById(R.id.export_pm_button).performClick();
        awaitToast();
        assertEquals(storedData.getString(R.string.stored_data_export_pm_done, 0, 0), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A pump whose history came over the link: its connection row, its tables and nine samples of
     * today, stored as the Bluetooth download stores them. Hour 10 runs a full hour in six
     * 10-minute samples, hour 11 half an hour in three; 3 m3/h throughout.
     */
    private void storeDownloadedPump() {
        // the database outlives a test here: start from a pump without history
        db.editConnection(new ContentValues(), MAC, true);
        ContentValues values = new ContentValues();
        values.put("BTMacAddress", MAC);
        values.put("pumpName", PUMP_NAME);
        values.put("pumpId", PUMP_ID);
        values.put("pumpNo", 5065);
        values.put("deviceClass", 4);
        values.put("DMSoftwareVersion", "1.52");
        values.put("pumpSoftwareVersion", "1.52");
        db.editConnection(values, MAC, false);
        db.createDataTables(MAC);

        ArrayList<PumpData> samples = new ArrayList<PumpData>();
        for (int i = 0; i < 9; i++) {
            PumpData sample = new PumpData();
            sample.year = today.get(Calendar.YEAR) - 2000;
            sample.month = today.get(Calendar.MONTH) + 1;
            sample.day = today.get(Calendar.DAY_OF_MONTH);
            sample.hour = 10 + i / 6;
            sample.minute = (i % 6) * 10;
            sample.second = 0;
            sample.systemOn = 1;
            sample.pumpOn = 1;
            sample.timeInterval = 600;
            sample.flowRate = 3.0;
            sample.inputVoltage = 230.0;
            sample.inputCurrent = 6.5;
            sample.motorSpeed = 2800.0;
            sample.motorCurrent = 5.0;
            sample.pcbTemperature = 40.0;
            sample.totalDynamicHead = 30.0;
            sample.cableLoss = 1.0;
            samples.add(sample);
        }
        db.insertHistoricalData(MAC, samples, "");
    }

    /**
     * Pump list -> tap the pump -> Dashboard -> Data tile; returns the screen that tile opens.
     */
    private StoredData openStoredData(String pumpName) {
        // Bluetooth on, as the pump list asks for
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        ListView pumpList = start.findViewById(R.id.pumpListView);
        int position = -1;
        for (int i = 0; i < pumpList.getAdapter().getCount(); i++) {
            if (((Map<?, ?>) pumpList.getAdapter().getItem(i)).containsValue(pumpName)) {
                position = i;
            }
        }
        assertTrue(pumpName + " not listed", position >= 0);
        pumpList.performItemClick(null, position, position);
        Intent dashboardIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), dashboardIntent.getComponent().getClassName());

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, dashboardIntent).setup().get();
        dashboard.findViewById(R.id.dashboard_data_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(StoredData.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Global.connectionCode.VIEW_DATA.ordinal(), started.requestCode);

        StoredData storedData = Robolectric.buildActivity(StoredData.class, started.intent).setup().get();
        assertEquals(pumpName, text(storedData, R.id.title_tv));
        return storedData;
    }

    /**
     * Picks an entry of the level below in the spinner and opens it.
     */
    private static void choose(StoredData storedData, int position) {
        Spinner spinner = storedData.findViewById(R.id.stored_data_select_spinner);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        storedData.findViewById(R.id.stored_data_open_button).performClick();
    }

    /**
     * The values drawn by the chart shown in the given place.
     */
    private static double[] yValues(StoredData storedData, int chartLayout) {
        ViewGroup layout = storedData.findViewById(chartLayout);
        assertEquals(1, layout.getChildCount());
        GraphicalView chart = (GraphicalView) layout.getChildAt(0);
        XYSeries series = chart.getDataset().getSeriesAt(0);
        double[] values = new double[series.getItemCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = series.getY(i);
        }
        return values;
    }

    private static String text(StoredData storedData, int id) {
        return ((TextView) storedData.findViewById(id)).getText().toString();
    }

    /**
     * The exports run off the main thread and end in a toast posted to it.
     */
    private static void awaitToast() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.getLatestToast() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no toast");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
