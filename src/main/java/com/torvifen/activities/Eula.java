/*
 * Shows the license agreement and gates entry to the app on its acceptance, which is stored in
 * shared preferences. onCreate builds the text from string resources and a raw resource. It hides
 * the footer with the checkbox and both buttons when acceptance is already stored. It also wires
 * the checkbox so exactly one button is enabled at a time. Accepting stores the flag and version,
 * then startIntent picks the next screen; choosing quit in the decline dialog, or pressing back
 * before acceptance, closes the task with finishAffinity.
 */
package com.torvifen.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pumpscanner.R;

public class Eula extends AppCompatActivity {
    private static final String TAG = "Eula";
    private SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula);
        BaseUtils.logMintEventOnCreate(TAG);

        // EULA content
        TextView eula_content_tv = findViewById(R.id.eula_content_tv);
        String eula = BaseUtils.getStringFromInputStream(getResources().openRawResource(R.raw.ps_eula_180528));
        // The header string's length places the bold span below, so it must be exactly the text
        // that comes before the bold part.
        String span = getString(R.string.eula_declined_title) + "\n\n" + getString(R.string.eula_for_lorentz_ps) + "\n\n";
        String bold = getString(R.string.eula_bold_text) + "\n\n";
        SpannableString eulaText = new SpannableString(span + bold + eula);
        // Only the middle part is bold: a 40-character header and a 20-character bold text give
        // bold characters 40 to 60, and the raw agreement after them stays plain.
        eulaText.setSpan(new StyleSpan(Typeface.BOLD), span.length(), span.length() + bold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        eula_content_tv.setText(eulaText);

        // CheckBox, Buttons
        final RelativeLayout eula_footer_rl = findViewById(R.id.eula_footer_rl);
        //show this only if it's the first app start
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
        // With acceptance already stored, the footer is hidden and the screen only shows the text.
        if (sharedPreferencesHelper.getBoolean(Global.SETTINGS_EULA_ACCEPTED, false)) {
            eula_footer_rl.setVisibility(View.GONE);
        }
        final Button acceptButton = findViewById(R.id.eula_accept_btn);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_EULA_ACCEPTED, true);
                sharedPreferencesHelper.putInt(Global.SETTINGS_EULA_VERSION, 1);
                startIntent();
            }
        });
        // Accept starts disabled and decline enabled, matching the unchecked checkbox; the
        // listener below swaps both on every toggle.
        BaseUtils.disableButton(this, acceptButton);
        final Button declineButton = findViewById(R.id.eula_decline_btn);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeclinedDialog();
            }
        });
        BaseUtils.enableButton(this, declineButton);
        CheckBox eula_cb = findViewById(R.id.eula_cb);
        eula_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    BaseUtils.enableButton(Eula.this, acceptButton);
                    BaseUtils.disableButton(Eula.this, declineButton);
                } else {
                    BaseUtils.enableButton(Eula.this, declineButton);
                    BaseUtils.disableButton(Eula.this, acceptButton);
                }
            }
        });
    }

    private void startIntent() {
        final Intent intent;
        // A missing introduction version reads as -1, so the first acceptance opens Introduction
        // once and records version 1; later acceptances go straight to NewEntryView.
        if (sharedPreferencesHelper.getInt(Global.SETTINGS_INTRODUCTION_VERSION, -1) < 1) {
            sharedPreferencesHelper.putInt(Global.SETTINGS_INTRODUCTION_VERSION, 1);
            intent = new Intent(this, Introduction.class);
        } else {
            intent = new Intent(this, NewEntryView.class);
        }
        // NO_HISTORY keeps the next screen off the back stack once the user leaves it, and finish
        // removes this screen so back can't return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void showDeclinedDialog() {
        DialogHelper.showDialog(this, getString(R.string.eula_declined_title), getString(R.string.eula_declined_info),
                getString(R.string.back), getString(R.string.quit), true, false, new DialogHelper.DialogListenerWithNegative() {
                    // The back button of the dialog only dismisses it, leaving the user on the
                    // agreement.
                    @Override
                    public void onClickPositive() {
                    }

                    @Override
                    public void onClickNegative() {
                        // Quit finishes this activity and every activity below it with the same
                        // affinity.
                        ActivityCompat.finishAffinity(Eula.this);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back navigates normally only after acceptance is stored; before that it closes the whole
        // task, so the app can't be reached by backing out.
        if (sharedPreferencesHelper.getBoolean(Global.SETTINGS_EULA_ACCEPTED, false)) {
            super.onBackPressed();
        } else {
            ActivityCompat.finishAffinity(Eula.this);
        }
    }
}
