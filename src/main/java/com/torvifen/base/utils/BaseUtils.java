/*
 * Collects static helpers used across the app: network and Play Store checks, language and locale
 * selection from stored settings, and styling for buttons, text and snack bars. It also covers
 * building and dismissing progress dialogs, WebView setup, Mint crash-reporting setup and logging,
 * and small numeric helpers. The class itself keeps no state; persistent values go through
 * SharedPreferencesHelper. The delayed variants post their work to a Handler bound to the calling
 * thread's Looper. Several UI helpers skip their work when the activity is null or finishing, so
 * they can be called late in a lifecycle without failing.
 */
package com.torvifen.base.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.torvifen.activities.NewEntryView;
import com.torvifen.pumpscanner.R;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * This class can be used to save basic utility functions that can't be assigned to a specific
 * functional block.
 */
public class BaseUtils {

    private static final String TAG = BaseUtils.class.getSimpleName();

    /**
     * Returns true when the active network is connected or still connecting, so a network that is
     * mid-connection counts as online. A missing ConnectivityManager or no active network gives
     * false.
     */
    public static boolean isInternetOn(Context context) {
        // get Connectivity Manager object to check connection
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        if (connectivityManager != null) {
            netInfo = connectivityManager.getActiveNetworkInfo();
        }

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            // Internet Connection is Present
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the stored language index to a Locale: 1 gives es and 2 gives fr, while 0, a missing
     * value or any other number falls back to en.
     */
    public static Locale getLocaleFromSharedPreferences(SharedPreferencesHelper sharedPreferencesHelper) {

        String language = "en";
        switch (sharedPreferencesHelper.getInt(Global.SETTINGS_USER_LANGUAGE, 0)) {
            case 1:
                language = "es";
                break;
            case 2:
                language = "fr";
                break;
        }
        return new Locale(language);

    }

    /**
     * Uses the same mapping as getLocaleFromSharedPreferences but returns the code string, so the
     * two switches must change together when a language is added.
     */
    public static String getLanguageFromSharedPreferences(SharedPreferencesHelper sharedPreferencesHelper) {
        String language = "en";
        switch (sharedPreferencesHelper.getInt(Global.SETTINGS_USER_LANGUAGE, 0)) {
            case 1:
                language = "es";
                break;
            case 2:
                language = "fr";
                break;
        }
        return language;
    }

    /**
     * Overwrites the locale in the context's resource configuration in place, so strings loaded
     * from these Resources afterwards use the new language.
     */
    public static Resources updateResources(Context context, Locale locale) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        return res;
    }

    /**
     * Reads line by line and appends a newline after every line, the last one included, so input
     * "a\nb" comes back as "a\nb\n". A null stream yields an empty string, an IOException yields
     * whatever was read before it, and a non-null stream is closed in every case.
     */
    public static String getStringFromInputStream(InputStream is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        if (is != null) {
            try {
                br = new BufferedReader(new InputStreamReader(is));
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } catch (IOException e) {
                Log.e(TAG, "Exception on getStringFromInputStream: ", e);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception on getStringFromInputStream: ", e);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Tints the existing background with the enabled colour and sets white text; a null context or
     * button skips the whole call without logging, unlike disableButton.
     */
    public static void enableButton(Context context, Button button) {
        if (context != null && button != null) {

            int enabledColor = ContextCompat.getColor(context, R.color.lorentz_blue);
            int textColor = ContextCompat.getColor(context, android.R.color.white);

            button.setBackground(tintDrawable(button.getBackground(), ColorStateList.valueOf(enabledColor)));
            button.setEnabled(true);
            button.setTextColor(textColor);
        }
    }

    public static void disableButton(Context context, Button button) {
        if (context != null && button != null) {

            int disabledColor = ContextCompat.getColor(context, R.color.button_disabled);
            int textColor = ContextCompat.getColor(context, android.R.color.black);

            button.setBackground(tintDrawable(button.getBackground(), ColorStateList.valueOf(disabledColor)));
            button.setEnabled(false);
            button.setTextColor(textColor);
        } else {
            Log.w(TAG, "disableButton: context or button is null");
        }
    }

    /**
     * DrawableCompat.wrap lets the tint list apply on older API levels; the returned wrapper, not
     * the input, is what must be set on the view, as enableButton and disableButton do.
     */
    @SuppressLint("RestrictedApi")
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * Uses the window token of the activity's content view, so the keyboard is hidden whichever
     * view inside it currently has focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && !activity.isFinishing()) {

            final View view = activity.findViewById(android.R.id.content);
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Looks up the store's package by name; NameNotFoundException means it is absent and gives
     * false, which AppUpdate uses to offer only the server download.
     */
    public static boolean isPlayStoreInstalled(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "isPlayStoreInstalled: false: ", e);
        }
        return false;
    }

    /**
     * Nothing checks for a handler first, so if no app can open the market scheme, startActivity
     * throws ActivityNotFoundException to the caller.
     */
    public static void startGooglePlayStoreIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.torvifen.pumpscanner"));
        activity.startActivity(intent);
    }

