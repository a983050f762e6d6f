/*
 * Walks NewEntryView's start-up checks on a Robolectric phone. Each test prepares the stored
 * preferences, and in one test the database, with Phone.newInstall or Phone.setUp, and opens the
 * menu with Phone.open. It then finds dialogs by their title and follows the activities started,
 * using Phone.next. The preferences are the shared state: NewEntryView reads dates, role and flags
 * from them when it opens and writes the trial status and dates back, which the tests then read.
 * Reopening NewEntryView after changing a preference is how one test covers several states in
 * turn.
 */
package com.torvifen.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pumpscanner.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's own jobs, from NewEntryView as a user takes them: the first start (EULA,
 * introduction, changelog, trial), the main menu for the user's role, and the trial states that
 * NewEntryView computes from the stored dates.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Rule
    public final TestRule phone = Phone.rule();

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000; the trial dates below are shifted by whole
     * days.
     */
    private static final long DAY = 86400000L;

    @Test
    public void firstStartTakesEulaAndIntroductionToTheMenu() throws Exception {
        SharedPreferencesHelper prefs = Phone.newInstall(false);
        NewEntryView menu = Phone.open(NewEntryView.class);
        // A new install opens the what's-new, data hint and trial dialogs together. The trial
        // dialog's message matches the reserve status stored next.
        assertNotNull(Phone.dialog(menu, R.string.about_what_new));
        assertNotNull(Phone.dialog(menu, R.string.data_hint_4));
        AlertDialog trial = Phone.dialog(menu, R.string.start_servercomm_text3);
        assertEquals(menu.getString(R.string.start_servercomm_text11), Phone.message(trial));
        // The -1 default makes the check fail if no status was written.
        assertEquals(Global.timeStatus.TIME_RESERVE.ordinal(), prefs.getInt(Global.SETTINGS_TIME_STATUS, -1));

        Eula eula = Phone.next(menu);
        View accept = eula.findViewById(R.id.eula_accept_btn);
        // Accept stays disabled until the check box is ticked.
        assertFalse(accept.isEnabled());
        eula.findViewById(R.id.eula_cb).performClick();
        accept.performClick();
        assertEquals(1, prefs.getInt(Global.SETTINGS_EULA_VERSION, -1));

        Introduction introduction = Phone.next(eula);
        ViewPager pages = introduction.findViewById(R.id.introduction_vp);
        // With five pages, four presses of Next, each checking Skip on the way, end on index 4,
        // the last page, where Next is gone.
        assertEquals(5, pages.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, introduction.findViewById(R.id.introduction_skip_btn).getVisibility());
            introduction.findViewById(R.id.introduction_next_btn).performClick();
        }
        assertEquals(4, pages.getCurrentItem());
        assertEquals(View.GONE, introduction.findViewById(R.id.introduction_next_btn).getVisibility());
        introduction.findViewById(R.id.introduction_get_started_btn).performClick();
        assertTrue(introduction.isFinishing());
        // Once the introduction finishes, the menu is in front again, and the menu has started
        // nothing further.
        assertEquals(menu, Phone.next(introduction));
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void eulaDeclinedClosesTheApp() throws Exception {
        SharedPreferencesHelper prefs = Phone.newInstall(false);
        Eula eula = Phone.next(Phone.open(NewEntryView.class));
        eula.findViewById(R.id.eula_decline_btn).performClick();
        AlertDialog declined = Phone.dialog(eula, R.string.eula_declined_title);
        // The positive button reads Back and only closes the dialog, leaving the EULA open. The
        // negative button below finishes it.
        assertEquals(eula.getString(R.string.back), declined.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        Phone.press(declined, DialogInterface.BUTTON_POSITIVE);
        assertFalse(eula.isFinishing());

        eula.findViewById(R.id.eula_decline_btn).performClick();
        Phone.press(Phone.dialog(eula, R.string.eula_declined_title), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(eula.isFinishing());
        // Declining stores no version and stores accepted as false; the true default shows that
        // the false was written.
        assertEquals(-1, prefs.getInt(Global.SETTINGS_EULA_VERSION, -1));
        assertFalse(prefs.getBoolean(Global.SETTINGS_EULA_ACCEPTED, true));
    }

    @Test
    public void menuShowsTheEntriesOfTheUsersRole() throws Exception {
        SharedPreferencesHelper prefs = Phone.setUp(false);
        // Location permission is granted before the menu opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs.putLong(Global.SETTINGS_DATE_LAST_USED, System.currentTimeMillis());
        prefs.putInt(Global.USER_ROLE, Global.userrole.CUSTOMERNORMAL.ordinal());
        NewEntryView menu = Phone.open(NewEntryView.class);
        assertEquals(menu.getString(R.string.xml_hint66), label(menu, R.id.new_entry_view_pumps_ll));
        assertEquals(menu.getString(R.string.xml_hint68), label(menu, R.id.new_entry_view_comm_ll));
        assertEquals(menu.getString(R.string.button_settings), label(menu, R.id.new_entry_view_settings_ll));
        // CUSTOMERNORMAL hides sites and troubleshooting, while PARTNERTECH below shows sites.
        assertEquals(View.GONE, menu.findViewById(R.id.new_entry_view_sites_ll).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.new_entry_view_troubleshooting_ll).getVisibility());

        prefs.putInt(Global.USER_ROLE, Global.userrole.PARTNERTECH.ordinal());
        menu = Phone.open(NewEntryView.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.new_entry_view_sites_ll).getVisibility());
        assertEquals(menu.getString(R.string.siteinfo_entry), label(menu, R.id.new_entry_view_sites_ll));

        menu.findViewById(R.id.new_entry_view_pumps_ll).performClick();
        assertEquals(Start.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.new_entry_view_settings_ll).performClick();
        // Settings is started for a result, while the pumps list and site overview are plain
        // starts, so each is read from the matching shadow call.
        Intent settings = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
        menu.findViewById(R.id.new_entry_view_sites_ll).performClick();
        assertEquals(SiteOverview.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trialStatesFollowTheStoredDates() throws Exception {
        SharedPreferencesHelper prefs = Phone.setUp(false);
        long now = System.currentTimeMillis();
        prefs.putLong(Global.SETTINGS_DATE_LAST_USED, now);

        // valid, checked 10 days ago: nothing to say
        prefs.putInt(Global.SETTINGS_TIME_STATUS, Global.timeStatus.TIME_VALID.ordinal());
        prefs.putLong(Global.SETTINGS_DATE_LAST_OK, now - 10 * DAY);
        NewEntryView menu = Phone.open(NewEntryView.class);
        // A null dialog means no trial dialog was shown.
        assertNull(Phone.dialog(menu, R.string.start_servercomm_text3));
        assertEquals(Global.timeStatus.TIME_VALID.ordinal(), prefs.getInt(Global.SETTINGS_TIME_STATUS, -1));

        // valid, but checked 62 days ago: the reserve starts, 60 days back
        prefs.putLong(Global.SETTINGS_DATE_LAST_OK, now - 62 * DAY);
        menu = Phone.open(NewEntryView.class);
        assertEquals(menu.getString(R.string.start_servercomm_text11), Phone.message(Phone.dialog(menu, R.string.start_servercomm_text3)));
        assertEquals(Global.timeStatus.TIME_RESERVE.ordinal(), prefs.getInt(Global.SETTINGS_TIME_STATUS, -1));
        long lastOk = prefs.getLong(Global.SETTINGS_DATE_LAST_OK, 0);
        // The date is compared with a day of slack because NewEntryView reads its own clock, later
        // than now.
        assertTrue(Math.abs(lastOk - (now - 60 * DAY)) < DAY);

        // reserve used up after 69 days: time over, and OK closes the app
        prefs.putLong(Global.SETTINGS_DATE_LAST_OK, now - 69 * DAY);
        menu = Phone.open(NewEntryView.class);
        AlertDialog over = Phone.dialog(menu, R.string.start_servercomm_text3);
        assertEquals(menu.getString(R.string.start_servercomm_text12), Phone.message(over));
        assertEquals(Global.timeStatus.TIME_OVER.ordinal(), prefs.getInt(Global.SETTINGS_TIME_STATUS, -1));
        // Negative on the time-over dialog finishes the menu.
        Phone.press(over, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void reprocessPromptRebuildsTheHourlyStatistics() throws Exception {
        SharedPreferencesHelper prefs = Phone.setUp(false);
        prefs.putLong(Global.SETTINGS_DATE_LAST_USED, System.currentTimeMillis());
        prefs.putInt(Global.SETTINGS_TIME_STATUS, Global.timeStatus.TIME_VALID.ordinal());
        prefs.putLong(Global.SETTINGS_DATE_LAST_OK, System.currentTimeMillis());
        // a PSK2 pump (profile 100) whose history was downloaded before: five rows running at
        // 1500 rpm in hour 10 (900 s each, 200 W, 2 m3/h), one standing at 5 rpm in hour 11
        String address = "00:11:22:33:44:55";
        Database db = Global.getDb(RuntimeEnvironment.getApplication());
        ContentValues pump = new ContentValues();
        pump.put("BTMacAddress", address);
        pump.put("pumpNo", 100);
        // The pump's row is written under its address with pump number 100 before its data tables
        // are created.
        db.editConnection(pump, address, false);
        db.createDataTables(address);
        // Rows 0 to 4 fall in hour 10 and row 5 in hour 11. Each row is 900 s at 100 V × 2 A.
        for (int i = 0; i < 6; i++) {
            ContentValues row = new ContentValues();
            row.put("year", 14);
            row.put("month", 5);
            row.put("day", 1);
            row.put("hour", i < 5 ? 10 : 11);
            row.put("systemOn", 1);
            row.put("pumpOn", 1);
            row.put("motorSpeed", i < 5 ? 1500 : 5);
            row.put("inputVoltage", 100.0);
            row.put("inputCurrent", 2.0);
            row.put("flowRate", 2.0);
            row.put("timeInterval", 900);
            Database.getDatabase().insert(Database.historicalTableName(address), null, row);
        }

        NewEntryView menu = Phone.open(NewEntryView.class);
        AlertDialog prompt = Phone.dialog(menu, R.string.data_hint_2);
        assertEquals(menu.getString(R.string.data_hint_1), Phone.message(prompt));
        // Negative declines the prompt. Opening the menu again shows the prompt once more, so
        // declining leaves the reprocess pending.
        Phone.press(prompt, DialogInterface.BUTTON_NEGATIVE);

        menu = Phone.open(NewEntryView.class);
        Phone.press(Phone.dialog(menu, R.string.data_hint_2), DialogInterface.BUTTON_POSITIVE);
        String done = menu.getString(R.string.data_hint_7);
        // Phone.until waits for the done toast before the tables are read.
        Phone.until(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // The flag is cleared after the rebuild, and the true default makes a missing key fail.
        assertFalse(prefs.getBoolean(Global.REPROCESSING_DATA, true));
        Cursor hours = Database.getDatabase().rawQuery("select hour, runTime, output, energy from "
                + Database.statisticalTableName(address) + " order by hour", null);
        // Two rows come back, one for each hour that has data.
        assertEquals(2, hours.getCount());
        // Hour 10: 5 × 900 s = 4500 s, cut to 3600. Output is 5 × 2 m3/h × 0.25 h = 2.5, and
        // energy is 5 × 200 W × 0.25 h = 250.
        hours.moveToFirst();
        // run time per hour is capped at 3600 s; output and energy add up
        assertEquals("10 3600.0 2.5 250.0", hours.getInt(0) + " " + hours.getDouble(1) + " " + hours.getDouble(2) + " " + hours.getDouble(3));
        hours.moveToNext();
        // The 5 rpm row adds no run time, output or energy, although pumpOn is 1.
        assertEquals("11 0.0 0.0 0.0", hours.getInt(0) + " " + hours.getDouble(1) + " " + hours.getDouble(2) + " " + hours.getDouble(3));
        hours.close();
    }

    /**
     * Reads the caption TextView inside one menu entry's layout.
     */
    private static String label(NewEntryView menu, int entry) {
        return ((TextView) menu.findViewById(entry).findViewById(R.id.new_entry_view_menu_item_label_tv)).getText().toString();
    }
}
