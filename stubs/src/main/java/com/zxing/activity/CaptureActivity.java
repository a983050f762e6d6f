/*
 * Stand-in for com.zxing.activity.CaptureActivity, the camera code scanner that the installation
 * settings screens start for a result. The camera is a device this host does not have: here the
 * code is typed into a field, and OK returns it as RESULT_OK with the text under the extra
 * Global.BARCODE_RESULT, as the callers read it. Back returns RESULT_CANCELED with no data.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torvifen.base.utils.Global;

public class CaptureActivity extends Activity {

    private EditText codeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        codeEditText = new EditText(this);
        codeEditText.setHint("Code");
        codeEditText.setSingleLine(true);

        Button okButton = new Button(this);
        okButton.setText("OK");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra(Global.BARCODE_RESULT, codeEditText.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(codeEditText);
        layout.addView(okButton);
        setContentView(layout);
    }
}
