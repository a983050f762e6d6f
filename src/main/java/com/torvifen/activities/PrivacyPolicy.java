/*
 * Shows the privacy policy in a web view when a connection is available. Otherwise it hides the
 * web view and shows a notice dialog. In both cases the license link ends up visible, and tapping
 * it opens the license overview screen.
 */
package com.torvifen.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.pumpscanner.R;

public class PrivacyPolicy extends AppCompatActivity {

    private final static String TAG = "PrivacyPolicy";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.torvifen.pumpscanner.R.layout.privacy_policy_layout);
        BaseUtils.logMintEventOnCreate(TAG);

        TextView title = findViewById(com.torvifen.pumpscanner.R.id.title_tv);
        title.setText(com.torvifen.pumpscanner.R.string.flavored_app_name);

        TextView titleInfo = (TextView) findViewById(R.id.title_add_tv);
        titleInfo.setText("3.21");

        final TextView licenseTextView = findViewById(R.id.license_tv);
        licenseTextView.setOnClickListener(onClickListener);
        // ORing the underline flag into the existing paint flags keeps the other flags and makes
        // the text look like a link.
        licenseTextView.setPaintFlags(licenseTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.privacy_policy_pb);
        WebView webView  = (WebView) findViewById(R.id.privacy_policy_wv);
        BaseUtils.setWebViewFlags(webView);

        if (BaseUtils.isInternetOn(this)) {
            progressBar.setVisibility(View.VISIBLE);
            webView.loadUrl(getString(R.string.about_privacy_policy_link));

            // The spinner is hidden and the license link is shown only once the page has finished
            // loading, so while the policy loads only the spinner is visible.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    licenseTextView.setVisibility(View.VISIBLE);
                }
            });

        } else {
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            licenseTextView.setVisibility(View.VISIBLE);
            ScrollView scrollView = findViewById(R.id.scroll_view);
            // With no web content to show, fillViewport stretches the scroll view's child to the
            // full height of the view.
            scrollView.setFillViewport(true);
            DialogHelper.showDialog(this, getString(R.string.settings_hint1), getString(R.string.settings_hint2), false, true, null);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(PrivacyPolicy.this, LicenseOverview.class);
            // SINGLE_TOP reuses a LicenseOverview that is already at the top of the task instead
            // of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PrivacyPolicy.this.startActivity(intent);
        }
    };
}
