/*
 * Drives About through the app's own navigation: the launcher's settings row opens Settings, whose
 * About button opens About. The first test reads the version, validity date, role and user. It
 * then opens the changelog dialog, the introduction, which must return to the same About, and the
 * EULA, before closing About. The second test opens the privacy policy online. It then reopens it
 * with no network, where the licence link leads to the bundled licence overview page.
 */
package com.torvifen.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pumpscanner.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About, from the launcher through Settings: version, validity and role, the changelog, the
 * introduction (which comes back to About), the privacy policy with the licence overview, and
 * the EULA read-only.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Rule
    public final TestRule phone = Phone.rule();

    /**
     * online goes to Phone.setUp. The stored values fix what About shows: reserve time status, a
     * last licence check in month 0 (January, since GregorianCalendar counts months from 0), and
     * the PARTNERNORMAL role.
     */
    private About openAbout(boolean online) throws Exception {
        SharedPreferencesHelper prefs = Phone.setUp(online);
        prefs.putLong(Global.SETTINGS_DATE_LAST_USED, System.currentTimeMillis());
        prefs.putInt(Global.SETTINGS_TIME_STATUS, Global.timeStatus.TIME_RESERVE.ordinal());
        prefs.putLong(Global.SETTINGS_DATE_LAST_OK, new GregorianCalendar(2024, 0, 1).getTimeInMillis());
        prefs.putInt(Global.USER_ROLE, Global.userrole.PARTNERNORMAL.ordinal());
        prefs.putString(Global.SETTINGS_ACT_USER, "Jane Roe (Partner)");
        // Each screen is reached by tapping on the previous one; Phone.next builds the activity
        // that the given screen started.
        NewEntryView menu = Phone.open(NewEntryView.class);
        menu.findViewById(R.id.new_entry_view_settings_ll).performClick();
        Settings settings = Phone.next(menu);
        settings.findViewById(R.id.about_button).performClick();
        return Phone.next(settings);
    }

    @Test
    public void aboutShowsTheAppAndOpensItsPages() throws Exception {
        About about = openAbout(false);
        assertEquals("Pump Scanner 3.21", text(about, R.id.about_version_value));
        // valid for 61 days from the last licence check: 2024-01-01 + 61 days
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(2024, 2, 2).getTime()),
                text(about, R.id.about_versionvalid_value));
        // about_user_role3 is the label expected for the PARTNERNORMAL role stored in openAbout.
        assertEquals(about.getString(R.string.about_user_role3), text(about, R.id.about_role_value));
        assertEquals("Jane Roe (Partner)", text(about, R.id.about_ID_value));

        button(about, R.id.about_change_log_ll).performClick();
        AlertDialog changes = Phone.dialog(about, R.string.about_what_new);
        // The dialog message must equal the whole raw changelog resource, read with the same
        // helper the app uses.
        assertEquals(BaseUtils.getStringFromInputStream(about.getResources().openRawResource(R.raw.changelog)), Phone.message(changes));
        // Dismissed so it does not stay showing over About during the following taps.
        changes.dismiss();

        button(about, R.id.about_introduction_ll).performClick();
        Introduction introduction = Phone.next(about);
        // Next and then skip end the introduction.
        introduction.findViewById(R.id.introduction_next_btn).performClick();
        introduction.findViewById(R.id.introduction_skip_btn).performClick();
        // assertEquals on activities compares identity here, so the introduction must return to
        // the existing About rather than open a new one.
        assertEquals(about, Phone.next(introduction));

        button(about, R.id.about_eula_ll).performClick();
        Eula eula = Phone.next(about);
        // Opened from About, the EULA hides its footer, which is what leaves it read-only.
        assertEquals(View.GONE, eula.findViewById(R.id.eula_footer_rl).getVisibility());
        assertTrue(text(eula, R.id.eula_content_tv).contains(eula.getString(R.string.eula_bold_text)));
        // Back finishes the EULA, and Phone.back hands back the screen below it.
        eula.onBackPressed();
        about = Phone.back(eula);

        about.findViewById(R.id.back_button).performClick();
        // The back button finishes About; isFinishing is true once finish has been called.
        assertTrue(about.isFinishing());
    }

    @Test
    public void privacyPolicyLeadsToTheLicenceOverview() throws Exception {
        About about = openAbout(true);
        button(about, R.id.about_privacy_policy_ll).performClick();
        PrivacyPolicy privacy = Phone.next(about);
        assertEquals(privacy.getString(R.string.about_privacy_policy_link),
                shadowOf((WebView) privacy.findViewById(R.id.privacy_policy_wv)).getLastLoadedUrl());
        assertEquals(View.GONE, privacy.findViewById(R.id.license_tv).getVisibility());

        // offline the page cannot load: the app says so and offers the licences at once
        privacy.finish();
        about = Phone.back(privacy);
        // Clearing the active network info makes ConnectivityManager report no network when the
        // page is opened again.
        shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        button(about, R.id.about_privacy_policy_ll).performClick();
        privacy = Phone.next(about);
        // Offline, PrivacyPolicy shows a settings_hint1 dialog with settings_hint2 as its message,
        // and the licence link becomes usable.
        assertEquals(privacy.getString(R.string.settings_hint2), Phone.message(Phone.dialog(privacy, R.string.settings_hint1)));
        privacy.findViewById(R.id.license_tv).performClick();
        LicenseOverview licences = Phone.next(privacy);
        String page = shadowOf((WebView) licences.findViewById(R.id.license_overview_wv)).getLastLoadedUrl();
        assertEquals("file:///android_asset/licenses-v0.1.html", page);
        // Cutting the scheme prefix off the URL gives the asset path; opening it proves the page
        // is packaged and contains the expected heading.
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open(page.substring("file:///android_asset/".length()))) {
            assertTrue(BaseUtils.getStringFromInputStream(asset).contains("Open source licences"));
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Each About row is an included layout with its own label button, so the same button id is
     * searched inside the given row.
     */
    private static View button(About about, int row) {
        return about.findViewById(row).findViewById(R.id.about_menu_item_label_btn);
    }
}
