/*
 * Drives the pump list and each pump's Dashboard through the PumpScreens helpers. A test seeds
 * demo pumps under a user role and, if needed, stored pumps, then opens the list with pumpList and
 * picks a pump by its shown name. Each tile is clicked with tile, which is given the screen class
 * expected. One list controller serves all of a test's pumps, so each dashboard goes back with
 * backToList before the next pump is picked. A role written to the preferences between two
 * dashboards shows on the second one.
 */
package com.torvifen.activities;

import android.app.Activity;
import android.view.View;

import com.torvifen.base.utils.Global;
import com.torvifen.pumpscanner.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.torvifen.activities.PumpScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The dashboard of a demo pump and of a stored pump that is not in reach: each tile opens the
 * screen for the pump's device class and firmware, the user role decides which tiles are shown,
 * and a stored pump's screens show its stored settings without offering Save.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public final TestRule phone = Phone.rule();

    /**
     * Order matters: opens pairs TILES[i] with its i-th screen class, so callers list the actual,
     * system, control and features screens in this order.
     */
    private static final int[] TILES = {R.id.dashboard_actual_layout, R.id.dashboard_system_layout,
            R.id.dashboard_control_layout, R.id.dashboard_features_layout};

    @Test
    public void tilesOpenTheScreensOfThePumpsClass() {
        demoPumps(Global.userrole.LORENTZTECH);
        storedPump("00:11:22:33:44:02", "Field pump", 2, 1, "2.27");
        storedPump("00:11:22:33:44:03", "Old DM pump", 3, 529, "4.20");
        storedPump("00:11:22:33:44:04", "Old PS2 pump", 4, 5065, "1.30");
        ActivityController<Start> list = pumpList();

        opens(list, PS2_DEMO, ActualPS2.class, PumpInstallationSettingsPS2.class, PumpOperationsPS2.class, NewPumpFeaturesPS2.class);
        opens(list, PSK2_DEMO, ActualPSK2A.class, PumpInstallationSettingsPSK2A.class, PumpOperationsPSK2A.class, NewPumpFeaturesPSK2A.class);
        opens(list, "Field pump", Actual.class, PumpInstallationSettingsPS1.class, PumpOperations.class, PumpFeatures.class);
        // A null skips that tile, so for these two stored pumps only the features screen is
        // opened; nothing here checks the skipped tiles.
        opens(list, "Old DM pump", null, null, null, PumpFeaturesPSK2A.class);
        opens(list, "Old PS2 pump", null, null, null, PumpFeaturesPS2.class);
    }

    @SafeVarargs
    private static void opens(ActivityController<Start> list, String pump, Class<? extends Activity>... screens) {
        Dashboard dashboard = dashboard(list, pump);
        assertEquals(pump, text(dashboard, R.id.title_tv));
        for (int i = 0; i < TILES.length; i++) {
            if (screens[i] != null) {
                tile(dashboard, TILES[i], screens[i]).finish();
            }
        }
        // Returns to the shared list so the next call can pick another pump.
        backToList(list, dashboard);
    }

    @Test
    public void userRoleDecidesTheTiles() {
        demoPumps(Global.userrole.CUSTOMERNORMAL);
        ActivityController<Start> list = pumpList();
        Dashboard dashboard = dashboard(list, PS2_DEMO);
        // For the lowest role only the data tile stays shown.
        assertTrue(dashboard.findViewById(R.id.dashboard_data_layout).isShown());
        assertFalse(dashboard.findViewById(R.id.dashboard_system_layout).isShown());
        assertFalse(dashboard.findViewById(R.id.dashboard_control_layout).isShown());
        assertFalse(dashboard.findViewById(R.id.dashboard_features_layout).isShown());
        backToList(list, dashboard);

        // The role is raised in the stored preferences without reopening the list; the next
        // dashboard then shows control and features, while system stays hidden.
        prefs().putInt(Global.USER_ROLE, Global.userrole.CUSTOMERTECH.ordinal());
        dashboard = dashboard(list, PS2_DEMO);
        assertFalse(dashboard.findViewById(R.id.dashboard_system_layout).isShown());
        assertTrue(dashboard.findViewById(R.id.dashboard_control_layout).isShown());
        assertTrue(dashboard.findViewById(R.id.dashboard_features_layout).isShown());
    }

    @Test
    public void storedPumpOutOfReachShowsItsStoredSettingsWithoutSave() {
        demoPumps(Global.userrole.PARTNERNORMAL);
        storedPump("00:11:22:33:44:02", "Field pump", 2, 1, "2.27");
        Dashboard dashboard = dashboard(pumpList(), "Field pump");
        // An out-of-reach pump offers Connect.
        assertEquals(dashboard.getString(R.string.button_connect), text(dashboard, R.id.connect_button));

        Activity system = tile(dashboard, R.id.dashboard_system_layout, PumpInstallationSettingsPS1.class);
        assertEquals("Field pump", text(system, R.id.name_value));
        assertEquals("45", text(system, R.id.cable_length_value));
        // Save stays disabled on both settings screens.
        assertFalse(system.findViewById(R.id.save_button).isEnabled());
        View operationsSave = tile(dashboard, R.id.dashboard_control_layout, PumpOperations.class).findViewById(R.id.save_button);
        assertFalse(operationsSave.isEnabled());
    }
}
