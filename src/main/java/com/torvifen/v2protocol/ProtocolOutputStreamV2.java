/*
 * Builds framed binary messages for a device reached over Bluetooth and hands each one to the
 * shared Bluetooth service. All three send paths end in sendMessage, which puts a seven-byte
 * header holding the message id and payload length in front of the payload. sendSettingsMessage
 * picks one of two 164-byte installation-settings layouts by message type and fills it from the
 * DeviceSettings singleton. It then encrypts the image, appends a CRC and sends the result as a
 * long message. The service and the Bundle of extras are static and shared by every instance, so
 * the two-argument constructor must run before any send. Settings fields of two or more bytes are
 * written low byte first, while the header writes its id and length high byte first.
 */
package com.torvifen.v2protocol;

import android.os.Bundle;
import android.util.Log;

import com.torvifen.activities.Bluetooth;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Instances hold only the flow-range formatter; everything they send goes through the static
 * service, so the getInstance() object and any object built with the public constructor send over
 * the same connection once a service has been stored.
 */
public class ProtocolOutputStreamV2 {

    /**
     * Static message counter, raised by one in sendMessage before each send; as a byte it wraps
     * from 127 to -128.
     */
    private static byte sequenceNumber;

    /**
     * Bluetooth service that receives every framed message; it is static, set only by the public
     * constructor and read in sendMessage, so it must be set before the first send.
     */
    private static Bluetooth mService;

    /**
     * Static Bundle read for the stored-data timestamp bytes and for the SYNCHRONIZE_TIME flag in
     * both settings encoders; the latest public construction decides which Bundle every instance
     * sees.
     */
    private static Bundle extras;

    private static final String TAG = "ProtocolOutputStreamV2";

    /**
     * Pads the flow meter range to eight digits so it can be cut into four two-digit pairs, one
     * per settings byte; unlike the other fields it belongs to each instance.
     */
    private DecimalFormat sequenceFormat = new DecimalFormat("00000000");

    /**
     * Eager singleton built with the private constructor, so it depends on the static service and
     * extras having been set by a separate public construction.
     */
    private static final ProtocolOutputStreamV2 INSTANCE = new ProtocolOutputStreamV2();

    /**
     * Leaves the static service and extras as they are, keeping whatever an earlier public
     * construction stored there.
     */
    private ProtocolOutputStreamV2(){

    }

    /**
     * Overwrites the shared static service and extras; assigning through this still writes the
     * static field, so every existing instance, INSTANCE included, sees the new values.
     */
    public ProtocolOutputStreamV2(Bluetooth service, Bundle extras) {
        mService = service;
        this.extras = extras;
    }

    /**
     * Returns the one eager instance, which sends through whatever service the latest public
     * construction stored.
     */
    public static ProtocolOutputStreamV2 getInstance() {
        return INSTANCE;
    }

    /**
     * Sends a header-only frame: with no payload the frame is just the seven header bytes, and
     * both length bytes are zero.
     */
    public void sendShortMessageBluetooth(int whichMessage) {
        sendMessage(whichMessage, null);
    }
    /**
     * Sends a frame with message copied after the header; a null message gives the same frame as
     * sendShortMessageBluetooth.
     */
    public void sendLongMessageBluetooth(int whichMessage, byte[] message) {
        sendMessage(whichMessage, message);
    }

