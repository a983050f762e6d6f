/*
 * Holds app-wide constants: firmware type labels, number formatters, storage folder names, store
 * and portal addresses, notification channel settings and UI colour strings. It has no methods,
 * and callers only read its static fields.
 */
package com.torvifen.base.utils;

import android.os.Environment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Constant {

    public static final String FIRMWARE_TYPE_DATA_PS2 = "PS2";

    public static final String FIRMWARE_TYPE_DATA_PSK2 = "PSK2";

    public static final String FIRMWARE_TYPE_DATA_PSK2A = "PSK2A";

    public static final String FIRMWARE_TYPE_DATA_MODULE_V2 = "DataModuleV2";

    public static final String FIRMWARE_TYPE_DATA_MODULE = "DataModule";

    public static final String FIRMWARE_TYPE_CUSTOM = "custom";

    public static final String FIRMWARE_TYPE_DEMO_PUMP = "Demopump";

    public static final String FIRMWARE_UPDATE_TYPE_COMMUNICATOR = "Communicator";

    public static final String FIRMWARE_UPDATE_TYPE_DEMO_COMM = "DemoComm";

    public static final String FIRMWARE_NONE = "NONE";

    public static final String PS_TEST_FLAVOR = "pumpscanner_test";

    /**
     * Each formatter uses US symbols, so output always has a dot for decimals and a comma for
     * grouping, whatever the device locale. For example, TWO_DECIMAL turns 3.14159 into "3.14" and
     * 2 into "2.00", oneDecimal turns 2.47 into "2.5", noDecimal turns 12.7 into "13", and
     * bigNumber turns 1234567 into "1,234,567".
     */
    public static final DecimalFormat TWO_DECIMAL = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    public static final DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

    public static final DecimalFormat noDecimal = new DecimalFormat("###", new DecimalFormatSymbols(Locale.US));

    public static final DecimalFormat bigNumber = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US));

    public static final Locale LOCALE_US = Locale.US;

    public static final String EXTERNAL_STORAGE_FOLDER = "/LORENTZ PumpScanner/";

    /**
     * Built from the platform's standard downloads directory name and wrapped in slashes like the
     * other folder constants.
     */
    public static final String EXTERNAL_APK_DOWNLOAD_FOLDER = "/" + Environment.DIRECTORY_DOWNLOADS + "/";

    public static final String EXTERNAL_FIRMWARE_DOWNLOAD_FOLDER = "/download/";

    public static final String EXTERNAL_IMAGE_STORAGE_FOLDER = "LorentzPumpScanner";

    public static final String GOOGLE_PLAY_MARKET_LINK = "market://details?id=com.torvifen.pumpscanner";

    public static final String PARTNERNET_URL = "https://portal.example/";

    /**
     * A relative path with no leading slash, so appending it to PARTNERNET_URL, which ends in a
     * slash, gives exactly one separator.
     */
    public static final String PARTNERNET_SITE_PHOTO_UPLOAD_URL = "psc/systemtransfer.photos";

    public static final String NOTIFICATION_CHANNEL_ID = "PumpScanner Notification Channel ID";

    public static final String NOTIFICATION_CHANNEL_NAME = "PumpScanner Notification Channel";

    public static final int NOTIFICATION_ID = 1;

    public static final String FILE_PROVIDER = ".com.torvifen.provider";

    public static final String GOOGLE_PLAY_STORE_PACKAGE = "com.android.vending";

    public static final String DEFAULT_IMEI = "000000000";

    public static final int PS100K2 = 7;

    public static final String COLOR_LORENTZ_BLUE = "#0087CD";

    /**
     * Eight hex digits, so the first pair is the alpha channel; this makes a translucent grey,
     * unlike the six-digit opaque colours around it.
     */
    public static final String COLOR_BUTTON_DISABLED = "#33999999";

    public static final String COLOR_LORENTZ_GREY = "#808080";

}
