package com.torvifen.activities;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

/**
 * Activity holding the level limit fields of three inputs, each with two values and matching unit
 * labels, backed by deviceSettings and formatted through output.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity {

	private static final String TAG;

	private DeviceSettings deviceSettings;
	private Output output;

	private EditText	level_limit_l1_1_value;
	private EditText	level_limit_l1_2_value;
	private TextView	level_limit_l1_1_unit;
	private TextView	level_limit_l1_2_unit;

		private EditText	level_limit_l2_1_value;
	private EditText	level_limit_l2_2_value;
	private TextView	level_limit_l2_1_unit;
	private TextView	level_limit_l2_2_unit;

		private EditText	level_limit_l3_1_value;
	private EditText	level_limit_l3_2_value;
	private TextView	level_limit_l3_1_unit;
	private TextView	level_limit_l3_2_unit;

	/** Highest level value accepted from the level limit inputs */
	private double maxLevelInput = 65535.0/10.0;

	/** Validates the second level limit of each input when the field loses focus */
	View.OnFocusChangeListener levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Validation runs only when a second-value field loses focus, so partial text is never
			// checked while it is being typed.
			if(!hasFocus) {
				int id = v.getId();

				try {
					if(id == level_limit_l1_2_value.getId()){
						//Empty value fix
						if(level_limit_l1_2_value.getText().length()<=0){
							// An empty field is refilled with the stored value so that the parse
							// below has a number to read.
							level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
						}

						// The text is converted before comparing, so the bounds of 0.1 and
						// maxLevelInput (65535 / 10 = 6553.5) apply to converted values. The field
						// is rewritten and parsed again after each bound, so the upper check sees
						// the raised value.
						if(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
							level_limit_l1_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
						}
						if(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
							level_limit_l1_2_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
						}
						// The setting is written only after both bounds have been applied to the
						// text.
						deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

						level_limit_l1_1_unit.setText(output.outputString(0,Output.ValueType.WATER_LEVEL, false, true));
						level_limit_l1_2_unit.setText(output.outputString(0,Output.ValueType.WATER_LEVEL, false, true));

						// With the switch flag set, the second value must stay below the first.
						// Otherwise it must stay above it. Equal values are left as they are.
						if(deviceSettings.isPressureSwitchControl1Flag()){
							if(deviceSettings.getPressureInputControl1Value1()<deviceSettings.getPressureInputControl1Value2()){
								// The gap is the larger of 0.5 and 20% of the first value, and the
								// result is kept within 0 and maxLevelInput. With a first value of
								// 10 the gap is 2, giving 8. With a first value of 0.3 the gap is
								// 0.5, which gives -0.2 and is raised to 0, below the 0.1 entry
								// minimum.
								deviceSettings.setPressureInputControl1Value2(output.convertValue(
										Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxLevelInput),
										Output.ValueType.WATER_LEVEL, true));

								// The field is refreshed so it shows the corrected value rather
								// than what was typed.
								level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
							}
						}else{
							if(deviceSettings.getPressureInputControl1Value1()>deviceSettings.getPressureInputControl1Value2()){

								// The gap here is the same as above but added. A first value of 10
								// gives 12, and a first value of 1 gives 1.5.
								deviceSettings.setPressureInputControl1Value2(output.convertValue(
										Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxLevelInput),
										Output.ValueType.WATER_LEVEL, true));
								level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
							}
						}

					} else if(id == level_limit_l2_2_value.getId()){

						//Empty value fix
						if(level_limit_l2_2_value.getText().length()<=0){
							level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
						}

						if(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
							level_limit_l2_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
						}
						if(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
							level_limit_l2_2_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
						}
						deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

						level_limit_l2_1_unit.setText(output.outputString(0,Output.ValueType.WATER_LEVEL, false, true));
						level_limit_l2_2_unit.setText(output.outputString(0,Output.ValueType.WATER_LEVEL, false, true));

						if(deviceSettings.isPressureSwitchControl2Flag()){
							if(deviceSettings.getPressureInputControl2Value1()<deviceSettings.getPressureInputControl2Value2()){
								deviceSettings.setPressureInputControl2Value2(output.convertValue(
										Math.min(Math.max((deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2)), 0), maxLevelInput),
										Output.ValueType.WATER_LEVEL, true));
								level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
							}
						}else{
							if(deviceSettings.getPressureInputControl2Value1()>deviceSettings.getPressureInputControl2Value2()){

								deviceSettings.setPressureInputControl2Value2(output.convertValue(
										Math.min(Math.max((deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2)), 0), maxLevelInput),
										Output.ValueType.WATER_LEVEL, true));
								level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
							}
						}

					} else if(id == level_limit_l3_2_value.getId()){

						//Empty value fix
						if(level_limit_l3_2_value.getText().length()<=0){
							level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
						}

						if(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
								level_limit_l3_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
						}
						if(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
								level_limit_l3_2_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
						}
						deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

						level_limit_l3_1_unit.setText(output.outputString(0,Output.ValueType.WATER_LEVEL, false, true));
						level_limit_l3_2_unit.setText(output.outputString(0,Output.ValueType.WATER_LEVEL, false, true));

						if(deviceSettings.isPressureSwitchControl1Flag()){
							if(deviceSettings.getPressureInputControl1Value1()<deviceSettings.getPressureInputControl1Value2()){
								deviceSettings.setPressureInputControl1Value2(output.convertValue(
										Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxLevelInput),
										Output.ValueType.WATER_LEVEL, true));
								level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
							}
						}else{
							if(deviceSettings.getPressureInputControl1Value1()>deviceSettings.getPressureInputControl1Value2()){

								deviceSettings.setPressureInputControl1Value2(output.convertValue(
										Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxLevelInput),
										Output.ValueType.WATER_LEVEL, true));
								level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
							}
						}

					}

				} catch (Exception e) {
					// Any failure, such as text that is not a number, puts the field back to the
					// last stored value. The setting keeps its previous value unless the failure
					// came after it was written.
					if(id == level_limit_l1_2_value.getId()) {
						level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));

					}else if(id == level_limit_l2_2_value.getId()){
						level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));

					}else if(id == level_limit_l3_2_value.getId()){
						level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
					}
					// The failure is only logged and is not shown to the user.
					Log.e(TAG, "Exception: " + e.getMessage(), e);

				}


			}
		}
	};

}
