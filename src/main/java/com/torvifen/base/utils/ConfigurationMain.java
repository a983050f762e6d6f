/*
 * Integer version constants for the EULA and introduction content.
 */
package com.torvifen.base.utils;

public class ConfigurationMain {

    public static final int EULA_VERSION = 1;

    public static final int INTRODUCTION_VERSION = 1;

}
