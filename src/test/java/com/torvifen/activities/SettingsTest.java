/*
 * Opens Settings from the launcher's menu through openSettings and checks what each control does
 * to the rest of the app. The US units box changes the savings calculator's price unit, the demo
 * pumps box changes the pump list, and a language choice restarts the launcher in that language.
 * The licence and update buttons either refuse locally or send requests to ServerStandIn. Tests
 * that use the server start ServerStandIn before openSettings and count its requests first, so
 * only requests sent from Settings are checked.
 */
package com.torvifen.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pumpscanner.R;
import com.torvifen.stubs.ServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, opened from the launcher's menu: units, demo pumps, language, the licence id entry,
 * the app update check and the licence list.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final TestRule phone = Phone.rule();

    /**
     * Filled by openSettings, so each test must open Settings through it before reading
     * preferences.
     */
    private SharedPreferencesHelper prefs;

    /**
     * Returns the Settings screen started from the menu entry. In online runs the tap waits until
     * the launcher's refusal dialog exists, so that dialog cannot arrive later and mix with what
     * Settings shows.
     */
    private Settings openSettings(boolean online) throws Exception {
        prefs = Phone.setUp(online);
        NewEntryView menu = Phone.open(NewEntryView.class);
        if (online) {
            // the launcher's own licence check is refused first
            Phone.until(() -> Phone.dialog(menu, R.string.settings_hint18) != null);
        }
        menu.findViewById(R.id.new_entry_view_settings_ll).performClick();
        return Phone.next(menu);
    }

    @Test
    public void usUnitsChangeTheUnitsShown() throws Exception {
        Settings settings = openSettings(false);
        // The first click turns US units on, which gives /USG. The second click, after coming
        // back, turns them off again, which gives /liter.
        settings.findViewById(R.id.us_units_cb).performClick();
        settings.findViewById(R.id.show_savings_btn).performClick();
        SavingsCalculator calculator = Phone.next(settings);
        assertEquals("/USG", ((TextView) calculator.findViewById(R.id.price_unit)).getText().toString());
        calculator.findViewById(R.id.cancel_button).performClick();

        // Phone.back returns the screen below the calculator, here Settings, so the same box can
        // be clicked again.
        settings = Phone.back(calculator);
        settings.findViewById(R.id.us_units_cb).performClick();
        settings.findViewById(R.id.show_savings_btn).performClick();
        calculator = Phone.next(settings);
        assertEquals("/liter", ((TextView) calculator.findViewById(R.id.price_unit)).getText().toString());
    }

    @Test
    public void pumpListFollowsShowDemoPumps() throws Exception {
        Settings settings = openSettings(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // From the state Phone.setUp leaves, this click hides the demo pumps, so the list opened
        // next has 0 rows.
        settings.findViewById(R.id.show_demo_pumps_cb).performClick();
        NewEntryView menu = Phone.back(settings);
        menu.findViewById(R.id.new_entry_view_pumps_ll).performClick();
        Start pumps = Phone.next(menu);
        assertEquals(0, ((ListView) pumps.findViewById(R.id.pumpListView)).getAdapter().getCount());

        menu = Phone.back(pumps);
        menu.findViewById(R.id.new_entry_view_settings_ll).performClick();
        settings = Phone.next(menu);
        // The second click shows them again, and the list then has 2 rows.
        settings.findViewById(R.id.show_demo_pumps_cb).performClick();
        menu = Phone.back(settings);
        menu.findViewById(R.id.new_entry_view_pumps_ll).performClick();
        pumps = Phone.next(menu);
        assertEquals(2, ((ListView) pumps.findViewById(R.id.pumpListView)).getAdapter().getCount());
    }

    @Test
    public void languageChoiceRestartsTheApp() throws Exception {
        Settings settings = openSettings(false);
        // The launcher is fetched before the change, because the result below is delivered to this
        // instance.
        NewEntryView menu = (NewEntryView) Phone.screen(NewEntryView.class);
        ((Spinner) settings.findViewById(R.id.language_sp)).setSelection(1);
        Phone.idle();
        assertEquals(Global.Languages.SPANISH.ordinal(), prefs.getInt(Global.SETTINGS_USER_LANGUAGE, -1));
        assertTrue(settings.isFinishing());
        assertEquals(Settings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Settings' result, as Android hands it back to the launcher
        menu.onActivityResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // On that result the launcher finishes and starts again, and the new instance runs with
        // the es locale.
        assertTrue(menu.isFinishing());
        NewEntryView restarted = Phone.next(menu);
        assertEquals("es", restarted.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void licenceIdIsCheckedByItsCheckDigits() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        Settings settings = openSettings(true);
        // Requests already made by the launcher's own check are counted, so the later assertions
        // only see those sent from Settings.
        int asked = server.received(ServerStandIn.LICENCE_HOST).size();
        EditText id = settings.findViewById(R.id.submit_code_et);
        String refused = settings.getString(R.string.settings_hint21);
        // Each of the four ids, from empty to a ten-digit one, must be turned down with the
        // settings_hint21 toast.
        for (String mistake : new String[]{"", "12345", "1234567890", "0000000039"}) {
            // The reset makes the latest toast belong to this click. Without it, a toast left from
            // the try before would satisfy the assertion.
            ShadowToast.reset();
            id.setText(mistake);
            settings.findViewById(R.id.Submit_button).performClick();
            assertEquals(mistake, refused, ShadowToast.getTextOfLatestToast());
        }
        // None of the refused ids reached the server, because the request count is unchanged.
        assertEquals(asked, server.received(ServerStandIn.LICENCE_HOST).size());

        // check digits right: the server is asked, and refuses
        id.setText("0000000038");
        settings.findViewById(R.id.Submit_button).performClick();
        Phone.until(() -> Phone.dialog(settings, R.string.settings_hint18) != null);
        assertEquals(refused, Phone.message(Phone.dialog(settings, R.string.settings_hint18)));
        // The first request after the counted ones carries the entered id in its path.
        assertTrue(server.received(ServerStandIn.LICENCE_HOST).get(asked).path.startsWith("/psc/checkvalidity/0000000038/"));
        // The refused id is not kept: the stored licence id still reads 9999999999.
        assertEquals("9999999999", prefs.getString(Global.SETTINGS_LICENSE_ID, ""));
    }

    @Test
    public void updateCheckIsRefusedByTheServer() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        Settings settings = openSettings(true);
        int asked = server.received(ServerStandIn.LICENCE_HOST).size();
        settings.findViewById(R.id.update_pumpscanner_btn).performClick();
        Phone.until(() -> Phone.dialog(settings, R.string.settings_hint18) != null);
        // The dialog found by settings_hint18 carries settings_hint19 as its message.
        assertEquals(settings.getString(R.string.settings_hint19), Phone.message(Phone.dialog(settings, R.string.settings_hint18)));
        // The update check puts the stored licence id 9999999999 into its path, followed by 3.21.
        assertTrue(server.received(ServerStandIn.LICENCE_HOST).get(asked).path.startsWith("/psc/checkvalidity/9999999999/3.21/"));
    }

    @Test
    public void licenceListShowsTheStoredPumps() throws Exception {
        Settings settings = openSettings(false);
        // the demo code has no list to download
        settings.findViewById(R.id.update_license_list_btn).performClick();
        // The button only shows the settings_hint21 toast and starts no screen.
        assertEquals(settings.getString(R.string.settings_hint21), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Four device ids are written straight into the WhiteList table, which the list screen
        // then shows.
        for (int id : new int[]{21212121, 12120000, 13131313, 1012120001}) {
            ContentValues row = new ContentValues();
            row.put("deviceId", id);
            Database.getDatabase().insert(Database.WhiteList.TABLE_NAME, null, row);
        }
        settings.findViewById(R.id.show_pumps_btn).performClick();
        PumpLicenseList list = Phone.next(settings);
        // The list text is filled after the screen opens, so the test waits until it is non-empty.
        Phone.until(() -> !"".equals(((TextView) list.findViewById(R.id.current_pump_list)).getText().toString()));
        // ids out of the pump ranges are left out, the rest sorted
        assertEquals("13131313\n21212121\n1012120001", ((TextView) list.findViewById(R.id.current_pump_list)).getText().toString());
        // In current_pump_list above, 1012120001 comes after 21212121, so the order is numeric
        // rather than by text, and 12120000 is the id left out. With nothing downloaded,
        // new_pump_list shows a dash.
        assertEquals("-", ((TextView) list.findViewById(R.id.new_pump_list)).getText().toString());
    }
}
