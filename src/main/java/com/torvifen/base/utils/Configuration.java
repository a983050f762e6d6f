/*
 * Holds the API key that initMint passes when starting the Mint session.
 */
package com.torvifen.base.utils;

public class Configuration {

    public static final String SPLUNK_KEY = "YOUR_SPLUNK_MINT_API_KEY";

}
