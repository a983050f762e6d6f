package com.torvifen.base.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Byte, date and CRC helpers of the protocol, and the members named after the app's AES keys.
 * <p/>
 * The key material behind messageAESEncryption, firmwareAESDecryption, whiteListAESDecryption and
 * licenseIdEncryption lives only in native-lib, which hides it and is not part of this project
 * (its stand-in hands over no key material). So no key exists here: these members hold no cipher
 * and no key, and hand the bytes on as they are. initS has no key to set up and does nothing, and
 * calculatePIN has no PIN to work out (see there).
 */
public class SecurityUtils {

    /**
     * The byte read as unsigned, 0 to 255; e.g. (byte) 0xF0 gives 240.
     */
    public static int handleUnsigned(byte value) {
        return value & 0xFF;
    }

    /**
     * Two hex digits as eight binary digits, most significant first; e.g. "A3" gives "10100011"
     * and "05" gives "00000101".
     */
    public static String convertHexToBinary(String hex) {
        String binary = Integer.toBinaryString(Integer.parseInt(hex, 16));
        while (binary.length() < 8) {
            binary = "0" + binary;
        }
        return binary;
    }

    /**
     * Days in the month, counted as ChartEngine.ChartDatum counts: the year from 2010 (5 is 2015),
     * the month from 1 (2 is February); e.g. (14, 2) gives 29.
     */
    public static int monthofDay(int year, int month) {
        return new GregorianCalendar(year + 2010, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The bytes followed by their CRC-16/MODBUS (polynomial 0x8005 reflected, start 0xFFFF, no
     * final XOR), low byte first as the protocol sends its 16-bit values; e.g. "123456789" gets
     * 0x37, 0x4B.
     */
    public static byte[] appendCRC16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) != 0) {
                    crc = (crc >>> 1) ^ 0xA001;
                } else {
                    crc >>>= 1;
                }
            }
        }
        byte[] result = new byte[data.length + 2];
        System.arraycopy(data, 0, result, 0, data.length);
        result[data.length] = (byte) (crc & 0xFF);
        result[data.length + 1] = (byte) (crc >> 8);
        return result;
    }

    /**
     * Would set up the keys handed over by native-lib. There are none (see the class comment), so
     * there is nothing to set up.
     */
    public static void initS() {
    }

    /**
     * The pairing PIN of the pump with this id. Its derivation belongs with the hidden key
     * material, so none is made here: the answer is eight zero bytes, the value Start holds before
     * any PIN is calculated. A pump that asks for its own PIN refuses it.
     */
    public static byte[] calculatePIN(String deviceId) {
        return new byte[8];
    }

    /**
     * No key: the message goes out as it is.
     */
    public static byte[] messageAESEncryption(byte[] message) {
        return message;
    }

    /**
     * No key: the image or table is handed on as it is.
     */
    public static byte[] firmwareAESDecryption(byte[] data) {
        return data;
    }

    /**
     * No key: the white list answer is handed on as it is.
     */
    public static String whiteListAESDecryption(Context context, String response) {
        return response;
    }

    /**
     * No key: the license id bytes are handed back as the same text.
     */
    public static String licenseIdEncryption(byte[] licenseId) {
        return new String(licenseId);
    }
}
