/*
 * Builds a settings frame for message code 65 and checks its layout as sent. The frame has a
 * 7-byte header holding 1, the code and the payload length; the payload then begins with the key
 * id and ends with a CRC-16 over the bytes before it.
 */
package com.torvifen.v2protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.torvifen.activities.Bluetooth;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.pump.messages.DeviceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProtocolOutputStreamV2Test {

    @Test
    public void settingsFrameCarriesItsKeyIdAndACrcThatChecks() {
        // A one-element array lets the anonymous Bluetooth subclass, which records the frame
        // instead of sending it, hand the frame back to the test.
        final byte[][] sent = new byte[1][];
        Bluetooth service = new Bluetooth() {
            @Override
            public void send(byte[] out) {
                sent[0] = out;
            }
        };
        // Set on the shared DeviceSettings instance; the payload is expected to begin with these
        // four bytes.
        DeviceSettings.getInstance().setKeyId(new byte[]{9, 8, 7, 6});
        new DeviceSettings(new Bundle()).setPumpName("Well 1");
        new ProtocolOutputStreamV2(service, new Bundle()).sendSettingsMessage(65);

        byte[] frame = sent[0];
        assertEquals(1, frame[0]);
        // Code 65 is 0x0041, so frame[1] is 0 and frame[2] is 65, giving (0 << 8) | 65 = 65.
        assertEquals(65, (frame[1] << 8) | frame[2]);
        // Each byte is masked to unsigned before the two are joined big-endian; the length counts
        // every byte after the 7-byte header, the CRC included.
        int length = ((frame[5] & 0xFF) << 8) | (frame[6] & 0xFF);
        assertEquals(frame.length - 7, length);
        byte[] payload = Arrays.copyOfRange(frame, 7, frame.length);
        assertArrayEquals(new byte[]{9, 8, 7, 6}, Arrays.copyOfRange(payload, 0, 4));
        // Computing the CRC over the payload without its last two bytes and appending it must
        // reproduce the whole payload.
        assertArrayEquals(payload, SecurityUtils.appendCRC16(Arrays.copyOfRange(payload, 0, length - 2)));
    }
}
