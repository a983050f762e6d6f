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

@SuppressWarnings("Duplicates")
public class PumpFeaturesPS2 extends AppCompatActivity {
    // Debug
    private static final String TAG;

    private DeviceSettings deviceSettings;
    private CheckBox level_input_source_1, level_input_source_2, level_input_source_combine;
    private EditText pressure_Ki_value_l1, pressure_Ki_value_l2, pressure_Ki_value_l3;
    private EditText flow_Ki_value_l1, flow_Ki_value_l2;
    private LinearLayout level_input_source_layout;
    private TextView level_limit_l1_1_unit, level_limit_l1_2_unit;
    private EditText level_limit_l1_1_value, level_limit_l1_2_value;
    private TextView level_limit_l2_1_unit, level_limit_l2_2_unit;
    private EditText level_limit_l2_1_value, level_limit_l2_2_value;
    private TextView level_limit_l3_1_unit, level_limit_l3_2_unit;
    private EditText level_limit_l3_1_value, level_limit_l3_2_value;
    private Output output;
    private String combinationSource[] = null;
    /**
     * Replaced by the ordinal of the combination picked in the combine dialog before
     * levelControlTypeSelection runs.
     */
    private int combinationSourceType = 3;

    /**
     * The Ki fields share one listener. The focus flag is not checked, so this runs on gaining
     * focus as well as on losing it.
     */
    View.OnFocusChangeListener setPidKiValueOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean b) {
            int id = view.getId();
            if (id == pressure_Ki_value_l1.getId()) {
                // An empty field is refilled with "1.0" first, so Float.parseFloat is never handed
                // an empty string.
                if (pressure_Ki_value_l1.getText().length() <= 0)
                    pressure_Ki_value_l1.setText("1.0");
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l1.getText().toString()));
            } else if (id == pressure_Ki_value_l2.getId()) {
                if (pressure_Ki_value_l2.getText().length() <= 0)
                    pressure_Ki_value_l2.setText("1.0");
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l2.getText().toString()));
            } else if (id == pressure_Ki_value_l3.getId()) {
                if (pressure_Ki_value_l3.getText().length() <= 0)
                    pressure_Ki_value_l3.setText("1.0");
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l3.getText().toString()));
            } else if (id == flow_Ki_value_l1.getId()) {
                if (flow_Ki_value_l1.getText().length() <= 0)
                    flow_Ki_value_l1.setText("1.0");
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Ki_value_l1.getText().toString()));
            } else if (id == flow_Ki_value_l2.getId()) {
                if (flow_Ki_value_l2.getText().length() <= 0)
                    flow_Ki_value_l2.setText("1.0");
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Ki_value_l2.getText().toString()));
            }
        }
    };

    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
            // only react to changes made by the user
            if (!compoundButton.isPressed())
                return;

            int id = compoundButton.getId();
            // Combine and the single inputs exclude each other. Checking input 1 or 2 clears
            // combine, and checking combine clears both single inputs. This runs before the
            // checked test below, so unchecking a box also triggers it.
            switch (id) {
                case R.id.level_input_source_1:
                    if (level_input_source_combine.isChecked()) {
                        resetLevelControl(R.id.level_input_source_combine);
                    }
                    break;
                case R.id.level_input_source_2:
                    if (level_input_source_combine.isChecked()) {
                        resetLevelControl(R.id.level_input_source_combine);
                    }
                    break;
                case R.id.level_input_source_combine:
                    if (level_input_source_1.isChecked()) {
                        resetLevelControl(R.id.level_input_source_1);
                        // Pressure control 1 must not keep pointing at an input that stopped being
                        // a level source. It falls back to NO_SOURCE and its input-control flag is
                        // cleared.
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

            if (checked) {
                if (id == R.id.level_input_source_combine) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPS2.this);
                    builder.setTitle(getString(R.string.feature_help_hint24));
                    // Item index maps to the source: 1 gives INPUT_2_MINUS_1, 2 gives
                    // INPUT_1_PLUS_2, and any other index, 0 included, gives INPUT_1_MINUS_2.
                    builder.setItems(combinationSource, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 1:
                                    combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                    levelControlTypeSelection(compoundButton.getId());
                                    break;
                                case 2:
                                    combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                    levelControlTypeSelection(compoundButton.getId());
                                    break;
                                default:
                                    combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                    levelControlTypeSelection(compoundButton.getId());
                                    break;
                            }
                        }
                    });
                    // With the dialog not cancelable, a checked combine box is always followed by
                    // a chosen combination and a call to levelControlTypeSelection.
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    levelControlTypeSelection(compoundButton.getId());
                }
            } else {
                // Unchecking any source box undoes its level control setup.
                resetLevelControl(compoundButton.getId());
            }
        }
    };

    /**
     * Shows the source choices only while the level option is checked.
     */
    CompoundButton.OnCheckedChangeListener levelCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                level_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                level_input_source_layout.setVisibility(View.GONE);
                // The flags are tested in order, so only the first one set is handled. Every
                // combined source reads both inputs, so it is cleared together with the single
                // input that flag covers. The stored source must be a valid Global.source ordinal,
                // or values()[...] throws.
                if (deviceSettings.isPressureWLMFlag()) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                    }
                } else if (deviceSettings.isPressureWLMFlag2()) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_2:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Runs only when a first-limit field loses focus. Each row passes its own value and unit views
     * to levelLimit1ClickSubListener.
     */
    View.OnFocusChangeListener levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b) {
                int id = view.getId();
                try {
                    if (id == level_limit_l1_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit);
                    } else if (id == level_limit_l2_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l2_1_unit, level_limit_l2_2_unit);
                    } else if (id == level_limit_l3_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l3_1_unit, level_limit_l3_2_unit);
                    }
                } catch (Exception ee) {
                    if (id == level_limit_l1_1_value.getId()) {
                        level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l2_1_value.getId()) {
                        level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l3_1_value.getId()) {
                        level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    }
                    Log.e(TAG, "Exception: " + ee.getMessage(), ee);
                }
            }
        }
    };

    /**
     * Runs only when a second-limit field loses focus. It is the same scheme as the first limit,
     * with levelLimit2ClickSubListener and the stored Value2.
     */
    View.OnFocusChangeListener levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b) {
                int id = view.getId();
                try {
                    if (id == level_limit_l1_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit);
                    } else if (id == level_limit_l2_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit);
                    } else if (id == level_limit_l3_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit);
                    }
                } catch (Exception ee) {
                    if (id == level_limit_l1_2_value.getId()) {
                        level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l2_2_value.getId()) {
                        level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l3_2_value.getId()) {
                        level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    }
                    Log.e(TAG, "Exception: " + ee.getMessage(), ee);
                }
            }
        }
    };
}
