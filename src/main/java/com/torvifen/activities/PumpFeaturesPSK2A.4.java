package com.torvifen.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen for the level input options: the input-source checkboxes and three rows of level limits,
 * each row a pair of values with their unit labels. Edits are written back into deviceSettings.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity {
    private static final String TAG;
    private DeviceSettings deviceSettings;
    private Output output;

    // Level input functionality
    private LinearLayout level_input_source_layout;
    private CheckBox level_input_source_1, level_input_source_2, level_input_source_combine;

    // Level limit values and their units
    private TextView level_limit_l1_1_unit;
    private EditText level_limit_l1_1_value;
    private TextView level_limit_l1_2_unit;
    private EditText level_limit_l1_2_value;
    private TextView level_limit_l2_1_unit;
    private EditText level_limit_l2_1_value;
    private TextView level_limit_l2_2_unit;
    private EditText level_limit_l2_2_value;
    private TextView level_limit_l3_1_unit;
    private EditText level_limit_l3_1_value;
    private TextView level_limit_l3_2_unit;
    private EditText level_limit_l3_2_value;

    private String[] combinationSource = null;
    private int combinationSourceType = 3;

    // Listener to the level_input_source checkbox
    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

            // Respond when the onClick is user pressed
            if (!buttonView.isPressed()) {
                return;
            }

            final int checkboxId = buttonView.getId();

            // In case combine is checked previously, uncheck it ones the user has checked input 1 or input 2
            switch (checkboxId) {
                case R.id.level_input_source_1:
                    // uncheck combine is checked
                    if (level_input_source_combine.isChecked()) {
                        resetLevelControl(R.id.level_input_source_combine);
                    }
                    break;
                case R.id.level_input_source_2:
                    if (level_input_source_combine.isChecked()) {
                        resetLevelControl(R.id.level_input_source_combine);
                    }
                    break;
                // Combine reads both inputs, so any single-input selection is cleared first. If
                // pressure control 1 was bound to the same input, it is unbound and its flag
                // cleared as well.
                case R.id.level_input_source_combine:
                    if (level_input_source_1.isChecked()) {
                        resetLevelControl(R.id.level_input_source_1);
                        // This only runs when input 1 was checked. A pressure source already set
                        // to another value is kept.
                        if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                        }
                    }

                    if (level_input_source_2.isChecked()) {
                        resetLevelControl(R.id.level_input_source_2);
                        if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                        }
                    }
                    break;
            }

            // Respond when the checkbox is checked
            if (isChecked) {
                // check whether if the check hits the combine selection
                if (checkboxId == R.id.level_input_source_combine) {
                    // The user picks how the two inputs are combined. combinationSourceType is set
                    // before levelControlTypeSelection runs, so the combine path always applies
                    // the chosen value rather than the field default.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPSK2A.this);
                    builder.setTitle(getString(R.string.feature_help_hint24));
                    // The item order in combinationSource must match these cases: 0 is input 1
                    // minus 2, 1 is input 2 minus 1, 2 is input 1 plus 2. The field starts as
                    // null, so it must be filled before combine can be checked.
                    builder.setItems(combinationSource, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case 0:
                                    combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                    levelControlTypeSelection(checkboxId);
                                    break;
                                case 1:
                                    combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                    levelControlTypeSelection(checkboxId);
                                    break;
                                case 2:
                                    combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                    levelControlTypeSelection(checkboxId);
                                    break;
                                // Any other index falls back to input 1 minus 2.
                                default:
                                    combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                    levelControlTypeSelection(checkboxId);
                                    break;
                            }
                        }
                    });
                    // Not cancelable, so the dialog only closes through an item choice. The
                    // combine box therefore never stays checked without a combination type being
                    // applied.
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    levelControlTypeSelection(checkboxId);
                }
            } else {
                // Any box the user unchecks, including combine, has its level control reset.
                resetLevelControl(checkboxId);
            }
        }
    };

    /**
     * Listener for the level feature checkbox. Unchecking it hides the source options and releases
     * pressure control 1 from any source that used the level input.
     */
    CompoundButton.OnCheckedChangeListener levelCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                level_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                level_input_source_layout.setVisibility(View.GONE);

                if (deviceSettings.isPressureWLMFlag()) {
                    // The stored source must be a valid Global.source ordinal. A value outside the
                    // enum throws ArrayIndexOutOfBoundsException here.
                    Global.source sourceType = Global.source.values()[deviceSettings.getPressureControl1Source()];
                    // With the first flag set, pressure control 1 is released if it reads input 1
                    // or any two-input combination. INPUT_2 alone is left bound.
                    switch (sourceType) {
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                        default:
                            break;
                    }
                } else if (deviceSettings.isPressureWLMFlag2()) {
                    Global.source sourceType = Global.source.values()[deviceSettings.getPressureControl1Source()];
                    switch (sourceType) {
                        case INPUT_2:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    };

    // Listener for the first value of each level limit
    View.OnFocusChangeListener levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Values are applied when the field loses focus, not on every keystroke, so partial
            // input is never parsed.
            if (!hasFocus) {
                int editTextID = v.getId();
                try {
                    // Fields are matched by view id. Each row passes its own second value and unit
                    // views along with the first.
                    if (editTextID == PumpFeaturesPSK2A.this.level_limit_l1_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit,
                                level_limit_l1_2_unit);
                    } else if (editTextID == PumpFeaturesPSK2A.this.level_limit_l2_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l2_1_unit,
                                level_limit_l2_2_unit);
                    } else if (editTextID == PumpFeaturesPSK2A.this.level_limit_l3_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l3_1_unit, level_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    // Restore the stored value when the input could not be applied
                    if (editTextID == level_limit_l1_1_value.getId()) {
                        level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    } else if (editTextID == level_limit_l2_1_value.getId()) {
                        level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    } else if (editTextID == level_limit_l3_1_value.getId()) {
                        level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    }
                    // The exception is logged and swallowed. Focus still moves on, and the field
                    // shows the stored value instead of the rejected text.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    // Listener for the second value of each level limit
    View.OnFocusChangeListener levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Same pattern as the first-value listener, applied to the second value of each row.
            if (!hasFocus) {
                int editTextID = v.getId();
                try {
                    if (editTextID == PumpFeaturesPSK2A.this.level_limit_l1_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit,
                                level_limit_l1_2_unit);
                    } else if (editTextID == PumpFeaturesPSK2A.this.level_limit_l2_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l1_1_unit,
                                level_limit_l1_2_unit);
                    } else if (editTextID == PumpFeaturesPSK2A.this.level_limit_l3_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l1_1_unit,
                                level_limit_l1_2_unit);
                    }
                } catch (Exception e) {
                    // Restore the stored value when the input could not be applied
                    if (editTextID == level_limit_l1_2_value.getId()) {
                        level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    } else if (editTextID == level_limit_l2_2_value.getId()) {
                        level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    } else if (editTextID == level_limit_l3_2_value.getId()) {
                        level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    }
                    // The exception is logged and not rethrown, so a bad entry only restores the
                    // field text.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
}
