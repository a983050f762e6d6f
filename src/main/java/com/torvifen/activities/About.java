/*
 * Builds an about screen that shows the app name with a fixed version number, a validity date
 * derived from a stored timestamp, the stored user ID and a role label, then wires four menu rows
 * and a back button. Each menu row reuses the same item layout, so its label and button are looked
 * up inside that row's own LinearLayout. All five buttons share one click listener that dispatches
 * on the string tag each button gets in onCreate. The change log opens a dialog with text read
 * from a raw resource, three rows start other activities, and both the back button and the system
 * back key finish the screen.
 */
package com.torvifen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pumpscanner.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class About extends AppCompatActivity {
    private static final String TAG = "About";

    private SharedPreferencesHelper sharedPreferencesHelper;
    private Button changeLogButton;
    private Button introductionButton;
    private Button privacyPolicyButton;
    private Button eulaButton;
    private Button backButton;

    /**
     * The listener switches on these values, so each button's tag must equal one of them.
     * Switching on a null tag throws, so every button needs its tag before it can be clicked.
     */
    private static final String CHANGE_LOG_BUTTON_TAG = "CHANGE_LOG_BUTTON_TAG";
    private static final String INTRODUCTION_BUTTON_TAG = "INTRODUCTION_BUTTON_TAG";
    private static final String PRIVACY_POLICY_BUTTON_TAG = "PRIVACY_POLICY_BUTTON_TAG";
    private static final String EULA_BUTTON_TAG = "EULA_BUTTON_TAG";
    private static final String BACK_BUTTON_TAG = "BACK_BUTTON_TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.about);
        // The application context is passed, so the helper does not hold a reference to this
        // activity.
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        TextView versionvalue = (TextView) findViewById(R.id.about_version_value);
        TextView versionvalidvalue = (TextView) findViewById(R.id.about_versionvalid_value);
        TextView idvalue = (TextView) findViewById(R.id.about_ID_value);
        TextView rolevalue = (TextView) findViewById(R.id.about_role_value);

        versionvalue.setText(getString(R.string.flavored_app_name) + " 3.21");

        Calendar calendar1 = new GregorianCalendar();
        // The stored millisecond value gets one day (86,400,000 ms, which fits in int arithmetic)
        // plus 60 days (5,184,000,000 ms, which needs the L suffixes to avoid int overflow). The
        // shown date is therefore 61 days after the stored timestamp. With nothing stored, the
        // default 0 gives 61 days after the epoch.
        long date = sharedPreferencesHelper.getLong(Global.SETTINGS_DATE_LAST_OK, 0) + 24 * 3600 * 1000 + 60L * 24L * 3600L * 1000L;
        calendar1.setTimeInMillis(date);
        // The date is formatted in the device's default locale using the medium date style.
        versionvalidvalue.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar1.getTime()));

        // Shows an empty field when no user value is stored.
        idvalue.setText(sharedPreferencesHelper.getString(Global.SETTINGS_ACT_USER, ""));

        LinearLayout layout;
        TextView label;

        // Every row shares the same child ids, so searching within the row, not the whole
        // activity, is what picks out this row's label and button.
        layout = (LinearLayout) findViewById(R.id.about_change_log_ll);
        label = (TextView) layout.findViewById(R.id.about_menu_item_label_tv);
        label.setText(R.string.about_change_log_title);
        changeLogButton = (Button) layout.findViewById(R.id.about_menu_item_label_btn);
        changeLogButton.setText(R.string.about_what_new);
        changeLogButton.setOnClickListener(onClickListener);
        changeLogButton.setTag(CHANGE_LOG_BUTTON_TAG);
        BaseUtils.enableButton(About.this, changeLogButton);

        layout = (LinearLayout) findViewById(R.id.about_introduction_ll);
        label = (TextView) layout.findViewById(R.id.about_menu_item_label_tv);
        label.setText(R.string.about_introduction);
        introductionButton = (Button) layout.findViewById(R.id.about_menu_item_label_btn);
        introductionButton.setText(R.string.about_introduction);
        introductionButton.setOnClickListener(onClickListener);
        introductionButton.setTag(INTRODUCTION_BUTTON_TAG);
        BaseUtils.enableButton(About.this, introductionButton);

        layout = (LinearLayout) findViewById(R.id.about_privacy_policy_ll);
        label = (TextView) layout.findViewById(R.id.about_menu_item_label_tv);
        label.setText(R.string.about_privacy_policy);
        privacyPolicyButton = (Button) layout.findViewById(R.id.about_menu_item_label_btn);
        privacyPolicyButton.setText(R.string.information);
        privacyPolicyButton.setOnClickListener(onClickListener);
        privacyPolicyButton.setTag(PRIVACY_POLICY_BUTTON_TAG);
        BaseUtils.enableButton(About.this, privacyPolicyButton);

        layout = (LinearLayout) findViewById(R.id.about_eula_ll);
        label = (TextView) layout.findViewById(R.id.about_menu_item_label_tv);
        label.setText(R.string.about_eula);
        eulaButton = (Button) layout.findViewById(R.id.about_menu_item_label_btn);
        eulaButton.setText(R.string.information);
        eulaButton.setOnClickListener(onClickListener);
        eulaButton.setTag(EULA_BUTTON_TAG);
        BaseUtils.enableButton(About.this, eulaButton);

        // Stored roles 1 to 6 map to their own label strings. A missing value (default 0) or any
        // other number shows "-".
        switch (sharedPreferencesHelper.getInt(Global.USER_ROLE, 0)) {
            case 1:
                rolevalue.setText(R.string.about_user_role1);
                break;
            case 2:
                rolevalue.setText(R.string.about_user_role2);
                break;
            case 3:
                rolevalue.setText(R.string.about_user_role3);
                break;
            case 4:
                rolevalue.setText(R.string.about_user_role4);
                break;
            case 5:
                rolevalue.setText(R.string.about_user_role5);
                break;
            case 6:
                rolevalue.setText(R.string.about_user_role6);
                break;
            default:
                rolevalue.setText("-");
                break;

        }

        // making the string clickable
        TextView ecwlinkview;
        ecwlinkview = (TextView) findViewById(R.id.noteview);
        ecwlinkview.setText(getString(R.string.about_link2));

        // Linkify.ALL scans the text for web URLs, email addresses, phone numbers and map
        // addresses and turns the matches into clickable spans.
        Linkify.addLinks(ecwlinkview, Linkify.ALL);

        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(onClickListener);
        backButton.setTag(BACK_BUTTON_TAG);
        BaseUtils.enableButton(About.this, backButton);
    }

    /**
     * One listener serves all five buttons. A tag that matches no case makes the click do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {

            switch ((String) view.getTag()) {

                case CHANGE_LOG_BUTTON_TAG:

                    String changeLogTitle = getString(R.string.about_what_new);
                    // The whole raw change log is read into a string again on every click, on the
                    // UI thread.
                    String changeLogText = BaseUtils.getStringFromInputStream(getResources().openRawResource(R.raw.changelog));
                    DialogHelper.showDialog(About.this, changeLogTitle, changeLogText, false, true, null);

                    break;
                case INTRODUCTION_BUTTON_TAG:

                    startIntent(Introduction.class);

                    break;
                case PRIVACY_POLICY_BUTTON_TAG:

                    startIntent(PrivacyPolicy.class);

                    break;
                case EULA_BUTTON_TAG:

                    startIntent(Eula.class);

                    break;
                case BACK_BUTTON_TAG:

                    finish();

                    break;
            }

        }
    };

    /**
     * Starts the given activity with an explicit intent. This screen stays on the back stack
     * beneath it.
     */
    private void startIntent(Class<?> cls) {
        Intent intent = new Intent(About.this, cls);
        startActivity(intent);
    }

    /**
     * Gives the system back key the same effect as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
