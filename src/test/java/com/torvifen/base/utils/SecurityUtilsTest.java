/*
 * Checks SecurityUtils' CRC framing and its hex, unsigned-byte and days-in-month helpers against
 * fixed inputs.
 */
package com.torvifen.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SecurityUtilsTest {

    @Test
    public void crcIsModbusLowByteFirst() {
        // Nine input bytes plus two CRC bytes give 11; low byte 0x37 then high byte 0x4B form
        // 0x4B37, the standard CRC-16/MODBUS check value for "123456789".
        byte[] framed = SecurityUtils.appendCRC16("123456789".getBytes());
        assertEquals(11, framed.length);
        assertEquals(0x37, framed[9] & 0xFF);
        assertEquals(0x4B, framed[10] & 0xFF);
    }

    @Test
    public void dateAndBitHelpers() {
        assertEquals("00001010", SecurityUtils.convertHexToBinary("0A"));
        assertEquals("11111111", SecurityUtils.convertHexToBinary("FF"));
        // The byte holds -56 as signed; the helper returns it read as unsigned, 200.
        assertEquals(200, SecurityUtils.handleUnsigned((byte) 200));
        // years are counted from 2010, months from 1
        assertEquals(29, SecurityUtils.monthofDay(14, 2));
        assertEquals(28, SecurityUtils.monthofDay(13, 2));
        assertEquals(31, SecurityUtils.monthofDay(13, 12));
    }
}
