/*
 * Checks a typed leasing code against an allowed character set after removing all whitespace and
 * lowercasing it; the singleton holds no state.
 */
package com.torvifen.base.utils;

public class LeasingInputValidator {

    private static LeasingInputValidator instance;
    private static final String TAG = LeasingInputValidator.class.getSimpleName();
    /**
     * Digits 1 to 9 and the lowercase letters without j, l and o, which makes 32 characters in
     * all.
     */
    private static final String VALID_CHARACTERS = "123456789abcdefghikmnpqrstuvwxyz";

    private LeasingInputValidator() {

    }

    public static LeasingInputValidator getInstance() {
        if (instance == null) {
            instance = new LeasingInputValidator();
        }
        return instance;
    }

    public boolean checkIsInputValid(String input) {
        // For example, "AB 12" becomes "ab12" and passes, while "a0" fails on the zero. An empty
        // or all-space input passes, and null throws.
        input = input.replaceAll("\\s", "");
        input = input.toLowerCase();
        for (int i = 0; i < input.length(); i++) {
            if (!VALID_CHARACTERS.contains(input.charAt(i) + "")) {
                return false;
            }
        }
        return true;
    }
}
