/*
 * Checks that the pump and currency lookups load from their bundled tables: pump numbers, two
 * profiles and a device class, then currency names and units.
 */
package com.torvifen.pump.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {

    @Test
    public void pumpProfilesAndCurrenciesLoadFromTheirTables() {
        // The returned instance is dropped, so only the call's effect matters before the static
        // getters below.
        PumpDatabases.getInstance();
        assertTrue(PumpDatabases.getPumpNumbers().size() > 10);
        // the demo pumps' profiles
        assertNotNull(PumpDatabases.getProfile(529));
        assertNotNull(PumpDatabases.getProfile(5065));
        assertTrue(PumpDatabases.getDeviceClass().contains("3"));

        CurrencyDatabases currencies = CurrencyDatabases.getInstance();
        // Requiring more than 234 names ensures that index 234, read below, exists; the next line
        // requires the unit list to have the same length.
        assertTrue(currencies.getCurrencyName().size() > 234);
        assertEquals(currencies.getCurrencyName().size(), currencies.getCurrencyUnit().size());
        assertEquals("USD", currencies.getCurrencyUnit().get(234));
    }
}
