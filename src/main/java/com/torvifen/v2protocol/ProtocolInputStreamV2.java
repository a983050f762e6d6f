/*
 * Decodes the installation-settings reply byte arrays of two device classes into the shared
 * DeviceSettings object and into an Android Bundle of status extras. setDMInstallationSettings and
 * setPS2InstallationSettings each check a minimum array length and then read fixed byte offsets.
 * They combine byte pairs and quads low byte first, scale them by fixed divisors, and map code
 * bytes to flags or table values. Both write TIME_CORRUPT, SETTINGS_CORRUPT and TIME_DIFFERENCE
 * into the static extras Bundle, which only the public constructor assigns, so a Bundle must be
 * supplied that way before either parse reaches those writes. Several steps read back values
 * written earlier in the same parse, such as the software version string and the pressure and
 * constant source codes, so the order of the blocks matters.
 */
package com.torvifen.v2protocol;

import android.os.Bundle;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

/**
 * Apart from twoDigit, this class keeps no per-instance state. Both extras and deviceSettings are
 * static, so every instance, including the shared INSTANCE, reads and writes the same two
 * references.
 */
public class ProtocolInputStreamV2 {

    /**
     * Built through the private constructor, which leaves extras untouched. Parsing through this
     * instance therefore relies on a call to the public constructor having set the static Bundle
     * before a parse writes its extras.
     */
    private static final ProtocolInputStreamV2 INSTANCE = new ProtocolInputStreamV2();
    /**
     * Minimum reply length for the DM parse. The highest index it reads is 158, the leasing mode
     * byte, so 159 bytes is the smallest array that keeps every read in bounds.
     */
    private static final int DM_INSTALLATION_SETTINGS_LENGTH = 159;
    /**
     * Minimum reply length for the PS2 parse, one more than its highest read index, 145.
     */
    private static final int PS2_INSTALLATION_SETTINGS_LENGTH = 146;
    /**
     * Static, so the Bundle passed to the most recent public-constructor call is the one both
     * parse methods write into and getExtras returns. It stays null until that constructor runs,
     * and the parse methods would then throw NullPointerException at their first extras write.
     */
    private static Bundle extras;
    /**
     * Reassigned from DeviceSettings.getInstance() at the start of each parse; every setter and
     * getter call in the parse methods goes through this reference.
     */
    private static DeviceSettings deviceSettings;
    /**
     * Formats a number as at least two digits with a leading zero, e.g. 7 becomes "07" and 45
     * stays "45"; values of 100 or more keep three digits. DecimalFormat is not synchronized, so
     * one instance should not run its parse methods on several threads at once.
     */
    private DecimalFormat twoDigit = new DecimalFormat("00");

    /**
     * Stores the given Bundle in the static extras field, replacing any Bundle stored by an
     * earlier construction, for all instances including INSTANCE. That Bundle then receives
     * TIME_CORRUPT, SETTINGS_CORRUPT and TIME_DIFFERENCE from both parse methods.
     */
    public ProtocolInputStreamV2(Bundle activity) {
        extras = activity;
    }

    /**
     * Used to build INSTANCE; extras keeps whatever value it already has.
     */
    private ProtocolInputStreamV2() {
    }

    /**
     * Get the shared ProtocolInputStreamV2
     *
     * @return the shared ProtocolInputStreamV2 instance
     */
    public static ProtocolInputStreamV2 getInstance() {
        // The returned object shares extras and deviceSettings with any instance built through the
        // public constructor, since both fields are static.
        return INSTANCE;
    }

