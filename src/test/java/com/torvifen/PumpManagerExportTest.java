package com.torvifen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.torvifen.activities.StoredData;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pump.messages.PumpData;
import com.torvifen.pumpscanner.R;
import com.torvifen.stubs.ServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pump-manager export from StoredData, for a pump whose history of this year is stored: with
 * the export's own condition met (no network on), its settings and data sets arrive at the pump
 * manager stand-in, which answers success, and the rows are marked exported.
 */
@RunWith(RobolectricTestRunner.class)
public class PumpManagerExportTest {

    private static final String MAC = "00:80:25:00:00:01";

    @Test
    public void storedDataArrivesAtThePumpManager() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        int asked = server.received(ServerStandIn.PUMP_MANAGER_HOST).size();
        Application app = RuntimeEnvironment.getApplication();
        Database db = Global.getDb(app);
        Calendar now = Calendar.getInstance();
        ArrayList<PumpData> rows = new ArrayList<>();
        for (int minute = 0; minute <= 20; minute += 10) {
            PumpData row = new PumpData();
            row.year = now.get(Calendar.YEAR) - 2000;
            row.month = now.get(Calendar.MONTH) + 1;
            row.day = now.get(Calendar.DAY_OF_MONTH);
            row.minute = minute;
            row.pumpOn = 1;
            row.timeInterval = 600;
            row.inputVoltage = 300.0;
            row.inputCurrent = 2.0;
            row.flowRate = 1.5;
            rows.add(row);
        }
        db.createDataTables(MAC);
        db.insertHistoricalData(MAC, rows, "");

        Bundle extras = new Bundle();
        extras.putString(Global.V2_BT_MAC_ADDRESS, MAC);
        extras.putInt(Global.V2_PUMP_ID, 12345678);
        extras.putInt(Global.V2_PUMP_NO, 5065);
        extras.putString(Global.V2_PUMP_NAME, "Well pump");
        new DeviceSettings(extras);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        StoredData activity = Robolectric.buildActivity(StoredData.class,
                new Intent(app, StoredData.class).putExtras(extras)).setup().get();
        activity.findViewById(R.id.export_pm_button).performClick();

        String done = activity.getString(R.string.stored_data_export_pm_done, 3, 0);
        Await.onMain(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        List<ServerStandIn.Received> sent = server.received(ServerStandIn.PUMP_MANAGER_HOST);
        assertEquals(asked + 3, sent.size());
        assertEquals("HEAD /interface/", sent.get(asked).method + " " + sent.get(asked).path);
        assertEquals("PUT /interface/pump/12345678/settings", sent.get(asked + 1).method + " " + sent.get(asked + 1).path);
        assertEquals("Well pump", new JSONObject(sent.get(asked + 1).bodyText()).getString("pumpName"));
        assertEquals("POST /interface/pump/12345678/data", sent.get(asked + 2).method + " " + sent.get(asked + 2).path);
        assertEquals(3, new JSONObject(sent.get(asked + 2).bodyText()).length());
        assertEquals(0, DatabaseUtils.queryNumEntries(Database.getDatabase(), Database.historicalTableName(MAC), "exportedFlag = 0"));
    }
}
