package com.torvifen.base.upstream;

import android.os.Build;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class PumpScannerHttpClient extends DefaultHttpClient {

	/**
	 * Sets a User-Agent that identifies the app, the platform version and the device
	 */
	public PumpScannerHttpClient() {
		String userAgent = "acme-pumpscanner/3.21 android/" + Build.VERSION.RELEASE;
		// The suffix distinguishes these requests from the HttpURLConnection ones sent by
		// PumpManager.
		userAgent += " (" + Build.FINGERPRINT + "; Apache-HttpClient)";
		getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
	}
}