    /**
     * Builds, encrypts, checksums and sends an installation-settings image whose layout is picked
     * by messageType: 65 selects the PS2 layout and 40 the DM layout, and the same number becomes
     * the frame's message id. Any other type sends nothing and logs nothing. An exception while
     * building, encrypting or sending is logged and swallowed, so the caller gets no sign that no
     * frame went out.
     */
    public void sendSettingsMessage(int messageType) {
        switch (messageType) {
            case 65:
            try {
                // Encryption runs on the plain 164-byte image first, so the CRC step receives the
                // encrypted bytes, not the plain settings.
                byte[] encyrpted = SecurityUtils.messageAESEncryption(getPS2InstallationSettings());
                byte[] message = SecurityUtils.appendCRC16(encyrpted);
                sendLongMessageBluetooth(messageType, message);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            break;
            // Same pipeline as case 65 but with the DM layout, which holds fields the PS2 layout
            // lacks and places most shared fields at higher indices.
            case 40:
                try {
                    byte[] encyrpted = SecurityUtils.messageAESEncryption(getDMInstallationSettings());
                    byte[] message = SecurityUtils.appendCRC16(encyrpted);
                    sendLongMessageBluetooth(messageType, message);
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
                break;


            // Unknown message types land here and are ignored.
            default:
            break;
        }
    }

    /**
     * Frames a payload and passes the finished array to the service. The id and the length are
     * each split with /256 and %256, high byte first, so both are treated as 16-bit values; an id
     * outside 0 to 65535 does not fit its two bytes.
     */
    private void sendMessage(int whichMessage, byte[] message) {
        int messageLength = 0;
        if (message != null)
            messageLength = message.length;
        // Seven header bytes plus the payload; a null payload counts as length zero, so a short
        // message is exactly seven bytes long.
        byte[] messageBlock = new byte[messageLength + 7];

        // Header: SOH, message id, CR LF, payload length
        messageBlock[0] = 1;
        // High byte of the id goes first: 65 splits into 0 and 65, and 300 into 1 and 44.
        messageBlock[1] = (byte) (whichMessage/256);
        messageBlock[2] = (byte) (whichMessage%256);
        messageBlock[3] = 13;
        messageBlock[4] = 10;
        // Length uses the same split as the id, so a 600-byte payload gives 2 and 88.
        messageBlock[5] = (byte) (messageLength/256);
        messageBlock[6] = (byte) (messageLength%256);

        try {
            // The copy happens only when there is a payload; without one the array ends after the
            // header.
            if (message != null) {
            System.arraycopy(message, 0, messageBlock, 7, messageLength);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        // The counter has already moved if the send below throws.
        sequenceNumber++;
        mService.send(messageBlock);

    }

    /**
     * Asks the device for stored data: the payload is a leading 2 followed by four timestamp bytes
     * taken from extras. Bundle.getInt returns 0 for a missing key, so an absent timestamp part is
     * sent as zero. Each int is cast to byte and keeps only its low eight bits, so 300 would go
     * out as 44.
     */
    public void requestStoredData() {
        try {
            byte[] timeStampArray = {2, (byte) extras.getInt(Global.TIME_STAMP_0),
                    (byte) extras.getInt(Global.TIME_STAMP_1), (byte) extras.getInt(Global.TIME_STAMP_2),
                    (byte) extras.getInt(Global.TIME_STAMP_3)};
            // Sent as a long message, which gives a twelve-byte frame: seven header bytes and five
            // payload bytes.
            sendLongMessageBluetooth(Global.MSG_REQUEST_SEND_STORED_DATA, timeStampArray);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }


    /**
     * Fills the 164-byte DM installation image from the DeviceSettings singleton. Java zeroes new
     * arrays, so every index not written below, such as 4 to 17 and 145 to 149, goes out as zero.
     * Multi-byte numbers are stored low byte first, with value%256 at the lower index and
     * value/256 at the next one, and decimals are scaled to integers by 10 or 100 depending on the
     * field.
     */
    private byte[] getDMInstallationSettings() {
        final int DM_INSTALLATION_SETTINGS_SIZE = 164;
        byte[] settings = new byte[DM_INSTALLATION_SETTINGS_SIZE];
        DeviceSettings deviceSettings = DeviceSettings.getInstance();
        // The key id must hold at least four bytes; a shorter array throws here, and
        // sendSettingsMessage catches and logs that without sending.
        byte[] keyId = deviceSettings.getkeyId();
        settings[0] = keyId[0];
        settings[1] = deviceSettings.getkeyId()[1];
        settings[2] = deviceSettings.getkeyId()[2];
        settings[3] = deviceSettings.getkeyId()[3];

        String pumpName = deviceSettings.getPumpName();
        // Copies up to 30 characters of the pump name into 18..47 and pads the rest with zero;
        // longer names are cut at 30 and each char keeps only its low eight bits. A 5-character
        // name fills 18..22 and zeroes 23..47.
        for (int subscript = 18; subscript < 48; subscript++) {
            if (pumpName.length() > (subscript - 18)) {
                settings[subscript] = (byte) pumpName.charAt(subscript - 18);
            } else {
                settings[subscript] = 0;
            }
        }
        // Pump number low byte first: 1000 becomes 232 at 48, stored as -24, and 3 at 49.
        settings[49] = (byte) (deviceSettings.getPumpNo()/256);
        settings[48] = (byte) (deviceSettings.getPumpNo()%256);

        // Controller type and motor characteristic type each go out as one byte, so values above
        // 255 keep only their low eight bits.
        settings[50] = (byte) deviceSettings.getControllerType();
        settings[51] = (byte) deviceSettings.getMotorCharacteristicType();

        // Uses double division, and the cast truncates toward zero before narrowing, so a TDH of
        // 300.5 gives 1 at 53 and 44 at 52, dropping the fraction.
        settings[53] = (byte) (deviceSettings.getTDHValue()/256.0);
        settings[52] = (byte) (deviceSettings.getTDHValue()%256.0);

        settings[55] = (byte) (deviceSettings.getCableLengthValue()/256);
        settings[54] = (byte) (deviceSettings.getCableLengthValue()%256);

        int cableWidth = deviceSettings.getCableSizeValue();
        Log.i(TAG, "getDMInstallationSettings: cableSizeValue >> " + cableWidth);
        // Maps the cable size value to a code from 0 to 33 through a fixed table. A value that is
        // not listed matches no case, so byte 56 stays zero, the same code that size 0 gets.
        switch (cableWidth) {
            case 0:
                settings[56] = 0;
                break;
            case 25:
                settings[56] = 1;
                break;
            case 40:
                settings[56] = 2;
                break;
            case 60:
                settings[56] = 3;
                break;
            case 80:
                settings[56] = 4;
                break;
            case 100:
                settings[56] = 5;
                break;
            case 160:
                settings[56] = 6;
                break;
            case 250:
                settings[56] = 7;
                break;
            // Codes follow table order, not size order: 250 gets 7 but the smaller 21 gets 8, and
            // 350 gets 26 right after 2530 gets 25.
            case 21:
                settings[56] = 8;
                break;
            case 33:
                settings[56] = 9;
                break;
            case 53:
                settings[56] = 10;
                break;
            case 84:
                settings[56] = 11;
                break;
            case 133:
                settings[56] = 12;
                break;
            case 168:
                settings[56] = 13;
                break;
            case 212:
                settings[56] = 14;
                break;
            case 336:
                settings[56] = 15;
                break;
            case 424:
                settings[56] = 16;
                break;
            case 534:
                settings[56] = 17;
                break;
            case 674:
                settings[56] = 18;
                break;
            case 850:
                settings[56] = 19;
                break;
            case 1072:
                settings[56] = 20;
                break;
            case 1270:
                settings[56] = 21;
                break;
            case 1520:
                settings[56] = 22;
                break;
            case 1770:
                settings[56] = 23;
                break;
            case 2030:
                settings[56] = 24;
                break;
            case 2530:
                settings[56] = 25;
                break;
            case 350:
                settings[56] = 26;
                break;
            case 500:
                settings[56] = 27;
                break;
            case 750:
                settings[56] = 28;
                break;
            case 950:
                settings[56] = 29;
                break;
            case 1200:
                settings[56] = 30;
                break;
            case 1500:
                settings[56] = 31;
                break;
            case 1850:
                settings[56] = 32;
                break;
            case 2400:
                settings[56] = 33;
                break;
        }

        settings[57] = (byte) deviceSettings.getSampleRateValue();


        // The control-1 source and constant-value source selectors are written here once, whatever
        // input modes are chosen below.
        settings[89] = (byte) deviceSettings.getPressureControl1Source();

        settings[109] = (byte) deviceSettings.getConstantValueSource();


        // Bytes 132 and 133 are always sent as 0x06; no setting feeds them.
        settings[132] = 0x06;
        settings[133] = 0x06;

        // Start and stop for pressure control 1 stay zero unless its source uses the input being
        // checked, and the input-2 block below may overwrite them.
        int p1Start = 0, p1Stop = 0;
        // The first true flag wins, so TDH override takes precedence over WLM and WLM over the
        // pressure sensor; with none set the mode byte is 0. Every branch except WLM scales the
        // range by 100: a range of 10.5 gives 1050, split into 26 at 59 and 4 at 60.
        if (deviceSettings.isPressureTDHOverrideFlag()) {
            settings[58] = 0x02; // Analog input mode
            settings[60] = (byte) (((int)(deviceSettings.getDMAnalogInput1Range() * 100))/256); // Analog input range
            settings[59] = (byte) (((int)(deviceSettings.getDMAnalogInput1Range() * 100))%256);

            // Control-1 start and stop come from here only when control 1 reads input 1 alone or a
            // combination of both inputs; a source on input 2 alone leaves them at zero in this
            // block.
            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                p1Start = (int) (deviceSettings.getPressureInputControl1Value1() * 100);
                p1Stop = (int) (deviceSettings.getPressureInputControl1Value2() * 100);
            }

        } else if (deviceSettings.isPressureWLMFlag()) {
            // WLM keeps one decimal: a range of 10.5 becomes 105, so 59 gets 105 and 60 gets 0,
            // and start and stop below are also scaled by 10.
            settings[58] = 0x03; // WLM

            settings[60] = (byte) (((int) (deviceSettings.getDMAnalogInput1Range() * 10)) / 256); // Analog input range
            settings[59] = (byte) (((int) (deviceSettings.getDMAnalogInput1Range() * 10)) % 256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                p1Start = (int) (deviceSettings.getPressureInputControl1Value1() * 10);
                p1Stop = (int) (deviceSettings.getPressureInputControl1Value2() * 10);
            }
        } else if (deviceSettings.isPressureSensorFlag()) {
            settings[58] = 0x01; // Pressure transducer

            settings[60] = (byte) (((int) (deviceSettings.getDMAnalogInput1Range() * 100)) / 256); // Analog input range
            settings[59] = (byte) (((int) (deviceSettings.getDMAnalogInput1Range() * 100)) % 256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                p1Start = (int) (deviceSettings.getPressureInputControl1Value1() * 100);
                p1Stop = (int) (deviceSettings.getPressureInputControl1Value2() * 100);
            }

        }else {
            // No input-1 mode flag is set, so the mode is 0, yet range, start and stop are still
            // encoded with the scale of 100.
            settings[58] = 0x00;

            settings[60] = (byte) (((int) (deviceSettings.getDMAnalogInput1Range() * 100)) / 256); // Analog input range
            settings[59] = (byte) (((int) (deviceSettings.getDMAnalogInput1Range() * 100)) % 256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                p1Start = (int) (deviceSettings.getPressureInputControl1Value1() * 100);
                p1Stop = (int) (deviceSettings.getPressureInputControl1Value2() * 100);
            }
        }

        // The offset is shifted by 1000 before splitting, so an offset of -200 becomes 800 and is
        // sent as 32 at 61 and 3 at 62; only offsets of -1000 or more give a non-negative value to
        // split.
        settings[62] = (byte) ((deviceSettings.getDMAnalogInput1Offset() + 1000) / 256); // Analog input offset
        settings[61] = (byte) ((deviceSettings.getDMAnalogInput1Offset() + 1000) % 256);

        // Start and stop for pressure control 2 are always filled by whichever input-2 branch
        // runs, unlike those for control 1.
        int p2Start = 0, p2Stop = 0;
        // Same priority for input 2: TDH override, then WLM, then the second pressure sensor,
        // otherwise mode 0, with the same scales as input 1.
        if (deviceSettings.isPressureTDHOverrideFlag2()) {
            settings[63] = 0x02;
            settings[65] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 100)) / 256); // Analog input range
            settings[64] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 100)) % 256);

