/*
 * Drives the savings calculator the way a user reaches it. With OPEN_SAVINGS_CALCULATOR set, the
 * launcher shows a prompt whose positive button opens the calculator, where power source, currency
 * and price are chosen and saved. The test then opens the launcher a second time and goes through
 * Settings to the calculator, to check that the saved choices come back. Last, it saves an empty
 * price to see which value is stored.
 */
package com.torvifen.activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.CurrencyDatabases;
import com.torvifen.pumpscanner.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The savings calculator, from the launcher's prompt: power source, currency from the currency
 * table, price and efficiency, kept across a restart of the app; an empty price falls back to the
 * default.
 */
@RunWith(RobolectricTestRunner.class)
public class SavingsCalculatorTest {

    @Rule
    public final TestRule phone = Phone.rule();

    @Test
    public void choicesAreKeptAcrossARestart() throws Exception {
        // Phone.setUp(false) hands back the preferences that the flag below and the final
        // assertion use.
        SharedPreferencesHelper prefs = Phone.setUp(false);
        prefs.putBoolean(Global.OPEN_SAVINGS_CALCULATOR, true);
        NewEntryView menu = Phone.open(NewEntryView.class);
        // The prompt is the dialog carrying data_hint_4, and its positive button leads to the
        // calculator.
        Phone.press(Phone.dialog(menu, R.string.data_hint_4), DialogInterface.BUTTON_POSITIVE);
        SavingsCalculator calculator = Phone.next(menu);
        assertEquals("/liter", text(calculator, R.id.price_unit));
        Spinner power = calculator.findViewById(R.id.power_source_value);
        // Position 1 changes the price unit from /liter to /kWh and hides the efficiency line.
        power.setSelection(1);
        Spinner currency = calculator.findViewById(R.id.currency_value);
        currency.setSelection(2);
        // Spinner selection callbacks are posted to the main looper, so idle must run before the
        // unit and visibility are read.
        Phone.idle();
        assertEquals("/kWh", text(calculator, R.id.price_unit));
        assertEquals(View.GONE, calculator.findViewById(R.id.efficiency_value_line).getVisibility());
        // A currency row reads as name, a space and unit, both taken at the same index 2 of the
        // CurrencyDatabases lists.
        assertEquals(CurrencyDatabases.getInstance().getCurrencyName().get(2) + " " + CurrencyDatabases.getInstance().getCurrencyUnit().get(2),
                currency.getSelectedItem());
        ((EditText) calculator.findViewById(R.id.price_value)).setText("0.25");
        calculator.findViewById(R.id.save_button).performClick();
        // Saving clears the prompt flag, so the second launch below shows no prompt.
        assertFalse(prefs.getBoolean(Global.OPEN_SAVINGS_CALCULATOR, true));

        // the app again, from the start: the prompt is gone, the choices are kept
        menu = Phone.open(NewEntryView.class);
        assertNull(Phone.dialog(menu, R.string.data_hint_4));
        menu.findViewById(R.id.new_entry_view_settings_ll).performClick();
        Settings settings = Phone.next(menu);
        settings.findViewById(R.id.show_savings_btn).performClick();
        calculator = Phone.next(settings);
        // The reopened screen must show power position 1, currency position 2, price 0.25 and the
        // /kWh unit chosen before.
        assertEquals(1, ((Spinner) calculator.findViewById(R.id.power_source_value)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) calculator.findViewById(R.id.currency_value)).getSelectedItemPosition());
        assertEquals("0.25", text(calculator, R.id.price_value));
        assertEquals("/kWh", text(calculator, R.id.price_unit));

        // an empty price is saved as the default one
        ((EditText) calculator.findViewById(R.id.price_value)).setText("");
        calculator.findViewById(R.id.save_button).performClick();
        // With the price field empty, Save stores 1.2 under PRICE_PER_UNIT in place of the earlier
        // 0.25.
        assertEquals("1.2", prefs.getString(Global.PRICE_PER_UNIT, ""));
    }

    private static String text(SavingsCalculator calculator, int id) {
        return ((TextView) calculator.findViewById(id)).getText().toString();
    }
}
