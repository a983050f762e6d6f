/*
 * Checks that the leasing-code validator accepts one mixed string and rejects two others,
 * including an all-lowercase word.
 */
package com.torvifen.base.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeasingInputValidatorTest {

    @Test
    public void leasingCodeTakesOnlyTheCodeAlphabet() {
        LeasingInputValidator validator = LeasingInputValidator.getInstance();
        assertTrue(validator.checkIsInputValid("AB3x 9kq"));
        assertFalse(validator.checkIsInputValid("ab0c"));
        assertFalse(validator.checkIsInputValid("hello"));
    }
}
