/*
 * Shows a settings screen for a savings calculation: two spinners pick the power source and
 * currency, and two text fields hold the price per unit and the efficiency. onCreate fills the
 * spinners from getPowerSource and getCurrencySource and restores every value from
 * SharedPreferencesHelper. The spinner listeners write each selection to preferences as soon as it
 * changes. The Save listener writes the two text fields and closes the screen, while Cancel and
 * Back close it without writing them.
 */
package com.torvifen.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.CurrencyDatabases;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;

public class SavingsCalculator extends AppCompatActivity {

	private static final String TAG = SavingsCalculator.class.getSimpleName();

	private SharedPreferencesHelper sharedPreferencesHelper;

	private EditText priceValue;
	private TextView priceUnit;
	private EditText efficiencyValue;
	/**
	 * The efficiency header and input row are shown or hidden together by
	 * PowerSourceOnItemSelectedListener, depending on the chosen power source.
	 */
	private LinearLayout efficiency_title;
	private LinearLayout efficiency_value_line;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseUtils.logMintEventOnCreate(TAG);
		setContentView(R.layout.saving_calculator);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

		TextView title = (TextView) findViewById(R.id.title_add_tv);
		title.setText("3.21");

		Spinner powerSourceValue = (Spinner) findViewById(R.id.power_source_value);
		powerSourceValue.setAdapter(getPowerSource());
		powerSourceValue.setOnItemSelectedListener(new PowerSourceOnItemSelectedListener());
		// The listener is attached before the saved position is applied, so the unit label and the
		// efficiency rows follow the restored selection rather than the layout defaults.
		powerSourceValue.setSelection(sharedPreferencesHelper.getInt(Global.POWER_SOURCE, 0));

		Spinner currencyValue = (Spinner) findViewById(R.id.currency_value);
		currencyValue.setAdapter(getCurrencySource());
		currencyValue.setOnItemSelectedListener(new CurrencyOnItemSelectedListener());
		// The stored value is a row position in the list built by getCurrencySource, so it only
		// keeps its meaning while CurrencyDatabases returns its rows in the same order.
		currencyValue.setSelection(sharedPreferencesHelper.getInt(Global.CURRENCY, 234));

		priceValue = (EditText) findViewById(R.id.price_value);
		// The price is kept as raw text, not parsed; "1.2" is the same fallback the Save listener
		// uses for an empty field.
		priceValue.setText(sharedPreferencesHelper.getString(Global.PRICE_PER_UNIT, "1.2"));

		priceUnit = (TextView) findViewById(R.id.price_unit);

		efficiency_title = (LinearLayout) findViewById(R.id.efficiency_title);
		efficiency_value_line = (LinearLayout) findViewById(R.id.efficiency_value_line);

		efficiencyValue = (EditText) findViewById(R.id.efficiency_value);
		efficiencyValue.setText(sharedPreferencesHelper.getString(Global.EFFICIENCY, "30"));

		TextView title_tv = (TextView) findViewById(R.id.saving_title);
		title_tv.requestFocus();

		Button save_button = (Button) findViewById(R.id.save_button);
		save_button.setOnClickListener(SaveClickListener);
		BaseUtils.enableButton(SavingsCalculator.this, save_button);

		Button cancel_button = (Button) findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(CancelOnClickListener);
		BaseUtils.enableButton(SavingsCalculator.this, cancel_button);

	}

	private View.OnClickListener SaveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An empty field is reset to its onCreate default before saving, so the stored value
			// is never an empty string; non-empty text is stored as typed, without any numeric
			// check.
			if (SavingsCalculator.this.priceValue.getText().toString().equals(""))
				SavingsCalculator.this.priceValue.setText("1.2");
			if (SavingsCalculator.this.efficiencyValue.getText().toString().equals(""))
				SavingsCalculator.this.efficiencyValue.setText("30");

			sharedPreferencesHelper.putString(Global.PRICE_PER_UNIT, SavingsCalculator.this.priceValue.getText().toString());
			sharedPreferencesHelper.putString(Global.EFFICIENCY, SavingsCalculator.this.efficiencyValue.getText().toString());
			// Clears the OPEN_SAVINGS_CALCULATOR flag only on Save, so Cancel and Back leave it
			// unchanged.
			sharedPreferencesHelper.putBoolean(Global.OPEN_SAVINGS_CALCULATOR, false);

			SavingsCalculator.this.finish();
		}
	};

	private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the text fields go unsaved here; spinner choices were already written by their
			// listeners when selected.
			SavingsCalculator.this.finish();
		}
	};

	public class PowerSourceOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// With the two entries from getPowerSource, any nonzero position is the second entry,
			// stored as 1; it uses a per-kWh price and hides the efficiency input.
			if (pos != 0) {

				priceUnit.setText("/kWh");

				efficiency_title.setVisibility(View.GONE);
				efficiency_value_line.setVisibility(View.GONE);
				sharedPreferencesHelper.putInt(Global.POWER_SOURCE, 1);
			}
			else {

				// Position 0 prices by volume: "/USG" when the US-units setting is on, otherwise
				// "/liter", and the efficiency input is shown again.
				if (sharedPreferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false)) {
					priceUnit.setText("/USG");
				}
				else priceUnit.setText("/liter");
				efficiency_title.setVisibility(View.VISIBLE);
				efficiency_value_line.setVisibility(View.VISIBLE);
				sharedPreferencesHelper.putInt(Global.POWER_SOURCE, 0);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	public class CurrencyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Stores the raw position, which onCreate later feeds back to setSelection.
			sharedPreferencesHelper.putInt(Global.CURRENCY, pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	private ArrayAdapter<String> getPowerSource() {
		ArrayList<String> list = new ArrayList<String>();
		// List order fixes the meaning of the positions stored under POWER_SOURCE: index 0 is this
		// entry, index 1 the next.
		list.add(getString(R.string.settings_hint57));
		list.add(getString(R.string.settings_hint58));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private ArrayAdapter<String> getCurrencySource() {
		CurrencyDatabases sql = CurrencyDatabases.getInstance();
		ArrayList<String> name = sql.getCurrencyName();
		ArrayList<String> unit = sql.getCurrencyUnit();
		ArrayList<String> list = new ArrayList<String>();
		String temp;

		// Joins the name and the unit at the same index with a space; the unit list must be at
		// least as long as the name list, or get(i) throws.
		for (int i = 0; i < name.size(); i++) {
			temp = name.get(i) + " " + unit.get(i);
			list.add(temp);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	public void onBackPressed() {
		// Behaves like Cancel: closes the screen without storing the text fields.
		this.finish();
	}

	/**
	 * Public with a single View argument, the signature an android:onClick layout attribute needs;
	 * it shows a help dialog built from string resources.
	 */
	public void OnCostHelpClick(View view) {
		DialogHelper.showDialog(this, getString(R.string.settings_hint59),
				getString(R.string.settings_hint60), false, true,
				null);
	}

	public void OnEfficiencyHelpClick(View view) {
		DialogHelper.showDialog(this, getString(R.string.settings_hint61),
				getString(R.string.settings_hint62), false, true,
				null);
	}
}
