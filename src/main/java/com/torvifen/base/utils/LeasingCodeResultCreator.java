/*
 * Turns the numeric result of a leasing code entry into a success flag and a localized message.
 * There are two entry points, one for an activated device and one for a device that is not; they
 * differ in the wording for errorState 2 and 3 and in how a result of 1 is read by controlMode.
 * States 4 to 6 and unknown values are handled alike in both. The singleton holds no other state,
 * so each answer depends only on the arguments and the context's string resources.
 */
package com.torvifen.base.utils;

import android.content.Context;

import com.torvifen.pumpscanner.R;

public class LeasingCodeResultCreator {

    private static LeasingCodeResultCreator instance;
    private static final String TAG = LeasingCodeResultCreator.class.getSimpleName();

    private LeasingCodeResultCreator() {

    }

    /**
     * Created lazily on the first call and reused afterwards; it needs no configuration.
     */
    public static LeasingCodeResultCreator getInstance() {
        if (instance == null) {
            instance = new LeasingCodeResultCreator();
        }
        return instance;
    }

    public CodeResponse getCodeResponseActivated(Context context, int errorState, int controlMode) {
        // errorState 1 is the only value that can lead to success. Every other value gives a
        // failed response with a message saying why, and any number outside 1 to 6 falls through
        // to the unknown error text.
        switch (errorState) {
            case 1:
                return getCodeResponseForResult1Activated(context, controlMode);
            case 2:
                return new CodeResponse(false, getStringAlreadyUsedSwitchOff(context));
            case 3:
                return new CodeResponse(false, getStringToOldSwitchOff(context));
            case 4:
                return new CodeResponse(false, getStringCodeInvalid(context));
            case 5:
                return new CodeResponse(false, getStringCodeInvalidCheckInput(context));
            case 6:
                return new CodeResponse(false, getStringNotAvailable(context));
            default:
                return new CodeResponse(false, getUnknownErrorString(context));
        }
    }

    public CodeResponse getCodeResponseNotActivated(Context context, int errorState, int controlMode) {
        // Mirrors getCodeResponseActivated, except that states 2 and 3 use the switch-on wording;
        // for example, errorState 3 here gives leasing_code_to_old_used_switch_on with isSuccess
        // false.
        switch (errorState) {
            case 1:
                return getCodeResponseForResult1NotActivated(context, controlMode);
            case 2:
                return new CodeResponse(false, getStringAlreadyUsedSwitchOn(context));
            case 3:
                return new CodeResponse(false, getStringToOldSwitchOn(context));
            case 4:
                return new CodeResponse(false, getStringCodeInvalid(context));
            case 5:
                return new CodeResponse(false, getStringCodeInvalidCheckInput(context));
            case 6:
                return new CodeResponse(false, getStringNotAvailable(context));
            default:
                return new CodeResponse(false, getUnknownErrorString(context));
        }
    }

    private CodeResponse getCodeResponseForResult1Activated(Context context, int controlMode) {
        // Worked cases: controlMode 1 succeeds with the credits-added text, 2 and 3 fail with a
        // not-supported text, 0 fails asking for a switch-off code, and 4 to 7 succeed with their
        // own messages.
        switch (controlMode) {
            case 0:
                return new CodeResponse(false, getWrongCodeEnterSwitchOffCode(context));
            case 1:
                return new CodeResponse(true, getCreditsAddedString(context));
            case 2:
                return new CodeResponse(false, getPayPerUseNotSupportedString(context));
            case 3:
                return new CodeResponse(false, getAmountNotSupportedString(context));
            case 4:
                return new CodeResponse(true, getDeactivatedString(context));
            case 5:
                return new CodeResponse(true, getSacMemoryClearedString(context));
            case 6:
                return new CodeResponse(true, getPayPerUseString(context));
            case 7:
                return new CodeResponse(true, getActivatedString(context));
            default:
                return new CodeResponse(false, getUnknownErrorString(context));
        }
    }

    private CodeResponse getCodeResponseForResult1NotActivated(Context context, int controlMode) {
        // Modes 0 to 3 all fail with the same request for a switch-on code, so a controlMode of 1
        // that succeeds on an activated device fails here. Modes 4 to 7 give the same successful
        // responses as the activated table.
        switch (controlMode) {
            case 0:
                return new CodeResponse(false, getWrongCodeEnterSwitchOnCode(context));
            case 1:
                return new CodeResponse(false, getWrongCodeEnterSwitchOnCode(context));
            case 2:
                return new CodeResponse(false, getWrongCodeEnterSwitchOnCode(context));
            case 3:
                return new CodeResponse(false, getWrongCodeEnterSwitchOnCode(context));
            case 4:
                return new CodeResponse(true, getDeactivatedString(context));
            case 5:
                return new CodeResponse(true, getSacMemoryClearedString(context));
            case 6:
                return new CodeResponse(true, getPayPerUseString(context));
            case 7:
                return new CodeResponse(true, getActivatedString(context));
            default:
                return new CodeResponse(false, getUnknownErrorString(context));
        }
    }

    /**
     * Each helper resolves one string resource through the given context, so the message follows
     * that context's current language.
     */
    private String getStringAlreadyUsedSwitchOn(Context context) {
        return context.getString(R.string.leasing_code_already_used_switch_on);
    }

    private String getStringAlreadyUsedSwitchOff(Context context) {
        return context.getString(R.string.leasing_code_already_used_switch_off);
    }

    private String getStringToOldSwitchOn(Context context) {
        return context.getString(R.string.leasing_code_to_old_used_switch_on);
    }

    private String getStringToOldSwitchOff(Context context) {
        return context.getString(R.string.leasing_code_to_old_used_switch_off);
    }

    private String getStringCodeInvalid(Context context) {
        return context.getString(R.string.leasing_code_invalid);
    }

    private String getStringCodeInvalidCheckInput(Context context) {
        return context.getString(R.string.leasing_code_invalid_check_input);
    }

    /**
     * Used for errorState 6 in both tables.
     */
    private String getStringNotAvailable(Context context) {
        return context.getString(R.string.leasing_apm_not_available);
    }

    private String getActivatedString(Context context) {
        return context.getString(R.string.leasing_mode_activated);
    }

    private String getPayPerUseString(Context context) {
        return context.getString(R.string.leasing_pay_per_use_activated);
    }

    private String getDeactivatedString(Context context) {
        return context.getString(R.string.leasing_deactivated);
    }

    private String getWrongCodeEnterSwitchOnCode(Context context) {
        return context.getString(R.string.leasing_response_wrong_code_on);
    }

    private String getWrongCodeEnterSwitchOffCode(Context context) {
        return context.getString(R.string.leasing_response_wrong_code_off);
    }

    private String getCreditsAddedString(Context context) {
        return context.getString(R.string.leasing_credits_added);
    }

    private String getUnknownErrorString(Context context) {
        return context.getString(R.string.unknown_error);
    }

    private String getSacMemoryClearedString(Context context) {
        return context.getString(R.string.leasing_sac_memory_cleared);
    }

    private String getPayPerUseNotSupportedString(Context context) {
        return context.getString(R.string.leasing_pay_per_use_not_supported);
    }

    private String getAmountNotSupportedString(Context context) {
        return context.getString(R.string.leasing_amount_not_supported);
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the outer singleton. Its
     * constructor is package-private and its fields have no setters, so callers can only read the
     * result.
     */
    public class CodeResponse {
        private boolean isSuccess;
        private String message;

        CodeResponse(boolean isSuccess, String message) {
            this.isSuccess = isSuccess;
            this.message = message;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getMessage() {
            return message;
        }
    }
}
