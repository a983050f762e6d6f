/*
 * Checks that createDataTables brings an existing history table up to date. The table for an
 * address is first made by hand with only the id and irradiation limitation columns;
 * createDataTables then runs, and an insert that sets the actual irradiation column must succeed.
 */
package com.torvifen.pump.db;

import android.content.ContentValues;

import com.torvifen.base.utils.Global;
import com.torvifen.pump.db.Database.HistoricalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class HistoryTableTest {

    /** A history table kept from before the irradiation column, holding the irradiation limitation one, gets it. */
    @Test
    public void anOlderHistoryTableGetsTheIrradiationColumn() {
        // Clears the Database that Global caches statically, so getDb does not return one left by
        // an earlier test.
        ReflectionHelpers.setStaticField(Global.class, "db", null);
        Database database = Global.getDb(RuntimeEnvironment.getApplication());
        String address = "00:11:22:33:44:99";
        Database.db.execSQL("CREATE TABLE " + Database.historicalTableName(address) + " (" + HistoricalData._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + HistoricalData.IRRADIATION_LIMITATION + " INTEGER)");
        database.createDataTables(address);
        ContentValues values = new ContentValues();
        values.put(HistoricalData.ACTUAL_IRRADIATION, 850.0);
        // SQLiteDatabase.insert returns -1 when the row cannot be written, for example when a
        // named column does not exist.
        assertNotEquals(-1, Database.db.insert(Database.historicalTableName(address), null, values));
        // Cleared again so this hand-altered database does not reach a later test.
        ReflectionHelpers.setStaticField(Global.class, "db", null);
    }
}