            // When control 1 reads input 2 or a combination, its start and stop are recomputed
            // here with input 2's scale and replace the input-1 values. With source
            // INPUT_1_PLUS_2, input 1 as a pressure sensor and input 2 in WLM mode, a start of 2.5
            // ends up as 25, not 250.
            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                p1Start = (int) (deviceSettings.getPressureInputControl1Value1() * 100);
                p1Stop = (int) (deviceSettings.getPressureInputControl1Value2() * 100);
            }
            // Control 2 always reads the second value pair, scaled to match input 2's mode.
            p2Start = (int) (deviceSettings.getPressureInputControl2Value1() * 100);
            p2Stop = (int) (deviceSettings.getPressureInputControl2Value2() * 100);
        } else if (deviceSettings.isPressureWLMFlag2()) {
            settings[63] = 0x03;
            settings[65] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 10)) / 256); // Analog input range
            settings[64] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 10)) % 256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                p1Start = (int) (deviceSettings.getPressureInputControl1Value1() * 10);
                p1Stop = (int) (deviceSettings.getPressureInputControl1Value2() * 10);
            }
            p2Start = (int) (deviceSettings.getPressureInputControl2Value1() * 10);
            p2Stop = (int) (deviceSettings.getPressureInputControl2Value2() * 10);
        } else if (deviceSettings.isPressureSensor2Flag()) {
            settings[63] = 0x01;

            settings[65] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 100)) / 256); // Analog input range
            settings[64] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 100)) % 256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                p1Start = (int) (deviceSettings.getPressureInputControl1Value1() * 100);
                p1Stop = (int) (deviceSettings.getPressureInputControl1Value2() * 100);
            }
            p2Start = (int) (deviceSettings.getPressureInputControl2Value1() * 100);
            p2Stop = (int) (deviceSettings.getPressureInputControl2Value2() * 100);
        } else {
            settings[63] = 0x00;
            settings[65] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 100)) / 256); // Analog input range
            settings[64] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 100)) % 256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                p1Start = (int) (deviceSettings.getPressureInputControl1Value1() * 100);
                p1Stop = (int) (deviceSettings.getPressureInputControl1Value2() * 100);
            }
            p2Start = (int) (deviceSettings.getPressureInputControl2Value1() * 100);
            p2Stop = (int) (deviceSettings.getPressureInputControl2Value2() * 100);
        }

        // The input-2 offset uses the same +1000 shift as input 1.
        settings[67] = (byte) ((deviceSettings.getDMAnalogInput2Offset() + 1000) / 256); // Analog input offset
        settings[66] = (byte) ((deviceSettings.getDMAnalogInput2Offset() + 1000) % 256);

        // Control-1 start and stop are written only now, after both input blocks, so for combined
        // sources the input-2 recomputation is what reaches bytes 90 to 93.
        settings[91] = (byte) (p1Start / 256);
        settings[90] = (byte) (p1Start % 256);
        settings[93] = (byte) (p1Stop / 256);
        settings[92] = (byte) (p1Stop % 256);

        // Control-2 start and stop sit at 157 to 160, well away from control 1's bytes, and are
        // also low byte first.
        settings[158] = (byte) (p2Start / 256);
        settings[157] = (byte) (p2Start % 256);
        settings[160] = (byte) (p2Stop / 256);
        settings[159] = (byte) (p2Stop % 256);

        // Flow meter byte: 0 off, 1 on, 2 on with the swap-unit flag; the swap flag has no effect
        // while the meter is off.
        if (deviceSettings.isFlowMeterFlag()) {
            if (deviceSettings.isFlowMeterSwapUnitFlag()) {
                settings[68] = 0x02;
            } else {
                settings[68] = 0x01;
            }
        } else {
            settings[68] = 0;
        }
        // The range is printed as eight zero-padded digits and sent as four decimal pairs, most
        // significant pair first: 1234567 prints as 01234567 and gives 1, 23, 45, 67 in bytes 69
        // to 72. Two digits never exceed 99, so each parsed pair fits a signed byte.
        String string = sequenceFormat.format(deviceSettings.getFlowMeterRange());
        settings[69] = Byte.valueOf(string.substring(0, 2));
        settings[70] = Byte.valueOf(string.substring(2, 4));
        settings[71] = Byte.valueOf(string.substring(4, 6));
        settings[72] = Byte.valueOf(string.substring(6, 8));

        // Packs eight flags by shifting the running value left once before each OR, so the first
        // one listed ends up in bit 7. Amount reset time above zero is bit 7, atmospheric input 2
        // bit 6, atmospheric input 1 bit 5, atmospheric possible bit 4, power limit bit 3,
        // stop-false-flow prevention bit 2, credit mode bit 1 and tank-full delay bit 0. With only
        // bits 7 and 0 set the byte is 0x81, stored as -127.
        settings[73] = (byte) ((((((((((((((
                (byte) ((deviceSettings.getAmountResetTime() > 0) ? 1 : 0) << 1)
                | (byte) (deviceSettings.isAtmosphericInput2Flag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isAtmosphericInput1Flag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isAtmosphericPossibleFlag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isPowerLimitFlag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isStopFalseFlowPreventionFlag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isCreditModeFlag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isTankFullDelayFlag() ? 1 : 0));

        // The clock bytes are filled only when extras holds SYNCHRONIZE_TIME as true;
        // Bundle.getBoolean returns false for a missing key, and then bytes 74 to 79 stay zero.
        // Calendar.getInstance gives the current time in the default time zone.
        if (extras.getBoolean(Global.SYNCHRONIZE_TIME)) {
            Calendar c = Calendar.getInstance();
            settings[74] = (byte) c.get(Calendar.SECOND);
            settings[75] = (byte) c.get(Calendar.MINUTE);
            settings[76] = (byte) c.get(Calendar.HOUR_OF_DAY);
            // Day of month is sent zero-based, so the 15th goes out as 14; Calendar.MONTH is
            // already zero-based, so January is 0 with no adjustment.
            settings[77] = (byte) (c.get(Calendar.DAY_OF_MONTH) - 1);
            settings[78] = (byte) c.get(Calendar.MONTH);
            // The year is sent as an offset from 2000 and never below 1, so any year up to 2001 is
            // sent as 1.
            settings[79] = (byte) Math.max(c.get(Calendar.YEAR) - 2000, 1);
        }

        // Speed limit wins over pump-off when both flags are set, and neither flag gives 0.
        if (deviceSettings.isSpeedLimitFlag()) {
            settings[80] = 1;
        } else if (deviceSettings.isPumpOffFlag()) {
            settings[80] = 2;
        } else {
            settings[80] = 0;
        }
        // The speed limit value is scaled by 100 in this layout, while the PS2 layout sends it
        // unscaled.
        settings[82] = (byte) (((int)(deviceSettings.getSpeedLimitValue() * 100))/256);
        settings[81] = (byte) (((int)(deviceSettings.getSpeedLimitValue() * 100))%256);

        // Timer mode is 1 for countdown and 2 for clock, and countdown wins if both are set. On
        // and off values are split into value/60 and value%60, so 135 becomes 2 and 15; with no
        // timer all five bytes are zero even if values are stored.
        if (deviceSettings.isCountdownTimerFlag()) {
            settings[83] = 1;
            settings[84] = (byte) (deviceSettings.getTimerOnValue()/60);
            settings[85] = (byte) (deviceSettings.getTimerOnValue()%60);
            settings[86] = (byte) (deviceSettings.getTimerOffValue()/60);
            settings[87] = (byte) (deviceSettings.getTimerOffValue()%60);
        } else if(deviceSettings.isClockTimerFlag()) {
            settings[83] = 2;
            settings[84] = (byte) (deviceSettings.getTimerOnValue()/60);
            settings[85] = (byte) (deviceSettings.getTimerOnValue()%60);
            settings[86] = (byte) (deviceSettings.getTimerOffValue()/60);
            settings[87] = (byte) (deviceSettings.getTimerOffValue()%60);
        } else {
            settings[83] = 0;
            settings[84] = 0;
            settings[85] = 0;
            settings[86] = 0;
            settings[87] = 0;
        }
        // Pressure control modes are 0 off, 1 input control and 2 switch control, and the switch
        // flag counts only when input control is on. Byte 88 holds control 1 and byte 156 holds
        // control 2.
        if (deviceSettings.isPressureInputControl1Flag()) {
            if(deviceSettings.isPressureSwitchControl1Flag()) {
                settings[88] = 2;
            } else {
                settings[88] = 1;
            }
        } else {
            settings[88] = 0;
        }
        if (deviceSettings.isPressureInputControl2Flag()) {
            if (deviceSettings.isPressureSwitchControl2Flag()) {
                settings[156] = 2;
            } else {
                settings[156] = 1;
            }
        } else {
            settings[156] = 0;
        }
        settings[94] = (byte) deviceSettings.getSunswitchSettings();

        // Both limits are divided by 10 and truncated, so 255 goes out as 25 and the last digit is
        // lost.
        settings[95] = (byte) (deviceSettings.getSunswitchLimitValue1()/10);
        settings[96] = (byte) (deviceSettings.getSunswitchLimitValue2()/10);

        // Four Smart PSU flags packed the same way as byte 73: amount in bit 3, sun control bit 2,
        // timer control bit 1, permanently on bit 0.
        settings[97] = (byte) (
                (((((((byte) (deviceSettings.isSmartPSUAmountFlag() ? 1 : 0) << 1)
                        | (byte) (deviceSettings.isSmartPSUSunControlFlag() ? 1 : 0)) << 1)
                        | (byte) (deviceSettings.isSmartPSUTimerControlFlag() ? 1 : 0)) << 1)
                        | (byte) (deviceSettings.isSmartPSUPermanentlyOnFlag() ? 1 : 0))
        );

        // Running and stop times use the same /60 and %60 split as the timer values.
        settings[98] = (byte) (deviceSettings.getSmartPSURunningValue()/60);
        settings[99] = (byte) (deviceSettings.getSmartPSURunningValue()%60);

        settings[100] = (byte) (deviceSettings.getSmartPSUStopValue()/60);
        settings[101] = (byte) (deviceSettings.getSmartPSUStopValue()%60);

        // Smart-start enable byte, followed by its 16-bit value with the low byte at 103 and the
        // high byte at 104.
        if (deviceSettings.isPSUSmartStartControlFlag()) {
            settings[102] = 1;
        } else {
            settings[102] = 0;
        }

        settings[104] = (byte) (deviceSettings.getPSUSmartStartValue()/256);
        settings[103] = (byte) (deviceSettings.getPSUSmartStartValue()%256);


        // The speed-control value is scaled by 100 and split with double arithmetic, and each part
        // is truncated toward zero.
        if (deviceSettings.isPSUSpeedControlFlag()) {
            settings[105] = 1;
        } else {
            settings[105] = 0;
        }
        settings[107] = (byte) ((deviceSettings.getPSUSpeedControlValue() * 100)/256.0);
        settings[106] = (byte) ((deviceSettings.getPSUSpeedControlValue() * 100)%256.0);

        // The setting type picks the scale for the set point and for the min and max stop values
        // below.
        int constantValueSetting = deviceSettings.getConstantValueSetting();
        settings[108] = (byte) constantValueSetting;

        // Setting types 3, 4 and 6 are sent with two decimals, all others with one
        int multiplier
                = constantValueSetting == 3
                || constantValueSetting == 4
                || constantValueSetting == 6 ? 100
                : 10;
        // With type 3 a set point of 2.5 becomes 250, giving 250 at 110 (stored as -6) and 0 at
        // 111; with type 1 it becomes 25.
        settings[111] = (byte) ((deviceSettings.getConstantSetPointValue() * multiplier)/256.0);
        settings[110] = (byte) ((deviceSettings.getConstantSetPointValue() * multiplier)%256.0);

        // Min stop fills 112 and 113, but max stop moves on to 118 and 119 because the PID gain
        // takes 114 to 117.
        settings[113] = (byte) ((deviceSettings.getConstantMinStopValue() * multiplier)/256.0);
        settings[112] = (byte) ((deviceSettings.getConstantMinStopValue() * multiplier)%256.0);

        settings[119] = (byte) ((deviceSettings.getConstantMaxStopValue() * multiplier)/256.0);
        settings[118] = (byte) ((deviceSettings.getConstantMaxStopValue() * multiplier)%256.0);

        // Accept times are single bytes, so only values up to 255 survive unchanged.
        settings[120] = (byte) deviceSettings.getConstantMinAcceptTime();
        settings[121] = (byte) deviceSettings.getConstantMaxAcceptTime();

        // The Kp gain is sent as its raw IEEE-754 float bits, low byte first: 1.0f is 0x3F800000
        // and gives 0x00, 0x00, 0x80, 0x3F in bytes 114 to 117.
        float pidKpValue = deviceSettings.getPidKpValue();
        int intBits = Float.floatToIntBits(pidKpValue);
        settings[114] = (byte) (intBits & 0xFF);
        settings[115] = (byte) ((intBits >> 8) & 0xFF);
        settings[116] = (byte) ((intBits >> 16) & 0xFF);
        settings[117] = (byte) ((intBits >> 24) & 0xFF);

        settings[122] = (byte) (deviceSettings.getAmountControlSetting());
        // The amount is truncated to an int and written as four bytes, low byte first: 70000 is
        // 0x00011170 and gives 0x70, 0x11, 0x01, 0x00 in 123 to 126.
        int amountValue = (int) (deviceSettings.getAmountValue());
        settings[123] = (byte) amountValue;
        settings[124] = (byte) (amountValue >> 8);
        settings[125] = (byte) (amountValue >> 16);
        settings[126] = (byte) (amountValue >> 24);

        // Minimum speed is scaled by 100 here, while the PS2 layout sends it unscaled.
        settings[128] = (byte) ((int)(deviceSettings.getMinSpeedValue() * 100)/256);
        settings[127] = (byte) ((int)(deviceSettings.getMinSpeedValue() * 100)%256);

        settings[129] = (byte) deviceSettings.getMinSpeedWaitingTime();

        // Power limit is scaled by 10 into bytes 130 and 131; the PS2 layout has no power-limit
        // field.
        settings[131] = (byte) ((deviceSettings.getPowerLimitValue() * 10)/256.0);
        settings[130] = (byte) ((deviceSettings.getPowerLimitValue() * 10)%256.0);

        settings[134] = (byte) (deviceSettings.getBinaryOutputSettings());
        // Reset time is split into value/60 and value%60 like the timer fields, and a reset time
        // above zero also sets bit 7 of byte 73.
        settings[135] = (byte) ((deviceSettings.getAmountResetTime())/60);
        settings[136] = (byte) ((deviceSettings.getAmountResetTime())%60);
        settings[137] = (byte) deviceSettings.getSunSensorModifierValue();
        // The serial is used only when its decimal string has exactly eight characters, and it is
        // sent as four decimal pairs, so 12345678 gives 12, 34, 56, 78. Any other length leaves
        // bytes 138 to 141 at zero.
        String sensorId = String.valueOf(deviceSettings.getSunSensorSerialId());
        if (sensorId.length() == 8) {
            settings[138] = (byte) Integer.parseInt(sensorId.substring(0, 2));
            settings[139] = (byte) Integer.parseInt(sensorId.substring(2, 4));
            settings[140] = (byte) Integer.parseInt(sensorId.substring(4, 6));
            settings[141] = (byte) Integer.parseInt(sensorId.substring(6, 8));
        }

        // The surface-pump bit stays false unless the pump profile checks below set it.
        boolean isCS = false;

        // Looks up the pump profile by pump number; with no profile the bit stays false.
        PumpDatabase pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        if (pumpDatabase != null) {
            if ((pumpDatabase.getPumpType().equals("CS"))) {
                isCS = true;
            }
            // This check runs after the pump-type check and replaces its result, so for the
            // matching controller with a Custom profile the surface-pump flag from the settings
            // decides the bit.
            if (pumpDatabase.getPumpController().equals("PSk2-100") && pumpDatabase.getPumpType().equals("Custom")) {
                isCS = deviceSettings.isSurfacePumpFlag();
            }
        }
        // Three flags: the surface-pump bit in bit 2, min speed check in bit 1, weak grid mode in
        // bit 0.
        settings[142] = (byte) ((((((byte) (isCS ? 1 : 0) << 1)
                | (byte) (deviceSettings.isMinSpeedCheckFlag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isWeakGridModeFlag() ? 1 : 0)));

        // For factors above 1 the byte carries 1000/factor*100, rounded: a factor of 1000 gives
        // 100, and 500 gives 200, stored as -56. Factors of 1 or less fall back to 100, the same
        // value a factor of 1000 gives.
        if (deviceSettings.getDMAnalogInput1Factor() > 1) {
            settings[143] = (byte) (Math.round(1000/deviceSettings.getDMAnalogInput1Factor()*100));

        } else {
            settings[143] = (100);
        }

        // The input-2 factor at 144 follows the same rule.
        if (deviceSettings.getDMAnalogInput2Factor() > 1) {
            settings[144] = (byte) (Math.round(1000/deviceSettings.getDMAnalogInput2Factor()*100));

        } else {
            settings[144] = (100);
        }
        // Delays, evo settings and restart settings each go out as one byte, so values above 255
        // keep only their low eight bits.
        settings[150] = (byte) (deviceSettings.getPressureControl1Delay());
        settings[151] = (byte) (deviceSettings.getConstantEvoSettings());

        settings[152] = (byte) (deviceSettings.getConstantMinRestartSettings());
        settings[153] = (byte) (deviceSettings.getConstantMaxRestartSettings());
        settings[154] = (byte) (deviceSettings.getConstantMinRestartValue());
        settings[155] = (byte) (deviceSettings.getConstantMaxRestartValue());
        // The control-2 delay sits at 161, after the control-2 start and stop fields.
        settings[161] = (byte) (deviceSettings.getPressureControl2Delay());

        // Bytes 162 and 163 are never written and stay zero.
        return settings;
    }

    /**
     * Fills the 164-byte PS2 installation image from DeviceSettings with the same encodings as the
     * DM image but a different layout. The name starts at 15 instead of 18, and shared fields sit
     * at the same or lower indices. There are no motor characteristic, power-limit or Smart PSU
     * fields, while current limit and a UART flag are added. Input mode 4 is also possible, and
     * speed limit and minimum speed are sent unscaled. Indices never written, such as 4 to 14, go
     * out as zero.
     */
    private byte[] getPS2InstallationSettings() {
        final int PS2_INSTALLATION_SETTINGS_SIZE = 164;
        byte[] settings = new byte[PS2_INSTALLATION_SETTINGS_SIZE];
        DeviceSettings deviceSettings = DeviceSettings.getInstance();
        // Same four-byte key id requirement as the DM image.
        settings[0] = deviceSettings.getkeyId()[0];
        settings[1] = deviceSettings.getkeyId()[1];
        settings[2] = deviceSettings.getkeyId()[2];
        settings[3] = deviceSettings.getkeyId()[3];

        String pumpName = deviceSettings.getPumpName();
        // The name takes 15..44, up to 30 characters, zero-padded.
        for (int i = 15; i < 45; i++) {
            if (pumpName.length() > (i - 15)) {
                settings[i] = (byte) pumpName.charAt(i - 15);
            } else {
                settings[i] = 0;
            }
        }
        // Pump number low byte at 45 and high byte at 46; byte 47 holds the controller type, and
        // no motor characteristic byte follows.
        settings[46] = (byte) (deviceSettings.getPumpNo() / 256);
        settings[45] = (byte) (deviceSettings.getPumpNo() % 256);

        settings[47] = (byte) deviceSettings.getControllerType();

        // TDH and cable length use the same splits as in the DM image, at 48 to 51.
        settings[49] = (byte) (deviceSettings.getTDHValue() / 256.0);
        settings[48] = (byte) (deviceSettings.getTDHValue() % 256.0);

        settings[51] = (byte) (deviceSettings.getCableLengthValue() / 256);
        settings[50] = (byte) (deviceSettings.getCableLengthValue() % 256);

        int cableWidth = deviceSettings.getCableSizeValue();
        Log.i(TAG, "getPS2InstallationSettings: cableSizeValue >> " + cableWidth);
        // Same cable-size table as the DM image, written to byte 52; unlisted sizes leave it at
        // zero.
        switch (cableWidth) {
            case 0:
                settings[52] = 0;
                break;
            case 25:
                settings[52] = 1;
                break;
            case 40:
                settings[52] = 2;
                break;
            case 60:
                settings[52] = 3;
                break;
            case 80:
                settings[52] = 4;
                break;
            case 100:
                settings[52] = 5;
                break;
            case 160:
                settings[52] = 6;
                break;
            case 250:
                settings[52] = 7;
                break;
            case 21:
                settings[52] = 8;
                break;
            case 33:
                settings[52] = 9;
                break;
            case 53:
                settings[52] = 10;
                break;
            case 84:
                settings[52] = 11;
                break;
            case 133:
                settings[52] = 12;
                break;
            case 168:
                settings[52] = 13;
                break;
            case 212:
                settings[52] = 14;
                break;
            case 336:
                settings[52] = 15;
                break;
            case 424:
                settings[52] = 16;
                break;
            case 534:
                settings[52] = 17;
                break;
            case 674:
                settings[52] = 18;
                break;
            case 850:
                settings[52] = 19;
                break;
            case 1072:
                settings[52] = 20;
                break;
            case 1270:
                settings[52] = 21;
                break;
            case 1520:
                settings[52] = 22;
                break;
            case 1770:
                settings[52] = 23;
                break;
            case 2030:
                settings[52] = 24;
                break;
            case 2530:
                settings[52] = 25;
                break;
            case 350:
                settings[52] = 26;
                break;
            case 500:
                settings[52] = 27;
                break;
            case 750:
                settings[52] = 28;
                break;
            case 950:
                settings[52] = 29;
                break;
            case 1200:
                settings[52] = 30;
                break;
            case 1500:
                settings[52] = 31;
                break;
            case 1850:
                settings[52] = 32;
                break;
            case 2400:
                settings[52] = 33;
                break;
        }

        settings[53] = (byte) deviceSettings.getSampleRateValue();


        // Source selectors go to 85 and 94 here.
        settings[85] = (byte) deviceSettings.getPressureControl1Source();

        settings[94] = (byte) deviceSettings.getConstantValueSource();

        // Bytes 119 and 120 are always 0x06, as 132 and 133 are in the DM image.
        settings[119] = 0x06;

        settings[120] = 0x06;

        // start and stop play the part of p1Start and p1Stop in the DM image, including being
        // replaced in the input-2 block for combined sources.
        int start = 0, stop = 0;
        if (deviceSettings.isPressureTDHOverrideFlag()) {
            settings[54] = 0x02; // Analog input mode
            settings[56] = (byte) (((int)(deviceSettings.getDMAnalogInput1Range() * 100))/256); // Analog input range
            settings[55] = (byte) (((int)(deviceSettings.getDMAnalogInput1Range() * 100))%256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                start = (int) (deviceSettings.getPressureInputControl1Value1() * 100);
                stop = (int) (deviceSettings.getPressureInputControl1Value2() * 100);
            }

        } else if (deviceSettings.isPressureWLMFlag()) {

            settings[54] = 0x03; // WLM

            settings[56] = (byte) (((int) (deviceSettings.getDMAnalogInput1Range() * 10))/256); // Analog input range
            settings[55] = (byte) (((int) (deviceSettings.getDMAnalogInput1Range() * 10))%256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                start = (int) (deviceSettings.getPressureInputControl1Value1() * 10);
                stop = (int) (deviceSettings.getPressureInputControl1Value2() * 10);
            }
        } else if (deviceSettings.isPressureSensorFlag()) {


            settings[54] = 0x01; // Pressure transducer

            settings[56] = (byte) (((int)(deviceSettings.getDMAnalogInput1Range() * 100))/256); // Analog input range
            settings[55] = (byte) (((int)(deviceSettings.getDMAnalogInput1Range() * 100))%256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                start = (int) (deviceSettings.getPressureInputControl1Value1() * 100);
                stop = (int) (deviceSettings.getPressureInputControl1Value2() * 100);
            }

        } else if (deviceSettings.isSpeedPoti1Flag()) {
            // Extra mode 4 is reached only when no earlier input-1 flag is set, and it uses the
            // range scale of 100 like the pressure modes.
            settings[54] = 0x04;

            settings[56] = (byte) (((int) (deviceSettings.getDMAnalogInput1Range() * 100))/256); // Analog input range
            settings[55] = (byte) (((int) (deviceSettings.getDMAnalogInput1Range() * 100))%256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                start = (int) (deviceSettings.getPressureInputControl1Value1() * 100);
                stop = (int) (deviceSettings.getPressureInputControl1Value2() * 100);
            }

        } else {
            settings[54] = 0x00;

            settings[56] = (byte) (((int)(deviceSettings.getDMAnalogInput1Range() * 100))/256); // Analog input range
            settings[55] = (byte) (((int)(deviceSettings.getDMAnalogInput1Range() * 100))%256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                start = (int) (deviceSettings.getPressureInputControl1Value1() * 100);
                stop = (int) (deviceSettings.getPressureInputControl1Value2() * 100);
            }
        }

        // Offsets keep the +1000 shift, at 57 and 58 for input 1 and at 62 and 63 for input 2.
        settings[58] = (byte) ((deviceSettings.getDMAnalogInput1Offset() + 1000) / 256); // Analog input offset
        settings[57] = (byte) ((deviceSettings.getDMAnalogInput1Offset() + 1000) % 256);

        int start2 = 0, stop2 = 0;
        if (deviceSettings.isPressureTDHOverrideFlag2()) {
            settings[59] = 0x02;
            settings[61] = (byte) (((int)(deviceSettings.getDMAnalogInput2Range() * 100))/256); // Analog input range
            settings[60] = (byte) (((int)(deviceSettings.getDMAnalogInput2Range() * 100))%256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                start = (int) (deviceSettings.getPressureInputControl1Value1() * 100);
                stop = (int) (deviceSettings.getPressureInputControl1Value2() * 100);
            }
            start2 = (int) (deviceSettings.getPressureInputControl2Value1() * 100);
            stop2 = (int) (deviceSettings.getPressureInputControl2Value2() * 100);
        } else if (deviceSettings.isPressureWLMFlag2()) {
            settings[59] = 0x03;
            settings[61] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 10))/256); // Analog input range
            settings[60] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 10))%256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                start = (int) (deviceSettings.getPressureInputControl1Value1() * 10);
                stop = (int) (deviceSettings.getPressureInputControl1Value2() * 10);
            }
            start2 = (int) (deviceSettings.getPressureInputControl2Value1() * 10);
            stop2 = (int) (deviceSettings.getPressureInputControl2Value2() * 10);
        } else if (deviceSettings.isPressureSensor2Flag()) {
            settings[59] = 0x01;

            settings[61] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 100))/256); // Analog input range
            settings[60] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 100))%256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                start = (int) (deviceSettings.getPressureInputControl1Value1() * 100);
                stop = (int) (deviceSettings.getPressureInputControl1Value2() * 100);
            }
            start2 = (int) (deviceSettings.getPressureInputControl2Value1() * 100);
            stop2 = (int) (deviceSettings.getPressureInputControl2Value2() * 100);
        } else if (deviceSettings.isSpeedPoti2Flag()) {
            // Mode 4 for input 2 as well, checked after the second pressure sensor flag.
            settings[59] = 0x04;

            settings[61] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 100))/256); // Analog input range
            settings[60] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 100))%256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                start = (int) (deviceSettings.getPressureInputControl1Value1() * 100);
                stop = (int) (deviceSettings.getPressureInputControl1Value2() * 100);
            }
            start2 = (int) (deviceSettings.getPressureInputControl2Value1() * 100);
            stop2 = (int) (deviceSettings.getPressureInputControl2Value2() * 100);
        } else {
            settings[59] = 0x00;
            settings[61] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 100))/256); // Analog input range
            settings[60] = (byte) (((int) (deviceSettings.getDMAnalogInput2Range() * 100))%256);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal())
                    || (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal())) {
                start = (int) (deviceSettings.getPressureInputControl1Value1() * 100);
                stop = (int) (deviceSettings.getPressureInputControl1Value2() * 100);
            }
            start2 = (int) (deviceSettings.getPressureInputControl2Value1() * 100);
            stop2 = (int) (deviceSettings.getPressureInputControl2Value2() * 100);
        }

        settings[63] = (byte) ((deviceSettings.getDMAnalogInput2Offset() + 1000) / 256); // Analog input offset
        settings[62] = (byte) ((deviceSettings.getDMAnalogInput2Offset() + 1000) % 256);

        // As in the DM image, control-1 values are written after both input blocks, so for
        // combined sources the input-2 scale is the one sent.
        settings[87] = (byte) (start / 256);
        settings[86] = (byte) (start % 256);
        settings[89] = (byte) (stop / 256);
        settings[88] = (byte) (stop % 256);

        // Control-2 start and stop go to 144 to 147.
        settings[145] = (byte) (start2 / 256);
        settings[144] = (byte) (start2 % 256);
        settings[147] = (byte) (stop2 / 256);
        settings[146] = (byte) (stop2 % 256);

        if (deviceSettings.isFlowMeterFlag()) {
            if (deviceSettings.isFlowMeterSwapUnitFlag()) {
                settings[64] = 0x02;
            } else {
                settings[64] = 0x01;
            }
        } else {
            settings[64] = 0;
        }
        // Flow range split into four decimal pairs at 65 to 68, as in the DM image.
        String string = sequenceFormat.format(deviceSettings.getFlowMeterRange());
        settings[65] = Byte.valueOf(string.substring(0, 2));
        settings[66] = Byte.valueOf(string.substring(2, 4));
        settings[67] = Byte.valueOf(string.substring(4, 6));
        settings[68] = Byte.valueOf(string.substring(6, 8));

        // Same shift pattern as DM byte 73 but with other flags: bit 7 is set when the pump number
        // is either of the two listed numbers. Then come min speed check in bit 6, current limit
        // bit 5, battery high-run bit 4, battery mode bit 3, stop-false-flow prevention bit 2,
        // credit mode bit 1 and tank-full delay bit 0.
        settings[69] = (byte) ((((((((((((((
                (byte) ((deviceSettings.getPumpNo() == 5019
                        || deviceSettings.getPumpNo() == 5058) ? 1 : 0) << 1)
                | (byte) (deviceSettings.isMinSpeedCheckFlag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isCurrentLimitFlag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isBatteryModeHighRunFlag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isBatteryModeFlag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isStopFalseFlowPreventionFlag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isCreditModeFlag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isTankFullDelayFlag() ? 1 : 0));

        // Clock bytes at 70 to 75 follow the DM rules: zero-based day, Calendar month, a year
        // offset from 2000 with a floor of 1, and all zero unless SYNCHRONIZE_TIME is true.
        if (extras.getBoolean(Global.SYNCHRONIZE_TIME)) {
            Calendar c = Calendar.getInstance();
            settings[70] = (byte) c.get(Calendar.SECOND);
            settings[71] = (byte) c.get(Calendar.MINUTE);
            settings[72] = (byte) c.get(Calendar.HOUR_OF_DAY);
            settings[73] = (byte) (c.get(Calendar.DAY_OF_MONTH) - 1);
            settings[74] = (byte) c.get(Calendar.MONTH);
            settings[75] = (byte) Math.max(c.get(Calendar.YEAR) - 2000, 1);
        }

        if (deviceSettings.isSpeedLimitFlag()) {
            settings[76] = 1;
        } else if(deviceSettings.isPumpOffFlag()) {
            settings[76] = 2;
        } else {
            settings[76] = 0;
        }
        // The speed limit is only truncated to an int, not scaled by 100 as in the DM image, so
        // 45.7 goes out as 45.
        settings[78] = (byte) ((int)(deviceSettings.getSpeedLimitValue())/256);
        settings[77] = (byte) ((int)(deviceSettings.getSpeedLimitValue())%256);

        // Timer mode goes to 79 and the on and off hours and minutes to 80 to 83, with the same
        // rules as DM.
        if (deviceSettings.isCountdownTimerFlag()) {
            settings[79] = 1;
            settings[80] = (byte) (deviceSettings.getTimerOnValue()/60);
            settings[81] = (byte) (deviceSettings.getTimerOnValue()%60);
            settings[82] = (byte) (deviceSettings.getTimerOffValue()/60);
            settings[83] = (byte) (deviceSettings.getTimerOffValue()%60);
        } else if(deviceSettings.isClockTimerFlag()) {
            settings[79] = 2;
            settings[80] = (byte) (deviceSettings.getTimerOnValue()/60);
            settings[81] = (byte) (deviceSettings.getTimerOnValue()%60);
            settings[82] = (byte) (deviceSettings.getTimerOffValue()/60);
            settings[83] = (byte) (deviceSettings.getTimerOffValue()%60);
        } else {
            settings[79] = 0;
            settings[80] = 0;
            settings[81] = 0;
            settings[82] = 0;
            settings[83] = 0;
        }
        if (deviceSettings.isPressureInputControl1Flag()) {
            if(deviceSettings.isPressureSwitchControl1Flag()) {
                settings[84] = 2;
            } else {
                settings[84] = 1;
            }
        } else {
            settings[84] = 0;
        }
        // The pressure control 2 mode goes to 143, away from the control-1 byte at 84.
        if (deviceSettings.isPressureInputControl2Flag()) {
            if (deviceSettings.isPressureSwitchControl2Flag()) {
                settings[143] = 2;
            } else {
                settings[143] = 1;
            }
        } else {
            settings[143] = 0;
        }
        // Sunswitch settings and the two limits, each divided by 10, at 90 to 92.
        settings[90] = (byte) deviceSettings.getSunswitchSettings();
        settings[91] = (byte) (deviceSettings.getSunswitchLimitValue1()/10);
        settings[92] = (byte) (deviceSettings.getSunswitchLimitValue2()/10);

        int constantValueSetting = deviceSettings.getConstantValueSetting();
        settings[93] = (byte) constantValueSetting;

        // Setting types 3, 4 and 6 are sent with two decimals, all others with one
        int multiplier
                = constantValueSetting == 3
                || constantValueSetting == 4
                || constantValueSetting == 6 ? 100
                : 10;
        // Same scaling rule as the DM image; set point at 95 and 96, min stop at 97 and 98, max
        // stop at 103 and 104, around the Kp bytes at 99 to 102.
        settings[96] = (byte) ((deviceSettings.getConstantSetPointValue() * multiplier)/256.0);
        settings[95] = (byte) ((deviceSettings.getConstantSetPointValue() * multiplier)%256.0);

        settings[98] = (byte) ((deviceSettings.getConstantMinStopValue() * multiplier)/256.0);
        settings[97] = (byte) ((deviceSettings.getConstantMinStopValue() * multiplier)%256.0);

        settings[104] = (byte) ((deviceSettings.getConstantMaxStopValue() * multiplier)/256.0);
        settings[103] = (byte) ((deviceSettings.getConstantMaxStopValue() * multiplier)%256.0);

        settings[105] = (byte) deviceSettings.getConstantMinAcceptTime();
        settings[106] = (byte) deviceSettings.getConstantMaxAcceptTime();

        // Raw float bits of Kp, low byte first, at 99 to 102.
        float pidKpValue = deviceSettings.getPidKpValue();
        int intBits = Float.floatToIntBits(pidKpValue);
        settings[99] = (byte) (intBits & 0xFF);
        settings[100] = (byte) ((intBits >> 8) & 0xFF);
        settings[101] = (byte) ((intBits >> 16) & 0xFF);
        settings[102] = (byte) ((intBits >> 24) & 0xFF);

        // Amount control setting at 107, then the 32-bit amount value low byte first at 108 to
        // 111.
        settings[107] = (byte) (deviceSettings.getAmountControlSetting());
        int amountValue = (int) (deviceSettings.getAmountValue());
        settings[108] = (byte) amountValue;
        settings[109] = (byte) (amountValue >> 8);
        settings[110] = (byte) (amountValue >> 16);
        settings[111] = (byte) (amountValue >> 24);

        // Current limit is scaled by 10 into a single byte, so 12.5 gives 125, and 20 gives 200,
        // stored as -56.
        settings[115] = (byte) (deviceSettings.getCurrentLimitValue() * 10);

        // Minimum speed is truncated to an int with no scaling, low byte at 116 and high byte at
        // 117.
        settings[117] = (byte) ((int)(deviceSettings.getMinSpeedValue())/256);
        settings[116] = (byte) ((int)(deviceSettings.getMinSpeedValue())%256);

        settings[118] = (byte) (deviceSettings.getMinSpeedWaitingTime());

        settings[121] = (byte) (deviceSettings.getBinaryOutputSettings());
        // Five flags: UART activation in bit 4, atmospheric input 2 bit 3, atmospheric input 1 bit
        // 2, atmospheric possible bit 1, and amount reset time above zero bit 0. Because << binds
        // tighter than |, the final shift moves the packed flags before the reset bit is ORed into
        // bit 0.
        settings[122] = (byte) ((((((((byte) (deviceSettings.isActivateUartFlag() ? 1 : 0) << 1)
                | (byte) (deviceSettings.isAtmosphericInput2Flag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isAtmosphericInput1Flag() ? 1 : 0)) << 1)
                | (byte) (deviceSettings.isAtmosphericPossibleFlag() ? 1 : 0)) << 1
                | (byte) ((deviceSettings.getAmountResetTime() > 0) ? 1 : 0));
        // Reset time as value/60 and value%60 at 123 and 124.
        settings[123] = (byte) ((deviceSettings.getAmountResetTime())/60);
        settings[124] = (byte) ((deviceSettings.getAmountResetTime())%60);

        settings[125] = (byte) deviceSettings.getSunSensorModifierValue();
        // Sensor serial pairs go to 126 to 129, and only for an eight-character serial.
        String sensorId = String.valueOf(deviceSettings.getSunSensorSerialId());
        if (sensorId.length() == 8) {
            settings[126] = (byte) Integer.parseInt(sensorId.substring(0, 2));
            settings[127] = (byte) Integer.parseInt(sensorId.substring(2, 4));
            settings[128] = (byte) Integer.parseInt(sensorId.substring(4, 6));
            settings[129] = (byte) Integer.parseInt(sensorId.substring(6, 8));
        }

        // Same factor encoding as the DM image, at 130 and 131.
        if (deviceSettings.getDMAnalogInput1Factor() > 1) {
            settings[130] = (byte) (Math.round(1000/deviceSettings.getDMAnalogInput1Factor()*100));

        } else {
            settings[130] = (100);
        }

        if (deviceSettings.getDMAnalogInput2Factor() > 1) {
            settings[131] = (byte) (Math.round(1000/deviceSettings.getDMAnalogInput2Factor()*100));

        } else {
            settings[131] = (100);
        }
        // Control-1 delay, evo setting and restart settings fill 137 to 142, and the control-2
        // delay goes to 148.
        settings[137] = (byte) (deviceSettings.getPressureControl1Delay());

        settings[138] = (byte) (deviceSettings.getConstantEvoSettings());

        settings[139] = (byte) (deviceSettings.getConstantMinRestartSettings());
        settings[140] = (byte) (deviceSettings.getConstantMaxRestartSettings());
        settings[141] = (byte) (deviceSettings.getConstantMinRestartValue());
        settings[142] = (byte) (deviceSettings.getConstantMaxRestartValue());
        settings[148] = (byte) (deviceSettings.getPressureControl2Delay());

        // Bytes 132 to 136 and 149 onward are never written and stay zero.
        return settings;
    }
}
