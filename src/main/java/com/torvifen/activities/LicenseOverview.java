/*
 * Shows the app name and the bundled license page from the app's assets. The page is loaded into a
 * WebView that is set to fit its width to the screen.
 */
package com.torvifen.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.pumpscanner.R;

/**
 * This class shows all used software licenses.
 */
public class LicenseOverview extends AppCompatActivity {
	private static final String TAG = "LicenseOverview";
	private static final String LICENSES_HTML_PATH = "file:///android_asset/licenses-v0.1.html";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_overview_layout);
		BaseUtils.logMintEventOnCreate(TAG);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.flavored_app_name);
		((TextView) findViewById(R.id.title_add_tv)).setText("3.21");
		((TextView) findViewById(R.id.subtitle_tv)).requestFocus();
		WebView webView = (WebView) findViewById(R.id.license_overview_wv);
		// Together with the wide viewport below, the page is laid out at its own viewport width
		// and then zoomed out so that all of it fits the screen width.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadUrl(LICENSES_HTML_PATH);
	}
}