    public static void logAndroidVersionFromPhone() {
        String release = android.os.Build.VERSION.RELEASE;
        int sdkVersion = android.os.Build.VERSION.SDK_INT;

        Log.i(TAG, "Android version from phone: \n Android SDK: " + sdkVersion + " (" + release + ")");
    }

    /**
     * Returns true for API level 18 or higher, e.g. a device on API 17 gets false.
     */
    public static boolean hasThePhoneMinSdk() {
        int sdkVersionFromPhone = android.os.Build.VERSION.SDK_INT;
        Log.i(TAG, "hasThePhoneMinSdk: sdkVersionFromPhone" + " >> " + sdkVersionFromPhone);

        int minSdk = Build.VERSION_CODES.JELLY_BEAN_MR2;   // API level 18
        Log.i(TAG, "hasThePhoneMinSdk: minSdk" + " >> " + minSdk);

        return sdkVersionFromPhone >= minSdk;
    }



    public static void logStackTrace() {
        Log.i(TAG, "****************************************logStackTrace********************************************");
        for (StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
            Log.i(TAG, "stackTraceElement: " + stackTraceElement);
        }
        Log.i(TAG, "*************************************************************************************************");
    }

    /**
     * Hides the keyboard first, then recolours the snack bar background and its text view, which
     * is found through the support library's snackbar_text id.
     */
    private static void showSnackBar(Activity activity, View view, String snackBarMessage, int snackbarColor, int textColor, int snackBarDuration) {
        if (activity != null && !activity.isFinishing()) {

            hideKeyboard(activity);

            Snackbar snackbar = Snackbar.make(view, snackBarMessage, snackBarDuration);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(activity, snackbarColor));

            TextView tv = sbView.findViewById(R.id.snackbar_text);
            tv.setTextColor(ContextCompat.getColor(activity, textColor));

            snackbar.show();
        }
    }

    /**
     * Shows themed snack bar with duration 'Snackbar.LENGTH_LONG'.
     */
    public static void showThemedSnackBar(final Activity activity, String snackBarMessage) {
        if (activity != null) {
            showSnackBar(activity, activity.findViewById(android.R.id.content), snackBarMessage, R.color.encode_view, R.color.lorentz_blue, Snackbar.LENGTH_LONG);
        }
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called from a thread that
     * has one; the activity is checked only when the delayed run starts.
     */
    public static void showThemedSnackBarWithDelay(final Activity activity, final String snackBarMessage, long delayMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showThemedSnackBar(activity, snackBarMessage);
            }
        }, delayMillis);
    }

    public static void showToast(Activity activity, String message, int duration) {
        if (activity != null && !activity.isFinishing()) {
            android.widget.Toast.makeText(activity, message, duration).show();
        }
    }

    /**
     * Builds an indeterminate progress dialog without progress bar.
     */
    public static ProgressDialog buildSpinnerProgressDialog(Activity activity, String message, boolean cancellable) {
        ProgressDialog pd = new ProgressDialog(activity);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(message);
        pd.setCancelable(cancellable);
        return pd;
    }

    /**
     * Works like buildSpinnerProgressDialog but uses a horizontal bar and a separate flag for
     * dismissing on a touch outside; the caller sets progress and shows it.
     */
    public static ProgressDialog buildHorizontalProgressDialog(Activity activity, String message, boolean cancellable, boolean cancellableOutside) {
        ProgressDialog pd = new ProgressDialog(activity);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(message);
        pd.setCancelable(cancellable);
        pd.setCanceledOnTouchOutside(cancellableOutside);
        return pd;
    }

    /**
     * Dismisses the dialog only while it is showing and its activity is alive; any exception from
     * the dismiss is logged and swallowed.
     */
    public static void dismissProgressDialog(Activity activity, ProgressDialog progressDialog) {
        try {
            if (activity != null && !activity.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.w(TAG, "dismissProgressDialog: error on trying to dismiss dialog", e);
        }
    }

    public static void showProgressDialog(Activity activity, ProgressDialog progressDialog) {
        if (activity != null && !activity.isFinishing()) {
            if (progressDialog != null) progressDialog.show();
        }
    }

    /**
     * Turns on JavaScript, DOM storage, wide viewport with overview mode, and file and content
     * access, including access from file URLs, for pages loaded into this WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebViewFlags(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
    }

    public static void setTextViewAlpha(TextView textView, int alpha) {
        if (textView != null && textView.getTextColors() != null) {
            ColorStateList csl = textView.getTextColors().withAlpha(alpha);
            textView.setTextColor(csl);
        }
    }

    /**
     * Scales with integer arithmetic and multiplies before dividing, so the result truncates: 50
     * with fromMax 255 and toMax 100 gives 5000 / 255 = 19. A fromMax of zero throws
     * ArithmeticException.
     */
    public static int mapValueFromOneRangeToAnotherRange(int value, int fromMax, int toMax) {
        return value * toMax / fromMax;
    }

    /**
     * The stored role defaults to 5 when absent and is compared with the ordinals of two userrole
     * constants, so reordering that enum changes the result.
     */
    public static boolean isPossibleSuperUser(SharedPreferencesHelper sharedPreferencesHelper) {
        if (sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.LORENTZTECH.ordinal() ||
                sharedPreferencesHelper.getInt(Global.USER_ROLE, 5) == Global.userrole.LORENTZNORMAL.ordinal()) {
            return true;
        }
        return false;
    }

    /**
     * Stores the telephony device id when READ_PHONE_STATE is granted, falling back to the
     * Bluetooth adapter address when that id is empty. It returns true whenever a TelephonyManager
     * was found, even if the value stored is still empty or null.
     */
    @SuppressLint("HardwareIds")
    public static boolean savedImeiToSharedPreferences(Activity activity, SharedPreferencesHelper sharedPreferencesHelper) {

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));

            if (telephonyManager != null) {

                String imei = telephonyManager.getDeviceId();
                if (TextUtils.isEmpty(imei)) {
                    try {
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // If the adapter is null, then Bluetooth is not supported
                        if (mBluetoothAdapter != null) {
                            imei = mBluetoothAdapter.getAddress();
                        } else {
                            Log.e(TAG, "Device does not support Bluetooth");
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                    }
                }

                Log.d(TAG, "save imei to shared preferences: imei: " + imei);

                sharedPreferencesHelper.putString(Global.SETTINGS_IMEI, imei);

                return true;
            }
        }
        return false;
    }

    public static void logMintEventOnCreate(String activity) {
        logMintEvent(activity, "onCreate", "");
    }

    /**
     * Builds "class: method" and appends " >> extra" only when extra is non-empty, e.g. ("Main",
     * "onCreate", "") logs "Main: onCreate".
     */
    public static void logMintEvent(String className, String method, String extra) {
        Mint.logEvent(className + ": " + method + (TextUtils.isEmpty(extra) ? "" : " >> " + extra));
    }

    public static void logMintEventWithLevel(String className, String method, MintLogLevel level) {
        Mint.logEvent(className + "-" + method, level);
    }

    private static final String UUID_FOR_APP_INSTALLATION = "UUID_FOR_APP_INSTALLATION";
    private static final String INSTALLED_DATE = "INSTALLED_DATE";

    /**
     * Starts the Mint session, then attaches per-installation data. A random UUID and an install
     * timestamp are created on the first run only, stored under the two keys above and reused on
     * every later start, so they stay stable for the life of the installation.
     */
    public static void initMint(Application app, Context context) {

        Mint.initAndStartSession(app, Configuration.SPLUNK_KEY);

        Mint.setApplicationEnvironment("Release");

        // get values now
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);

        String uuid = sharedPreferencesHelper.getString(UUID_FOR_APP_INSTALLATION, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sharedPreferencesHelper.putString(UUID_FOR_APP_INSTALLATION, uuid);
        }

        String installedDate = sharedPreferencesHelper.getString(INSTALLED_DATE, "");
        if (TextUtils.isEmpty(installedDate)) {

            // A fixed locale keeps the stored timestamp text independent of the device's language
            // setting.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
            Date installedDateTime = new Date(System.currentTimeMillis());

            installedDate = format.format(installedDateTime);
            sharedPreferencesHelper.putString(INSTALLED_DATE, installedDate);
        }

        // set values now
        Mint.setUserIdentifier(sharedPreferencesHelper.getString(Global.SETTINGS_LICENSE_ID_MINT_NEW, "9999999999"));
        // When no licence id is stored, the user identifier and this extra both fall back to the
        // same fixed default; setMintUserIdentifier sets these same two fields from a given id.
        Mint.addExtraData("License Id", sharedPreferencesHelper.getString(Global.SETTINGS_LICENSE_ID_MINT_NEW, "9999999999"));
        Mint.addExtraData("Uuid", uuid);
        Mint.addExtraData("Build Type", "release");
        Mint.addExtraData("Installed Date", installedDate);
        Mint.addExtraData("Google Play Store", String.valueOf(false));

    }

    public static void setMintUserIdentifier(String licenseId) {
        Mint.setUserIdentifier(licenseId);
        Mint.addExtraData("License Id", licenseId);
    }

    public static void logMintException(String afterEvent, String className, Exception exception) {
        Mint.logException(afterEvent, className, exception);
    }


    /**
     * Returns to NewEntryView with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an
     * existing instance of it, then finishes the current activity; a failure is logged locally and
     * to Mint.
     */
    @SuppressWarnings("unused")
    public static void restartAppWhenDataIsNull(Activity activity) {
        try {
            Intent intent = new Intent(activity, NewEntryView.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            Log.e(TAG, "restartAppWhenDataIsNull: ", e);
            logMintException("DeviceSettings bundle is null", activity.getLocalClassName(), e);
        }
    }

    public static void showAndLogErrorForDebug(Activity activity, String message) {
    }


    /**
     * Posts the dismissal to a Handler on the calling thread's Looper; the activity and dialog
     * state are checked when the delay has passed, not when it is scheduled.
     */
    public static void dismissProgressDialogWithDelay(final Activity activity, final ProgressDialog progressDialog, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }, delay);
    }

    /**
     * Blocks the calling thread for the given milliseconds; an interruption ends the sleep early
     * and is only logged.
     */
    public static void letTheThreadSleep(int sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException ex) {
            Log.e(TAG, "letTheThreadSleep: ", ex);
        }
    }

    /**
     * Rounds a non-negative value up to the next multiple of ten: 23 has remainder 3 and gives 23
     * - 3 + 10 = 30, while 40 has remainder 0 and is returned as 40.
     */
    @SuppressLint("DefaultLocale")
    public static String getRoundedUpToTenStepsValue(int value) {
        int remainder = value % 10;
        return remainder == 0 ? String.valueOf(value) : String.valueOf(value - remainder + 10);
    }
}
