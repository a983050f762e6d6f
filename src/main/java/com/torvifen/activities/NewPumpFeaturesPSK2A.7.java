package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Feature screen for level control: ticking an input source stores it in deviceSettings and shows
 * that source's limit and delay rows.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity {
    private DeviceSettings deviceSettings;          //Device Settings 设备设置
    private String[] combinationSource = null;      //Combination source 组合源
    /**
     * Holds a Global.source ordinal that becomes the control 1 source when the combination box is
     * ticked.
     */
    private int combinationSourceType = 3;          //Combination source type 组合源类型
    private LinearLayout level_limit_l1_1_layout;   //Level control limit(L1) layout 水位控制界限(L1)布局
    private LinearLayout level_limit_l1_2_layout;
    private LinearLayout level_control_delay_l1_layout;
    private LinearLayout level_limit_l2_1_layout;   //Level control limit(L2) layout 水位控制界限(L2)布局
    private LinearLayout level_limit_l2_2_layout;
    private LinearLayout level_control_delay_l2_layout;
    private LinearLayout level_limit_l3_1_layout;   //Level control limit(L3) layout 水位控制界限(L3)布局
    private LinearLayout level_limit_l3_2_layout;
    private LinearLayout level_control_delay_l3_layout;

    private CheckBox level_input_source_1;          //Level input source 水位输入源
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;
    private CheckBox pressure_input_source_combine;

    //Level control source click event 水位控制源点击事件
    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only touches by the user go on; a state change made in code, such as setChecked, is
            // ignored here, so updating a box from code doesn't run this logic again.
            if (!buttonView.isPressed()) return;
            int resId = buttonView.getId();
            //Restore the default settings if the source is not selected
            // 如果源未选择，则恢复默认设置
            if (isChecked) {
                if (resId == R.id.level_input_source_combine) {
                    //Select combination source 选择组合源
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPSK2A.this);
                    builder.setTitle(getString(R.string.feature_help_hint24));
                    // The item index must follow the order of combinationSource: 0 gives
                    // INPUT_1_MINUS_2, 1 gives INPUT_2_MINUS_1, 2 gives INPUT_1_PLUS_2, and any
                    // other index falls back to INPUT_1_MINUS_2.
                    builder.setItems(combinationSource, new DialogInterface.OnClickListener() {
                        @SuppressLint("SetTextI18n")
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                    pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());   //sensor combination
                                    break;
                                case 1:
                                    combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                    pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());   //sensor combination
                                    break;
                                case 2:
                                    combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                    pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());   //sensor combination
                                    break;
                                default:
                                    combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                    pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());   //sensor combination
                            }
                        }
                    });
                    // The list has no cancel button, so the dialog only closes when an item is
                    // picked.
                    builder.setCancelable(false);       // 不能通过按返回键取消
                    // show() returns at once, so the combination case below stores the
                    // combinationSourceType held before this choice is made.
                    builder.show();
                }
            } else {
                resetLevelControl(resId);
            }
            //Set control source flag, set control source 设置控制源标志，设置控制源
            if (isChecked) {
                // Source 1 and the combination both write the control 1 flag and source, so they
                // exclude each other. Ticking 1 or 2 clears the combination, and ticking the
                // combination clears 1 and 2.
                switch (resId) {
                    case R.id.level_input_source_1:
                        if (level_input_source_combine.isChecked())
                            resetLevelControl(R.id.level_input_source_combine);
                        deviceSettings.setPressureInputControl1Flag(true);                  //Pressure input control1 flag  压力输入控制标志
                        deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                        // Each source shows only its own rows: source 1 shows L1, source 2 shows
                        // L2, and the combination shows L3.
                        level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.level_input_source_2:
                        if (level_input_source_combine.isChecked())
                            resetLevelControl(R.id.level_input_source_combine);
                        deviceSettings.setPressureInputControl2Flag(true);                  //Pressure input control2 flag  压力输入控制标志
                        level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.level_input_source_combine:
                        if (level_input_source_1.isChecked())
                            resetLevelControl(R.id.level_input_source_1);
                        if (level_input_source_2.isChecked())
                            resetLevelControl(R.id.level_input_source_2);
                        deviceSettings.setPressureInputControl1Flag(true);                  //Pressure input control1 flag  压力输入控制标志
                        deviceSettings.setPressureControl1Source(combinationSourceType);
                        level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());   //sensor combination
                        level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // Unticking a box sends its own id to resetLevelControl.
                resetLevelControl(resId);
            }
        }
    };
}