    /**
     * Parses a DM-class reply, stored as device class 3, field by field into DeviceSettings and
     * then fills the extras Bundle. An array shorter than 159 bytes returns at once with nothing
     * written, and a null array throws at the length check. Index 0 is not read.
     */
    public void setDMInstallationSettings(byte[] response) {

        if (response.length < DM_INSTALLATION_SETTINGS_LENGTH) {
            return;
        }

        // The device class is written first. If a later step throws, this value and the fields
        // already written stay set, while later fields are not written by this call.
        deviceSettings = DeviceSettings.getInstance();
        deviceSettings.setDeviceClass(3);


        String pumpId;
        // Joins bytes 1 to 4, each formatted by twoDigit, into one decimal string; e.g. 12, 3, 45
        // and 6 give "12034506" and pump id 12034506. The bytes go to format without
        // handleUnsigned, as Java signed byte values.
        pumpId = twoDigit.format(response[1]) + twoDigit.format(response[2]) +
                twoDigit.format(response[3]) + twoDigit.format(response[4]);

        // Integer.parseInt throws NumberFormatException when the joined text is not a valid int,
        // for example when it exceeds int range or a minus sign lands after the first character.
        // The parse then stops here, with only the earlier fields written.
        deviceSettings.setPumpId(Integer.parseInt(pumpId));

        // A hardware version is the single handled byte as text, e.g. 4 gives "4"; software
        // versions join two bytes with a dot.
        deviceSettings.setDMHardwareVersion(SecurityUtils.handleUnsigned(response[5]) + "");

        // The software version string is "major.minor" from bytes 6 and 7, e.g. 4 and 28 give
        // "4.28". It is parsed back later with Double.parseDouble and compared with 4.27, so minor
        // 3 gives 4.3, which passes, while minor 100 gives 4.1, which does not.
        deviceSettings.setDMSoftwareVersion(SecurityUtils.handleUnsigned(response[6]) + "." +
                SecurityUtils.handleUnsigned(response[7]));

        // Pump and smart PSU versions use the same layout as the DM versions: bytes 8 to 10 and 11
        // to 13.
        deviceSettings.setPumpHardwareVersion(SecurityUtils.handleUnsigned(response[8]) + "");

        deviceSettings.setPumpSoftwareVersion(SecurityUtils.handleUnsigned(response[9]) + "." +
                SecurityUtils.handleUnsigned(response[10]));

        deviceSettings.setSmartPSUHardwareVersion(SecurityUtils.handleUnsigned(response[11]) + "");

        deviceSettings.setSmartPSUSoftwareVersion(SecurityUtils.handleUnsigned(response[12]) + "." +
                SecurityUtils.handleUnsigned(response[13]));

        // Reads the 30-byte name field at indices 14 to 43. Non-zero bytes are appended in order
        // and zero bytes are skipped wherever they sit, so padding in the middle of the field does
        // not end the name.
        String pumpName = "";
        for (int i = 14; i < 44; i++) {
            if (response[i] != 0x00) {
                pumpName += (char) response[i];
            }
        }
        // An all-zero name field yields an empty string, so setPumpName is not called and the
        // stored pump name is left untouched.
        if (!pumpName.equals("")) {
            deviceSettings.setPumpName(pumpName);
        }

        // Little-endian 16-bit value from bytes 44 and 45; e.g. handled values 57 and 19 give 57 +
        // 19 * 256 = 4921.
        int pumpNo = SecurityUtils.handleUnsigned(response[44]) +
                SecurityUtils.handleUnsigned(response[45]) * 256;

        // The raw number is stored before the profile lookup. The SETTINGS_CORRUPT step further
        // down may replace it with 0.
        deviceSettings.setPumpNo(pumpNo);

        // In this method the profile is used only for the null test that sets SETTINGS_CORRUPT
        // after the clock fields.
        PumpDatabase pumpDatabase = PumpDatabases.getProfile(pumpNo);

        deviceSettings.setControllerType(SecurityUtils.handleUnsigned(response[46]));

        deviceSettings.setMotorCharacteristicType(SecurityUtils.handleUnsigned(response[47]));

        // TDH and cable length are little-endian 16-bit values stored unscaled, e.g. 200 and 1
        // give 456.
        deviceSettings.setTDHValue(SecurityUtils.handleUnsigned(response[48]) +
                256 * SecurityUtils.handleUnsigned(response[49]));

        deviceSettings.setCableLengthValue(SecurityUtils.handleUnsigned(response[50]) +
                256 * SecurityUtils.handleUnsigned(response[51]));


        // Maps the cable-size code byte to a stored table value. Codes 0 and 1 both give 25, codes
        // 2 to 7 give an ascending run from 40 to 250, codes 8 to 25 a second ascending run from
        // 21 to 2530, and codes 26 to 33 a third from 350 to 2400. Any code above 33 falls to the
        // default and is stored as 25, the same as code 0.
        switch (SecurityUtils.handleUnsigned(response[52])) {
            case 0:
            case 1:
                deviceSettings.setCableSizeValue(25);
                break;
            case 2:
                deviceSettings.setCableSizeValue(40);
                break;
            case 3:
                deviceSettings.setCableSizeValue(60);
                break;
            case 4:
                deviceSettings.setCableSizeValue(80);
                break;
            case 5:
                deviceSettings.setCableSizeValue(100);
                break;
            case 6:
                deviceSettings.setCableSizeValue(160);
                break;
            case 7:
                deviceSettings.setCableSizeValue(250);
                break;
            case 8:
                deviceSettings.setCableSizeValue(21);
                break;
            case 9:
                deviceSettings.setCableSizeValue(33);
                break;
            case 10:
                deviceSettings.setCableSizeValue(53);
                break;
            case 11:
                deviceSettings.setCableSizeValue(84);
                break;
            case 12:
                deviceSettings.setCableSizeValue(133);
                break;
            case 13:
                deviceSettings.setCableSizeValue(168);
                break;
            case 14:
                deviceSettings.setCableSizeValue(212);
                break;
            case 15:
                deviceSettings.setCableSizeValue(336);
                break;
            case 16:
                deviceSettings.setCableSizeValue(424);
                break;
            case 17:
                deviceSettings.setCableSizeValue(534);
                break;
            case 18:
                deviceSettings.setCableSizeValue(674);
                break;
            case 19:
                deviceSettings.setCableSizeValue(850);
                break;
            case 20:
                deviceSettings.setCableSizeValue(1072);
                break;
            case 21:
                deviceSettings.setCableSizeValue(1270);
                break;
            case 22:
                deviceSettings.setCableSizeValue(1520);
                break;
            case 23:
                deviceSettings.setCableSizeValue(1770);
                break;
            case 24:
                deviceSettings.setCableSizeValue(2030);
                break;
            case 25:
                deviceSettings.setCableSizeValue(2530);
                break;
            case 26:
                deviceSettings.setCableSizeValue(350);
                break;
            case 27:
                deviceSettings.setCableSizeValue(500);
                break;
            case 28:
                deviceSettings.setCableSizeValue(750);
                break;
            case 29:
                deviceSettings.setCableSizeValue(950);
                break;
            case 30:
                deviceSettings.setCableSizeValue(1200);
                break;
            case 31:
                deviceSettings.setCableSizeValue(1500);
                break;
            case 32:
                deviceSettings.setCableSizeValue(1850);
                break;
            case 33:
                deviceSettings.setCableSizeValue(2400);
                break;
            default:
                deviceSettings.setCableSizeValue(25);
                break;
        }

        // Sample rate is the single handled byte, stored as is.
        deviceSettings.setSampleRateValue(SecurityUtils.handleUnsigned(response[53]));

        // These source and setting codes must be stored before the switches below. The
        // pressure-value and constant-value blocks read them back through
        // getPressureControl1Source and getConstantValueSetting, to pick a scale and to decide
        // whether to write at all.
        deviceSettings.setPressureControl1Source(SecurityUtils.handleUnsigned(response[85]));
        deviceSettings.setConstantValueSetting(SecurityUtils.handleUnsigned(response[104]));
        deviceSettings.setConstantValueSource(SecurityUtils.handleUnsigned(response[105]));
        deviceSettings.setDailyAmountSource(SecurityUtils.handleUnsigned(response[128]));
        deviceSettings.setCreditModeSource(SecurityUtils.handleUnsigned(response[129]));



        // Control mode byte 84 sets two flags: 1 enables pressure input control alone, 2 enables
        // input and switch control, and 0 or any other value clears both.
        switch (SecurityUtils.handleUnsigned(response[84])) {
            case 1:
                deviceSettings.setPressureInputControl1Flag(true);
                deviceSettings.setPressureSwitchControl1Flag(false);
                break;
            case 2:
                deviceSettings.setPressureInputControl1Flag(true);
                deviceSettings.setPressureSwitchControl1Flag(true);
                break;
            case 0:
            default:
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureSwitchControl1Flag(false);
        }


        // Raw little-endian threshold values, kept unscaled here. The sensor switches below divide
        // them by 100 or by 10 depending on sensor type, and store them only when the control
        // source includes the matching input.
        int pressureInputControl1Value1 = SecurityUtils.handleUnsigned(response[86]) +
                256 * SecurityUtils.handleUnsigned(response[87]);

        int pressureInputControl1Value2 = SecurityUtils.handleUnsigned(response[88]) +
                256 * SecurityUtils.handleUnsigned(response[89]);

        // The delay must be stored before the version block below, which copies
        // getPressureControl1Delay into control slot 2.
        deviceSettings.setPressureControl1Delay(SecurityUtils.handleUnsigned(response[146]));

        // Offset is the 16-bit value minus 1000, so the stored value can be negative: 232 and 3
        // give 232 + 768 - 1000 = 0, and two zero bytes give -1000.
        deviceSettings.setDMAnalogInput1Offset(SecurityUtils.handleUnsigned(response[57]) +
                256 * SecurityUtils.handleUnsigned(response[58]) - 1000);

        // Sensor type byte 54 sets three flags and chooses the scale. Types 1, 2 and 3 set the
        // sensor flag, with 2 also setting TDH override and 3 also setting WLM, while any other
        // value clears all three. Type 3 divides the range and control values by 10, and the rest
        // divide by 100; e.g. a raw range of 1000 becomes 100.0 for type 3 and 10.0 otherwise.
        switch (SecurityUtils.handleUnsigned(response[54])) {
            case 1:
                deviceSettings.setPressureSensorFlag(true);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setDMAnalogInput1Range((SecurityUtils.handleUnsigned(response[55]) +
                        256 * SecurityUtils.handleUnsigned(response[56])) / 100.0);
                // Control-1 values are written here only when the source includes input 1, that is
                // INPUT_1 or one of the three combined sources. The input-2 switch below writes
                // combined sources again and runs later, so its scale is the one that sticks. E.g.
                // raw 250 with sensor 1 of type 3 and sensor 2 of type 1 ends as 2.5, not 25.0.
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 100.0);
                }
                break;
            case 2:
                deviceSettings.setPressureSensorFlag(true);
                deviceSettings.setPressureTDHOverrideFlag(true);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setDMAnalogInput1Range((SecurityUtils.handleUnsigned(response[55]) +
                        256 * SecurityUtils.handleUnsigned(response[56])) / 100.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 100.0);
                }
                break;
            case 3:
                deviceSettings.setPressureSensorFlag(true);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(true);
                deviceSettings.setDMAnalogInput1Range((SecurityUtils.handleUnsigned(response[55]) +
                        256 * SecurityUtils.handleUnsigned(response[56])) / 10.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    // Type 3 divides control-1 values by 10, e.g. raw 250 becomes 25.0 rather than
                    // the 2.5 the other types give.
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 10.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 10.0);
                }
                break;
            case 0:
            default:
                deviceSettings.setPressureSensorFlag(false);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setDMAnalogInput1Range((SecurityUtils.handleUnsigned(response[55]) +
                        256 * SecurityUtils.handleUnsigned(response[56])) / 100.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 100.0);
                }
        }

        // Control-2 thresholds, mode and delay come from their own bytes 152 to 157 by default.
        // The block that follows may replace all four with the control-1 bytes.
        int pressureInputControl2Value1 = SecurityUtils.handleUnsigned(response[153]) +
                256 * SecurityUtils.handleUnsigned(response[154]);

        int pressureInputControl2Value2 = SecurityUtils.handleUnsigned(response[155]) +
                256 * SecurityUtils.handleUnsigned(response[156]);

        // Kept in a local rather than switched on directly, so the version block can substitute
        // byte 84 before the control-2 flags are set.
        int controlMode2 = SecurityUtils.handleUnsigned(response[152]);

        deviceSettings.setPressureControl2Delay(SecurityUtils.handleUnsigned(response[157]));


        // Newer firmware moves an input-2 pressure control into control slot 2
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27 &&
                deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
            // Runs when the parsed version exceeds 4.27 and control 1 is sourced from INPUT_2.
            // Setting the source to NO_SOURCE before the input-2 switch keeps that switch from
            // writing control-1 values, while the control-1 mode, threshold bytes 86 to 89 and
            // delay become control 2's. E.g. version "4.30" with source INPUT_2 and byte 84 = 2
            // leaves control 1 off and both control-2 flags on.
            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
            deviceSettings.setPressureInputControl1Flag(false);
            deviceSettings.setPressureSwitchControl1Flag(false);
            // Reads the delay stored from byte 146 earlier in this call, in place of byte 157.
            deviceSettings.setPressureControl2Delay(deviceSettings.getPressureControl1Delay());
            controlMode2 = SecurityUtils.handleUnsigned(response[84]);
            pressureInputControl2Value1 = SecurityUtils.handleUnsigned(response[86]) +
                    256 * SecurityUtils.handleUnsigned(response[87]);
            pressureInputControl2Value2 = SecurityUtils.handleUnsigned(response[88]) +
                    256 * SecurityUtils.handleUnsigned(response[89]);
        }

        // Same mapping as control 1: 1 sets input control, 2 sets input and switch control, and
        // anything else clears both.
        switch (controlMode2) {
            case 1:
                deviceSettings.setPressureInputControl2Flag(true);
                deviceSettings.setPressureSwitchControl2Flag(false);
                break;
            case 2:
                deviceSettings.setPressureInputControl2Flag(true);
                deviceSettings.setPressureSwitchControl2Flag(true);
                break;
            case 0:
            default:
                deviceSettings.setPressureInputControl2Flag(false);
                deviceSettings.setPressureSwitchControl2Flag(false);
        }

        // Input-2 offset uses the same minus-1000 rule as input 1, applied to bytes 62 and 63.
        deviceSettings.setDMAnalogInput2Offset(SecurityUtils.handleUnsigned(response[62]) +
                256 * SecurityUtils.handleUnsigned(response[63]) - 1000);

        // Mirrors the input-1 sensor switch on bytes 59 to 61, with type 3 dividing by 10.
        // Control-2 values are written in every branch, whatever the source. Control-1 values are
        // rewritten only for INPUT_2 and the combined sources, replacing what the input-1 switch
        // stored for combined sources.
        switch (SecurityUtils.handleUnsigned(response[59])) {
            case 1:
                deviceSettings.setPressureSensor2Flag(true);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setDMAnalogInput2Range((SecurityUtils.handleUnsigned(response[60]) +
                        256 * SecurityUtils.handleUnsigned(response[61])) / 100.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 100.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressureInputControl2Value1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressureInputControl2Value2 / 100.0);
                break;
            case 2:
                deviceSettings.setPressureSensor2Flag(true);
                deviceSettings.setPressureTDHOverrideFlag2(true);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setDMAnalogInput2Range((SecurityUtils.handleUnsigned(response[60]) +
                        256 * SecurityUtils.handleUnsigned(response[61])) / 100.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 100.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressureInputControl2Value1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressureInputControl2Value2 / 100.0);
                break;
            case 3:
                deviceSettings.setPressureSensor2Flag(true);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(true);
                deviceSettings.setDMAnalogInput2Range((SecurityUtils.handleUnsigned(response[60]) +
                        256 * SecurityUtils.handleUnsigned(response[61])) / 10.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 10.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 10.0);
                }
                // Control-2 thresholds follow the input-2 sensor type, so type 3 divides them by
                // 10.
                deviceSettings.setPressureInputControl2Value1(pressureInputControl2Value1 / 10.0);
                deviceSettings.setPressureInputControl2Value2(pressureInputControl2Value2 / 10.0);
                break;
            case 0:
            default:
                deviceSettings.setPressureSensor2Flag(false);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setDMAnalogInput2Range((SecurityUtils.handleUnsigned(response[60]) +
                        256 * SecurityUtils.handleUnsigned(response[61])) / 100.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 100.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressureInputControl2Value1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressureInputControl2Value2 / 100.0);
        }


        // Flow meter byte 64: 1 enables the meter, 2 enables it with swapped units, and other
        // values clear both flags.
        switch (SecurityUtils.handleUnsigned(response[64])) {
            case 1:
                deviceSettings.setFlowMeterFlag(true);
                deviceSettings.setFlowMeterSwapUnitFlag(false);
                break;
            case 2:
                deviceSettings.setFlowMeterFlag(true);
                deviceSettings.setFlowMeterSwapUnitFlag(true);
                break;
            case 0:
            default:
                deviceSettings.setFlowMeterFlag(false);
                deviceSettings.setFlowMeterSwapUnitFlag(false);
        }

        // Each of the four range bytes is clamped to 0 to 99 and used as one base-100 digit pair.
        // E.g. 1, 2, 3 and 4 give 1 * 1000000 + 2 * 10000 + 3 * 100 + 4 = 1020304, and a byte of
        // 150 counts as 99. The largest result, 99999999, fits in an int.
        int flowMeterValue0 = Math.max(Math.min(SecurityUtils.handleUnsigned(response[65]), 99), 0);
        int flowMeterValue1 = Math.max(Math.min(SecurityUtils.handleUnsigned(response[66]), 99), 0);
        int flowMeterValue2 = Math.max(Math.min(SecurityUtils.handleUnsigned(response[67]), 99), 0);
        int flowMeterValue3 = Math.max(Math.min(SecurityUtils.handleUnsigned(response[68]), 99), 0);
        deviceSettings.setFlowMeterRange(flowMeterValue0 * 1000000 + flowMeterValue1 * 10000 +
                flowMeterValue2 * 100 + flowMeterValue3);

        // Bit flags from byte 69, lowest bit first: 1, 2, 4, 8, 16, 32 and 64 each drive one
        // setter, and the 128 bit is not read. E.g. a byte of 5 sets the tank-full-delay and
        // false-flow-prevention flags and clears the rest.
        int workingModes1 = SecurityUtils.handleUnsigned(response[69]);
        deviceSettings.setTankFullDelayFlag((workingModes1 & 1) != 0);
        deviceSettings.setCreditModeFlag((workingModes1 & 2) != 0);
        deviceSettings.setStopFalseFlowPreventionFlag((workingModes1 & 4) != 0);
        deviceSettings.setPowerLimitFlag((workingModes1 & 8) != 0);
        deviceSettings.setAtmosphericPossibleFlag((workingModes1 & 16) != 0);
        deviceSettings.setAtmosphericInput1Flag((workingModes1 & 32) != 0);
        deviceSettings.setAtmosphericInput2Flag((workingModes1 & 64) != 0);

        // The year byte is an offset from 2000, so values below 13, meaning years before 2013,
        // mark the device clock as corrupt in the extras.
        if (SecurityUtils.handleUnsigned(response[75]) < 13) {
            extras.putBoolean(Global.TIME_CORRUPT, true);
        } else {
            extras.putBoolean(Global.TIME_CORRUPT, false);
        }
        // Settings are marked corrupt when the pump number is non-zero and getProfile returned
        // null. In that case the pump number stored above is reset to 0. A pump number of 0 counts
        // as not corrupt without needing a profile.
        if (pumpDatabase != null || pumpNo == 0) {
            extras.putBoolean(Global.SETTINGS_CORRUPT, false);
        } else {
            deviceSettings.setPumpNo(0);
            extras.putBoolean(Global.SETTINGS_CORRUPT, true);
        }
        // Builds the device clock from bytes 70 to 75 in the phone's default time zone. The year
        // is byte 75 plus 2000, byte 74 goes straight into Calendar's zero-based month, and byte
        // 73 plus one is the day; e.g. a day byte of 9 becomes day 10. GregorianCalendar is
        // lenient by default, so out-of-range fields roll over instead of throwing.
        Calendar calendar = new GregorianCalendar(
                SecurityUtils.handleUnsigned(response[75]) + 2000,
                SecurityUtils.handleUnsigned(response[74]),
                SecurityUtils.handleUnsigned(response[73]) + 1,
                SecurityUtils.handleUnsigned(response[72]),
                SecurityUtils.handleUnsigned(response[71]),
                SecurityUtils.handleUnsigned(response[70])
        );
        // TIME_DIFFERENCE is device clock minus phone clock in whole seconds, truncated toward
        // zero by toSeconds. A device 90.5 seconds ahead gives 90, and one running behind gives a
        // negative value.
        extras.putInt(Global.TIME_DIFFERENCE, (int) TimeUnit.MILLISECONDS.toSeconds(calendar.getTime().getTime() - new Date().getTime()));

        // Byte 76: 1 sets speed limit, 2 sets pump-off, and anything else clears both; this switch
        // never sets both flags at once.
        switch (SecurityUtils.handleUnsigned(response[76])) {
            case 1:
                deviceSettings.setSpeedLimitFlag(true);
                deviceSettings.setPumpOffFlag(false);
                break;
            case 2:
                deviceSettings.setSpeedLimitFlag(false);
                deviceSettings.setPumpOffFlag(true);
                break;
            case 0:
            default:
                deviceSettings.setSpeedLimitFlag(false);
                deviceSettings.setPumpOffFlag(false);
        }

        // Speed limit is the 16-bit value times 0.01, e.g. 208 and 7 give 2000 * 0.01 = 20.0. The
        // PS2 parse stores its speed limit unscaled.
        deviceSettings.setSpeedLimitValue((SecurityUtils.handleUnsigned(response[77]) +
                256 * SecurityUtils.handleUnsigned(response[78])) * 0.01);

        // Byte 79: 1 selects the countdown timer, 2 the clock timer, and anything else clears
        // both.
        switch (SecurityUtils.handleUnsigned(response[79])) {
            case 1:
                deviceSettings.setCountdownTimerFlag(true);
                deviceSettings.setClockTimerFlag(false);
                break;
            case 2:
                deviceSettings.setCountdownTimerFlag(false);
                deviceSettings.setClockTimerFlag(true);
                break;
            case 0:
            default:
                deviceSettings.setCountdownTimerFlag(false);
                deviceSettings.setClockTimerFlag(false);
        }

        // Timer values combine two bytes as first * 60 + second, e.g. 7 and 30 give 450: bytes 80
        // and 81 for on, 82 and 83 for off.
        deviceSettings.setTimerOnValue(60 * SecurityUtils.handleUnsigned(response[80]) +
                SecurityUtils.handleUnsigned(response[81]));

        deviceSettings.setTimerOffValue(60 * SecurityUtils.handleUnsigned(response[82]) +
                SecurityUtils.handleUnsigned(response[83]));

        // Sunswitch limits are the handled byte times 10, e.g. 25 gives 250.
        deviceSettings.setSunswitchSettings(SecurityUtils.handleUnsigned(response[90]));
        deviceSettings.setSunswitchLimitValue1(10 * SecurityUtils.handleUnsigned(response[91]));
        deviceSettings.setSunswitchLimitValue2(10 * SecurityUtils.handleUnsigned(response[92]));

        // Bits 1, 2, 4 and 8 of byte 93 each drive one smart PSU flag; shifting after masking does
        // not change the zero test. E.g. 6 sets only the timer-control and sun-control flags.
        int smartPSUSettings = SecurityUtils.handleUnsigned(response[93]);
        deviceSettings.setSmartPSUPermanentlyOnFlag((smartPSUSettings & 1) != 0);
        deviceSettings.setSmartPSUTimerControlFlag((smartPSUSettings & 2) >> 1 != 0);
        deviceSettings.setSmartPSUSunControlFlag((smartPSUSettings & 4) >> 2 != 0);
        deviceSettings.setSmartPSUAmountFlag((smartPSUSettings & 8) >> 3 != 0);

        // Same times-60 pairing as the timers: bytes 94 and 95 for running, 96 and 97 for stop.
        deviceSettings.setSmartPSURunningValue(60 * SecurityUtils.handleUnsigned(response[94]) +
                SecurityUtils.handleUnsigned(response[95]));

        deviceSettings.setSmartPSUStopValue(60 * SecurityUtils.handleUnsigned(response[96]) +
                SecurityUtils.handleUnsigned(response[97]));

        // Any non-zero byte 98 turns smart start on. The speed-control flag below needs byte 101
        // to be exactly 1, so a value of 2 there leaves speed control off.
        if (SecurityUtils.handleUnsigned(response[98]) == 0x00) {
            deviceSettings.setPSUSmartStartControlFlag(false);
        } else {
            deviceSettings.setPSUSmartStartControlFlag(true);
        }

        // Little-endian 16-bit value stored unscaled, unlike the speed-control value below, which
        // is multiplied by 0.01.
        deviceSettings.setPSUSmartStartValue(SecurityUtils.handleUnsigned(response[99]) +
                SecurityUtils.handleUnsigned(response[100]) * 256);

        if (SecurityUtils.handleUnsigned(response[101]) == 0x01) {
            deviceSettings.setPSUSpeedControlFlag(true);
        } else {
            deviceSettings.setPSUSpeedControlFlag(false);
        }

        // Speed-control value is the 16-bit pair times 0.01, e.g. 208 and 7 give 20.0.
        deviceSettings.setPSUSpeedControlValue((SecurityUtils.handleUnsigned(response[102]) +
                SecurityUtils.handleUnsigned(response[103]) * 256) * 0.01);



        // The raw evo byte must be stored before the version block below, which may overwrite it
        // with 1. Reversing the two steps would lose that override.
        deviceSettings.setConstantEvoSettings(SecurityUtils.handleUnsigned(response[147]));
        // Above DM version 4.27, the four plain and stop constant modes are remapped to their
        // EVO_1 counterparts, and the stop variants also force the evo settings to 1. Setting
        // codes other than these four keep their raw value.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
            } else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                deviceSettings.setConstantEvoSettings(1);
            } else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal());
            } else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal());
                deviceSettings.setConstantEvoSettings(1);
            }
        }

        // Each value is a little-endian 16-bit pair, low byte first, e.g. 244 at byte 106 and 1 at
        // byte 107 give a set point of 500. Bytes 110 to 113, between the min-stop and max-stop
        // pairs, hold the PID gain read further down.
        double constantValueSetPoint = 256 * SecurityUtils.handleUnsigned(response[107]) +
                SecurityUtils.handleUnsigned(response[106]);
        double constantValueMinStop = 256 * SecurityUtils.handleUnsigned(response[109]) +
                SecurityUtils.handleUnsigned(response[108]);
        double constantValueMaxStop = 256 * SecurityUtils.handleUnsigned(response[115]) +
                SecurityUtils.handleUnsigned(response[114]);

        // Chooses the divisor from the setting code after any remap above. Codes 1, 2 and 5 divide
        // by 10, so 500 becomes 50.0, and codes 3, 4 and 6 by 100, so 500 becomes 5.0. Any other
        // code, including 0, leaves all three values unwritten by this call.
        switch (deviceSettings.getConstantValueSetting()) {
            case 5:
            case 1:
            case 2:
                deviceSettings.setConstantSetPointValue(constantValueSetPoint / 10);
                deviceSettings.setConstantMinStopValue(constantValueMinStop / 10);
                deviceSettings.setConstantMaxStopValue(constantValueMaxStop / 10);
                break;
            case 3:
            case 4:
            case 6:
                deviceSettings.setConstantSetPointValue(constantValueSetPoint / 100);
                deviceSettings.setConstantMinStopValue(constantValueMinStop / 100);
                deviceSettings.setConstantMaxStopValue(constantValueMaxStop / 100);
                break;
        }

        // Accept times are single handled bytes stored unscaled.
        deviceSettings.setConstantMinAcceptTime(SecurityUtils.handleUnsigned(response[116]));
        deviceSettings.setConstantMaxAcceptTime(SecurityUtils.handleUnsigned(response[117]));

        // Bytes 110 to 113 are copied in order and read as a little-endian IEEE 754 float, so byte
        // 110 is the least significant. The raw signed bytes are used, since ByteBuffer only
        // reinterprets the bit pattern.
        byte[] fourByteNumberArray = new byte[4];
        fourByteNumberArray[0] = response[110];
        fourByteNumberArray[1] = response[111];
        fourByteNumberArray[2] = response[112];
        fourByteNumberArray[3] = response[113];

        deviceSettings.setPidKpValue(ByteBuffer.wrap(fourByteNumberArray).order(ByteOrder.LITTLE_ENDIAN).getFloat());

        deviceSettings.setAmountControlSetting(SecurityUtils.handleUnsigned(response[118]));

        // Four bytes form a little-endian value, e.g. 16, 39, 0 and 0 give 16 + 39 * 256 = 10000.
        // Java int arithmetic wraps, so a top byte of 128 or more gives a negative amount.
        int amountValue = SecurityUtils.handleUnsigned(response[119]) + SecurityUtils.handleUnsigned(response[120]) * 256 +
                SecurityUtils.handleUnsigned(response[121]) * 256 * 256 + SecurityUtils.handleUnsigned(response[122]) * 256 * 256 * 256;

        deviceSettings.setAmountValue(amountValue);

        // Minimum speed is the 16-bit value times 0.01, like the speed limit; the PS2 parse stores
        // its minimum speed unscaled.
        deviceSettings.setMinSpeedValue((SecurityUtils.handleUnsigned(response[123]) +
                SecurityUtils.handleUnsigned(response[124]) * 256) * 0.01);

        deviceSettings.setMinSpeedWaitingTime(SecurityUtils.handleUnsigned(response[125]));

        // Power limit is the 16-bit value divided by 10, e.g. 208 and 7 give 2000 / 10.0 = 200.0.
        deviceSettings.setPowerLimitValue((SecurityUtils.handleUnsigned(response[126]) +
                256 * SecurityUtils.handleUnsigned(response[127])) / 10.0);

        deviceSettings.setBinaryOutputSettings(SecurityUtils.handleUnsigned(response[130]));

        // Reset time is byte 131 * 60 + byte 132, e.g. 6 and 15 give 375.
        deviceSettings.setAmountResetTime(SecurityUtils.handleUnsigned(response[131]) * 60 +
                SecurityUtils.handleUnsigned(response[132]));

        deviceSettings.setSunSensorModifierValue(SecurityUtils.handleUnsigned(response[133]));

        String sunSensorSerialId;
        // Same two-digit joining and parseInt rules as the pump id, applied to bytes 134 to 137;
        // e.g. 0, 0, 12 and 34 give "00001234" and 1234.
        sunSensorSerialId = twoDigit.format(response[134]) + twoDigit.format(response[135]) +
                twoDigit.format(response[136]) + twoDigit.format(response[137]);

        deviceSettings.setSunSensorSerialId(Integer.parseInt(sunSensorSerialId));

        // Bits 1, 2, 4 and 8 of byte 138 each drive one flag; higher bits are not read.
        deviceSettings.setWeakGridModeFlag((SecurityUtils.handleUnsigned(response[138]) & 1) != 0);
        deviceSettings.setMinSpeedCheckFlag((SecurityUtils.handleUnsigned(response[138]) & 2) != 0);
        deviceSettings.setSurfacePumpFlag((SecurityUtils.handleUnsigned(response[138]) & 4) != 0);
        deviceSettings.setLeasingModeEnabled((SecurityUtils.handleUnsigned(response[138]) & 8) != 0);

        // Gain is the byte times 0.01, and the stored factor is 1000 divided by the gain, rounded.
        // E.g. 50 gives gain 0.5 and factor 2000, 100 gives 1000, and 3 gives round(33333.3) =
        // 33333. A zero byte skips the division and stores 1000, the same as gain 1.0.
        double analogInput1Gain = 0.01 * (double) SecurityUtils.handleUnsigned(response[139]);
        if (analogInput1Gain == 0) {
            deviceSettings.setDMAnalogInput1Factor(1000);
        } else {
            deviceSettings.setDMAnalogInput1Factor((int) Math.round(1000 / analogInput1Gain));
        }

        double analogInput2Gain = 0.01 * (double) SecurityUtils.handleUnsigned(response[140]);
        if (analogInput2Gain == 0) {
            deviceSettings.setDMAnalogInput2Factor(1000);
        } else {
            deviceSettings.setDMAnalogInput2Factor((int) Math.round(1000 / analogInput2Gain));
        }

        // Restart settings and values are stored as raw handled bytes from 148 to 151.
        deviceSettings.setConstantMinRestartSettings(SecurityUtils.handleUnsigned(response[148]));

        deviceSettings.setConstantMaxRestartSettings(SecurityUtils.handleUnsigned(response[149]));

        deviceSettings.setConstantMinRestartValue(SecurityUtils.handleUnsigned(response[150]));

        deviceSettings.setConstantMaxRestartValue(SecurityUtils.handleUnsigned(response[151]));

        // Byte 158 is the last byte read, which is why DM_INSTALLATION_SETTINGS_LENGTH is 159.
        deviceSettings.setLeasingModeValue(SecurityUtils.handleUnsigned(response[158]));
    }

    /**
     * Parses a PS2-class reply, stored as device class 4, in the same order as the DM parse but at
     * smaller offsets, since no smart PSU version bytes or motor characteristic type are read. It
     * writes a different set of flags. When the profile lookup fails, it stores a fallback pump
     * number chosen by controller type rather than 0. Arrays shorter than 146 bytes are ignored,
     * with nothing written.
     */
    public void setPS2InstallationSettings(byte[] response) {

        if (response.length < PS2_INSTALLATION_SETTINGS_LENGTH) {
            return;
        }

        deviceSettings = DeviceSettings.getInstance();

        // As in the DM parse, a throw further down leaves this class value and earlier fields
        // written and later ones not.
        deviceSettings.setDeviceClass(4);

        String pumpId;
        // Pump id uses the same joining of bytes 1 to 4, and the same parseInt failure, as the DM
        // parse.
        pumpId = twoDigit.format(response[1]) + twoDigit.format(response[2]) +
                twoDigit.format(response[3]) + twoDigit.format(response[4]);

        deviceSettings.setPumpId(Integer.parseInt(pumpId));

        deviceSettings.setDMHardwareVersion(SecurityUtils.handleUnsigned(response[5]) + "");

        // Version string from bytes 6 and 7, compared later with 1.38: minor 39 gives 1.39 and
        // minor 4 gives 1.4, both passing, while minor 38 does not.
        deviceSettings.setDMSoftwareVersion(SecurityUtils.handleUnsigned(response[6]) + "." +
                SecurityUtils.handleUnsigned(response[7]));

        deviceSettings.setPumpHardwareVersion(SecurityUtils.handleUnsigned(response[8]) + "");

        deviceSettings.setPumpSoftwareVersion(SecurityUtils.handleUnsigned(response[9]) + "." +
                SecurityUtils.handleUnsigned(response[10]));

        // Name field is 30 bytes at indices 11 to 40. Zero bytes are skipped, and an all-zero
        // field leaves the stored name unchanged.
        String pumpName = "";
        for (int i = 11; i < 41; i++) {
            if (response[i] != 0x00) {
                pumpName += (char) response[i];
            }
        }
        if (!pumpName.equals("")) {
            deviceSettings.setPumpName(pumpName);
        }

        // Pump number from bytes 41 and 42, low byte first. The controller type read next also
        // picks the fallback pump number when the profile lookup fails.
        int pumpNo = SecurityUtils.handleUnsigned(response[41]) +
                SecurityUtils.handleUnsigned(response[42]) * 256;

        deviceSettings.setPumpNo(pumpNo);

        PumpDatabase pumpDatabase = PumpDatabases.getProfile(pumpNo);

        deviceSettings.setControllerType(SecurityUtils.handleUnsigned(response[43]));

        // TDH and cable length follow directly after the controller type, with no motor
        // characteristic byte between them.
        deviceSettings.setTDHValue(SecurityUtils.handleUnsigned(response[44]) +
                256 * SecurityUtils.handleUnsigned(response[45]));

        deviceSettings.setCableLengthValue(SecurityUtils.handleUnsigned(response[46]) +
                256 * SecurityUtils.handleUnsigned(response[47]));


        // Same cable-size table as the DM parse, read from byte 48; unknown codes again give 25.
        switch (SecurityUtils.handleUnsigned(response[48])) {
            case 0:
            case 1:
                deviceSettings.setCableSizeValue(25);
                break;
            case 2:
                deviceSettings.setCableSizeValue(40);
                break;
            case 3:
                deviceSettings.setCableSizeValue(60);
                break;
            case 4:
                deviceSettings.setCableSizeValue(80);
                break;
            case 5:
                deviceSettings.setCableSizeValue(100);
                break;
            case 6:
                deviceSettings.setCableSizeValue(160);
                break;
            case 7:
                deviceSettings.setCableSizeValue(250);
                break;
            case 8:
                deviceSettings.setCableSizeValue(21);
                break;
            case 9:
                deviceSettings.setCableSizeValue(33);
                break;
            case 10:
                deviceSettings.setCableSizeValue(53);
                break;
            case 11:
                deviceSettings.setCableSizeValue(84);
                break;
            case 12:
                deviceSettings.setCableSizeValue(133);
                break;
            case 13:
                deviceSettings.setCableSizeValue(168);
                break;
            case 14:
                deviceSettings.setCableSizeValue(212);
                break;
            case 15:
                deviceSettings.setCableSizeValue(336);
                break;
            case 16:
                deviceSettings.setCableSizeValue(424);
                break;
            case 17:
                deviceSettings.setCableSizeValue(534);
                break;
            case 18:
                deviceSettings.setCableSizeValue(674);
                break;
            case 19:
                deviceSettings.setCableSizeValue(850);
                break;
            case 20:
                deviceSettings.setCableSizeValue(1072);
                break;
            case 21:
                deviceSettings.setCableSizeValue(1270);
                break;
            case 22:
                deviceSettings.setCableSizeValue(1520);
                break;
            case 23:
                deviceSettings.setCableSizeValue(1770);
                break;
            case 24:
                deviceSettings.setCableSizeValue(2030);
                break;
            case 25:
                deviceSettings.setCableSizeValue(2530);
                break;
            case 26:
                deviceSettings.setCableSizeValue(350);
                break;
            case 27:
                deviceSettings.setCableSizeValue(500);
                break;
            case 28:
                deviceSettings.setCableSizeValue(750);
                break;
            case 29:
                deviceSettings.setCableSizeValue(950);
                break;
            case 30:
                deviceSettings.setCableSizeValue(1200);
                break;
            case 31:
                deviceSettings.setCableSizeValue(1500);
                break;
            case 32:
                deviceSettings.setCableSizeValue(1850);
                break;
            case 33:
                deviceSettings.setCableSizeValue(2400);
                break;
            default:
                deviceSettings.setCableSizeValue(25);
                break;
        }

        deviceSettings.setSampleRateValue(SecurityUtils.handleUnsigned(response[49]));

        // Stored before the sensor switches and the constant-value block, since those blocks read
        // these codes back.
        deviceSettings.setPressureControl1Source(SecurityUtils.handleUnsigned(response[81]));
        deviceSettings.setConstantValueSetting(SecurityUtils.handleUnsigned(response[89]));
        deviceSettings.setConstantValueSource(SecurityUtils.handleUnsigned(response[90]));
        deviceSettings.setDailyAmountSource(SecurityUtils.handleUnsigned(response[115]));
        deviceSettings.setCreditModeSource(SecurityUtils.handleUnsigned(response[116]));

        // Byte 80 mode: 1 sets input control, 2 sets input and switch control, and other values
        // set neither.
        switch (SecurityUtils.handleUnsigned(response[80])) {
            case 1:
                deviceSettings.setPressureInputControl1Flag(true);
                deviceSettings.setPressureSwitchControl1Flag(false);
                break;
            case 2:
                deviceSettings.setPressureInputControl1Flag(true);
                deviceSettings.setPressureSwitchControl1Flag(true);
                break;
            case 0:
            default:
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureSwitchControl1Flag(false);
        }

        // Raw control-1 thresholds from bytes 82 to 85, scaled only inside the sensor switches.
        int pressureInputControl1Value1 = SecurityUtils.handleUnsigned(response[82]) +
                256 * SecurityUtils.handleUnsigned(response[83]);

        int pressureInputControl1Value2 = SecurityUtils.handleUnsigned(response[84]) +
                256 * SecurityUtils.handleUnsigned(response[85]);

        // Must precede the version block, which copies this delay into slot 2.
        deviceSettings.setPressureControl1Delay(SecurityUtils.handleUnsigned(response[133]));

        deviceSettings.setDMAnalogInput1Offset(SecurityUtils.handleUnsigned(response[53]) +
                256 * SecurityUtils.handleUnsigned(response[54]) - 1000);

        // Same scheme as the DM input-1 switch, on bytes 50 to 52. Type 4 adds a case that clears
        // the three pressure flags, divides by 100 and sets SpeedPoti1Flag; every other branch
        // clears SpeedPoti1Flag. For combined sources the later input-2 switch overwrites
        // control-1 values, so its scale wins.
        switch (SecurityUtils.handleUnsigned(response[50])) {
            case 1:
                deviceSettings.setPressureSensorFlag(true);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setDMAnalogInput1Range((SecurityUtils.handleUnsigned(response[51]) +
                        256 * SecurityUtils.handleUnsigned(response[52])) / 100.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 100.0);
                }
                deviceSettings.setSpeedPoti1Flag(false);
                break;
            case 2:
                deviceSettings.setPressureSensorFlag(true);
                deviceSettings.setPressureTDHOverrideFlag(true);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setDMAnalogInput1Range((SecurityUtils.handleUnsigned(response[51]) +
                        256 * SecurityUtils.handleUnsigned(response[52])) / 100.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 100.0);
                }
                deviceSettings.setSpeedPoti1Flag(false);
                break;
            case 3:
                deviceSettings.setPressureSensorFlag(true);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(true);
                deviceSettings.setDMAnalogInput1Range((SecurityUtils.handleUnsigned(response[51]) +
                        256 * SecurityUtils.handleUnsigned(response[52])) / 10.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 10.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 10.0);
                }
                deviceSettings.setSpeedPoti1Flag(false);
                break;
            case 4:
                deviceSettings.setPressureSensorFlag(false);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setDMAnalogInput1Range((SecurityUtils.handleUnsigned(response[51]) +
                        256 * SecurityUtils.handleUnsigned(response[52])) / 100.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 100.0);
                }
                // Type 4 stores the range at the divide-by-100 scale while setting none of the
                // pressure flags.
                deviceSettings.setSpeedPoti1Flag(true);
                break;
            case 0:
            default:
                deviceSettings.setPressureSensorFlag(false);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setDMAnalogInput1Range((SecurityUtils.handleUnsigned(response[51]) +
                        256 * SecurityUtils.handleUnsigned(response[52])) / 100.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 100.0);
                }
                deviceSettings.setSpeedPoti1Flag(false);
        }

        // Control-2 defaults from bytes 139 to 144. The version block may replace mode, thresholds
        // and delay with the control-1 ones.
        int pressureInputControl2Value1 = SecurityUtils.handleUnsigned(response[140]) +
                256 * SecurityUtils.handleUnsigned(response[141]);

        int pressureInputControl2Value2 = SecurityUtils.handleUnsigned(response[142]) +
                256 * SecurityUtils.handleUnsigned(response[143]);

        int controlMode2 = SecurityUtils.handleUnsigned(response[139]);

        deviceSettings.setPressureControl2Delay(SecurityUtils.handleUnsigned(response[144]));

        // Newer firmware moves an input-2 pressure control into control slot 2
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38 &&
                deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
            // Runs when the version exceeds 1.38 and control 1 uses INPUT_2, moving that control
            // to slot 2 as in the DM parse. Thresholds are copied from the locals already read
            // from bytes 82 to 85, which hold the same numbers a re-read would give. With the
            // source now NO_SOURCE, the input-2 switch below writes only control-2 values.
            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
            deviceSettings.setPressureInputControl1Flag(false);
            deviceSettings.setPressureSwitchControl1Flag(false);
            deviceSettings.setPressureControl2Delay(deviceSettings.getPressureControl1Delay());
            controlMode2 = SecurityUtils.handleUnsigned(response[80]);
            pressureInputControl2Value1 = pressureInputControl1Value1;
            pressureInputControl2Value2 = pressureInputControl1Value2;
        }

        // 1 sets input control 2, 2 sets input and switch control 2, and other values clear both.
        switch (controlMode2) {
            case 1:
                deviceSettings.setPressureInputControl2Flag(true);
                deviceSettings.setPressureSwitchControl2Flag(false);
                break;
            case 2:
                deviceSettings.setPressureInputControl2Flag(true);
                deviceSettings.setPressureSwitchControl2Flag(true);
                break;
            case 0:
            default:
                deviceSettings.setPressureInputControl2Flag(false);
                deviceSettings.setPressureSwitchControl2Flag(false);
        }

        deviceSettings.setDMAnalogInput2Offset(SecurityUtils.handleUnsigned(response[58]) +
                256 * SecurityUtils.handleUnsigned(response[59]) - 1000);

        // Input-2 sensor switch on bytes 55 to 57, with the same type-4 rule for SpeedPoti2Flag as
        // input 1. Control-2 values are written in every branch; control-1 values only when the
        // source is INPUT_2 or a combined source.
        switch (SecurityUtils.handleUnsigned(response[55])) {
            case 1:
                deviceSettings.setPressureSensor2Flag(true);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setDMAnalogInput2Range((SecurityUtils.handleUnsigned(response[56]) +
                        256 * SecurityUtils.handleUnsigned(response[57])) / 100.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 100.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressureInputControl2Value1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressureInputControl2Value2 / 100.0);
                deviceSettings.setSpeedPoti2Flag(false);
                break;
            case 2:
                deviceSettings.setPressureSensor2Flag(true);
                deviceSettings.setPressureTDHOverrideFlag2(true);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setDMAnalogInput2Range((SecurityUtils.handleUnsigned(response[56]) +
                        256 * SecurityUtils.handleUnsigned(response[57])) / 100.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 100.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressureInputControl2Value1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressureInputControl2Value2 / 100.0);
                deviceSettings.setSpeedPoti2Flag(false);
                break;
            case 3:
                deviceSettings.setPressureSensor2Flag(true);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(true);
                deviceSettings.setDMAnalogInput2Range((SecurityUtils.handleUnsigned(response[56]) +
                        256 * SecurityUtils.handleUnsigned(response[57])) / 10.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 10.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 10.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressureInputControl2Value1 / 10.0);
                deviceSettings.setPressureInputControl2Value2(pressureInputControl2Value2 / 10.0);
                deviceSettings.setSpeedPoti2Flag(false);
                break;
            case 4:
                deviceSettings.setPressureSensor2Flag(false);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setDMAnalogInput2Range((SecurityUtils.handleUnsigned(response[56]) +
                        256 * SecurityUtils.handleUnsigned(response[57])) / 100.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 100.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressureInputControl2Value1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressureInputControl2Value2 / 100.0);
                deviceSettings.setSpeedPoti2Flag(true);
                break;
            case 0:
            default:
                deviceSettings.setPressureSensor2Flag(false);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setDMAnalogInput2Range((SecurityUtils.handleUnsigned(response[56]) +
                        256 * SecurityUtils.handleUnsigned(response[57])) / 100.0);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_2_MINUS_1.ordinal() ||
                        deviceSettings.getPressureControl1Source() == Global.source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressureInputControl1Value1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressureInputControl1Value2 / 100.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressureInputControl2Value1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressureInputControl2Value2 / 100.0);
                deviceSettings.setSpeedPoti2Flag(false);
        }

        // Flow meter byte 60: 1 enables the meter, 2 enables it with swapped units, and anything
        // else clears both.
        switch (SecurityUtils.handleUnsigned(response[60])) {
            case 1:
                deviceSettings.setFlowMeterFlag(true);
                deviceSettings.setFlowMeterSwapUnitFlag(false);
                break;
            case 2:
                deviceSettings.setFlowMeterFlag(true);
                deviceSettings.setFlowMeterSwapUnitFlag(true);
                break;
            case 0:
            default:
                deviceSettings.setFlowMeterFlag(false);
                deviceSettings.setFlowMeterSwapUnitFlag(false);
        }

        // Same clamped base-100 packing as the DM parse, e.g. 0, 5, 0 and 0 give 50000.
        int flowMeterValue0 = Math.max(Math.min(SecurityUtils.handleUnsigned(response[61]), 99), 0);
        int flowMeterValue1 = Math.max(Math.min(SecurityUtils.handleUnsigned(response[62]), 99), 0);
        int flowMeterValue2 = Math.max(Math.min(SecurityUtils.handleUnsigned(response[63]), 99), 0);
        int flowMeterValue3 = Math.max(Math.min(SecurityUtils.handleUnsigned(response[64]), 99), 0);
        deviceSettings.setFlowMeterRange(flowMeterValue0 * 1000000 + flowMeterValue1 * 10000 +
                flowMeterValue2 * 100 + flowMeterValue3);

        // Byte 65 bits 1, 2 and 4 match the DM byte. Bits 8, 16, 32 and 64 drive battery mode,
        // battery high run, current limit and min-speed check, and bit 128 is not read.
        int workingModes1 = SecurityUtils.handleUnsigned(response[65]);
        deviceSettings.setTankFullDelayFlag((workingModes1 & 1) != 0);
        deviceSettings.setCreditModeFlag((workingModes1 & 2) != 0);
        deviceSettings.setStopFalseFlowPreventionFlag((workingModes1 & 4) != 0);
        deviceSettings.setBatteryModeFlag((workingModes1 & 8) != 0);
        deviceSettings.setBatteryModeHighRunFlag((workingModes1 & 16) != 0);
        deviceSettings.setCurrentLimitFlag((workingModes1 & 32) != 0);
        deviceSettings.setMinSpeedCheckFlag((workingModes1 & 64) != 0);

        // Year byte 71 below 13 marks the clock as corrupt, as in the DM parse.
        if (SecurityUtils.handleUnsigned(response[71]) < 13) {
            extras.putBoolean(Global.TIME_CORRUPT, true);
        } else {
            extras.putBoolean(Global.TIME_CORRUPT, false);
        }

        // When getProfile returns null for a non-zero pump number, the stored number is replaced
        // by a fixed fallback chosen from controller type codes 1 to 9. Any other code, including
        // 0, falls back to 5000, the same as code 1. SETTINGS_CORRUPT is set to true in that case.
        if (pumpDatabase != null || pumpNo == 0) {
            extras.putBoolean(Global.SETTINGS_CORRUPT, false);
        } else {
            switch (deviceSettings.getControllerType()) {
                case 1:
                    deviceSettings.setPumpNo(5000);
                    break;
                case 2:
                    deviceSettings.setPumpNo(5010);
                    break;
                case 3:
                    deviceSettings.setPumpNo(5015);
                    break;
                case 4:
                    deviceSettings.setPumpNo(5019);
                    break;
                case 5:
                    deviceSettings.setPumpNo(5045);
                    break;
                case 6:
                    deviceSettings.setPumpNo(5058);
                    break;
                case 7:
                    deviceSettings.setPumpNo(5068);
                    break;
                case 8:
                    deviceSettings.setPumpNo(5075);
                    break;
                case 9:
                    deviceSettings.setPumpNo(5091);
                    break;
                default:
                    deviceSettings.setPumpNo(5000);
            }
            extras.putBoolean(Global.SETTINGS_CORRUPT, true);
        }

        // Clock fields come from bytes 66 to 71 in the DM layout: year byte plus 2000, month byte
        // as Calendar's zero-based month, day byte plus one.
        Calendar calendar = new GregorianCalendar(
                SecurityUtils.handleUnsigned(response[71]) + 2000,
                SecurityUtils.handleUnsigned(response[70]),
                SecurityUtils.handleUnsigned(response[69]) + 1,
                SecurityUtils.handleUnsigned(response[68]),
                SecurityUtils.handleUnsigned(response[67]),
                SecurityUtils.handleUnsigned(response[66])
        );

        // Seconds between device and phone clocks, positive when the device is ahead, truncated
        // toward zero.
        extras.putInt(Global.TIME_DIFFERENCE, (int) TimeUnit.MILLISECONDS.toSeconds(calendar.getTime().getTime() - new Date().getTime()));

        switch (SecurityUtils.handleUnsigned(response[72])) {
            case 1:
                deviceSettings.setSpeedLimitFlag(true);
                deviceSettings.setPumpOffFlag(false);
                break;
            case 2:
                deviceSettings.setSpeedLimitFlag(false);
                deviceSettings.setPumpOffFlag(true);
                break;
            case 0:
            default:
                deviceSettings.setSpeedLimitFlag(false);
                deviceSettings.setPumpOffFlag(false);
        }

        // Unlike the DM parse, the speed limit here is the 16-bit value stored unscaled, e.g. 208
        // and 7 give 2000.
        deviceSettings.setSpeedLimitValue(SecurityUtils.handleUnsigned(response[73]) +
                SecurityUtils.handleUnsigned(response[74]) * 256);



        switch (SecurityUtils.handleUnsigned(response[75])) {
            case 1:
                deviceSettings.setCountdownTimerFlag(true);
                deviceSettings.setClockTimerFlag(false);
                break;
            case 2:
                deviceSettings.setCountdownTimerFlag(false);
                deviceSettings.setClockTimerFlag(true);
                break;
            case 0:
            default:
                deviceSettings.setCountdownTimerFlag(false);
                deviceSettings.setClockTimerFlag(false);
        }

        // Timer values are first byte * 60 + second byte, from bytes 76 and 77 and from 78 and 79.
        deviceSettings.setTimerOnValue(60 * SecurityUtils.handleUnsigned(response[76]) +
                SecurityUtils.handleUnsigned(response[77]));

        deviceSettings.setTimerOffValue(60 * SecurityUtils.handleUnsigned(response[78]) +
                SecurityUtils.handleUnsigned(response[79]));

        // Sunswitch limits are bytes 87 and 88 times 10.
        deviceSettings.setSunswitchSettings(SecurityUtils.handleUnsigned(response[86]));
        deviceSettings.setSunswitchLimitValue1(10 * SecurityUtils.handleUnsigned(response[87]));
        deviceSettings.setSunswitchLimitValue2(10 * SecurityUtils.handleUnsigned(response[88]));


        // Stored before the remap below, which may overwrite it with 1.
        deviceSettings.setConstantEvoSettings(SecurityUtils.handleUnsigned(response[134]));
        // The remap threshold here is 1.38, against 4.27 in the DM parse; the mapping itself is
        // the same.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
            } else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                deviceSettings.setConstantEvoSettings(1);
            } else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal());
            } else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal());
                deviceSettings.setConstantEvoSettings(1);
            }
        }

        // Little-endian pairs at bytes 91 and 92, 93 and 94, and 99 and 100, with the PID gain
        // between them at 95 to 98.
        double constantValueSetPoint = 256 * SecurityUtils.handleUnsigned(response[92]) +
                SecurityUtils.handleUnsigned(response[91]);
        double constantValueMinStop = 256 * SecurityUtils.handleUnsigned(response[94]) +
                SecurityUtils.handleUnsigned(response[93]);
        double constantValueMaxStop = 256 * SecurityUtils.handleUnsigned(response[100]) +
                SecurityUtils.handleUnsigned(response[99]);

        // Same divisor choice as the DM parse: codes 1, 2 and 5 divide by 10, codes 3, 4 and 6 by
        // 100, and other codes leave the three values unwritten.
        switch (deviceSettings.getConstantValueSetting()) {
            case 5:
            case 1:
            case 2:
                deviceSettings.setConstantSetPointValue(constantValueSetPoint / 10);
                deviceSettings.setConstantMinStopValue(constantValueMinStop / 10);
                deviceSettings.setConstantMaxStopValue(constantValueMaxStop / 10);
                break;
            case 3:
            case 4:
            case 6:
                deviceSettings.setConstantSetPointValue(constantValueSetPoint / 100);
                deviceSettings.setConstantMinStopValue(constantValueMinStop / 100);
                deviceSettings.setConstantMaxStopValue(constantValueMaxStop / 100);
                break;
        }

        deviceSettings.setConstantMinAcceptTime(SecurityUtils.handleUnsigned(response[101]));
        deviceSettings.setConstantMaxAcceptTime(SecurityUtils.handleUnsigned(response[102]));

        // Little-endian float from bytes 95 to 98, read the same way as in the DM parse.
        byte[] fourByteNumberArray = new byte[4];
        fourByteNumberArray[0] = response[95];
        fourByteNumberArray[1] = response[96];
        fourByteNumberArray[2] = response[97];
        fourByteNumberArray[3] = response[98];

        deviceSettings.setPidKpValue(ByteBuffer.wrap(fourByteNumberArray).order(ByteOrder.LITTLE_ENDIAN).getFloat());

        deviceSettings.setAmountControlSetting(SecurityUtils.handleUnsigned(response[103]));

        // Little-endian 32-bit amount from bytes 104 to 107, which wraps negative when the top
        // byte is 128 or more. Bytes 108 to 110 are not read.
        int amountValue = SecurityUtils.handleUnsigned(response[104]) + SecurityUtils.handleUnsigned(response[105]) * 256 +
                SecurityUtils.handleUnsigned(response[106]) * 256 * 256 + SecurityUtils.handleUnsigned(response[107]) * 256 * 256 * 256;

        deviceSettings.setAmountValue(amountValue);

        // Current limit is a single byte divided by 10, e.g. 125 gives 12.5.
        deviceSettings.setCurrentLimitValue(SecurityUtils.handleUnsigned(response[111]) / 10.0);

        // Minimum speed is stored unscaled here, while the DM parse multiplies it by 0.01.
        deviceSettings.setMinSpeedValue(SecurityUtils.handleUnsigned(response[112]) + SecurityUtils.handleUnsigned(response[113]) * 256);

        deviceSettings.setMinSpeedWaitingTime(SecurityUtils.handleUnsigned(response[114]));

        deviceSettings.setBinaryOutputSettings(SecurityUtils.handleUnsigned(response[117]));

        // Bits 2, 4, 8, 0x10 and 0x20 of byte 118 each drive one flag; bit 1 and the two highest
        // bits are not read.
        int workingModes5 = SecurityUtils.handleUnsigned(response[118]);

        deviceSettings.setAtmosphericPossibleFlag((workingModes5 & 2) != 0);
        deviceSettings.setAtmosphericInput1Flag((workingModes5 & 4) != 0);
        deviceSettings.setAtmosphericInput2Flag((workingModes5 & 8) != 0);
        deviceSettings.setActivateUartFlag((workingModes5 & 0x10) != 0);
        deviceSettings.setLeasingModeEnabled((workingModes5 & 0x20) != 0);

        // Reset time is byte 119 * 60 + byte 120.
        deviceSettings.setAmountResetTime(SecurityUtils.handleUnsigned(response[119]) * 60 +
                SecurityUtils.handleUnsigned(response[120]));

        deviceSettings.setSunSensorModifierValue(SecurityUtils.handleUnsigned(response[121]));

        String sunSensorSerialId;
        // Sun sensor id from bytes 122 to 125, with the same two-digit joining and parseInt
        // failure as the pump id.
        sunSensorSerialId = twoDigit.format(response[122]) + twoDigit.format(response[123]) +
                twoDigit.format(response[124]) + twoDigit.format(response[125]);

        deviceSettings.setSunSensorSerialId(Integer.parseInt(sunSensorSerialId));

        // Same gain-to-factor rule as the DM parse: a zero byte stores 1000, and otherwise the
        // factor is round(1000 / (byte * 0.01)), so 80 gives 1250.
        double analog1inputGain = 0.01 * (double) SecurityUtils.handleUnsigned(response[126]);
        if (analog1inputGain == 0) {
            deviceSettings.setDMAnalogInput1Factor(1000);
        } else {
            deviceSettings.setDMAnalogInput1Factor((int) Math.round(1000 / analog1inputGain));
        }

        double analog2inputGain = 0.01 * (double) SecurityUtils.handleUnsigned(response[127]);
        if (analog2inputGain == 0) {
            deviceSettings.setDMAnalogInput2Factor(1000);
        } else {
            deviceSettings.setDMAnalogInput2Factor((int) Math.round(1000 / analog2inputGain));
        }

        // Restart settings and values are raw bytes 135 to 138.
        deviceSettings.setConstantMinRestartSettings(SecurityUtils.handleUnsigned(response[135]));

        deviceSettings.setConstantMaxRestartSettings(SecurityUtils.handleUnsigned(response[136]));

        deviceSettings.setConstantMinRestartValue(SecurityUtils.handleUnsigned(response[137]));

        deviceSettings.setConstantMaxRestartValue(SecurityUtils.handleUnsigned(response[138]));

        // Byte 145 is the last byte read, matching PS2_INSTALLATION_SETTINGS_LENGTH of 146.
        deviceSettings.setLeasingModeValue(SecurityUtils.handleUnsigned(response[145]));
    }

    /**
     * Returns the static Bundle set by the last public-constructor call, or null if none has run.
     * The parse methods put entries into that Bundle in place, so a reference fetched before a
     * parse sees that parse's values as long as no public constructor runs in between.
     */
    public Bundle getExtras() {
        return extras;
    }
}
