/*
 * Lets the user set a new password for one pump password group and sends it to the pump over
 * Bluetooth. onCreate reads from shared preferences which group is being edited, sets the matching
 * title and wires the buttons. Save runs validateFields and either shows an error dialog through
 * showHint or calls savePassword. savePassword packs the key id and password into a 36-byte block,
 * encrypts it, inserts the group byte, appends a CRC16, sends it and closes the screen. The output
 * stream is created in onCreate from the Dashboard service and the intent extras, so it exists
 * before Save can be pressed.
 */
package com.torvifen.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

public class PasswordEdit extends AppCompatActivity {

    private final static String TAG = "PasswordEdit";

    private EditText  newPasswordEditText,confirmPasswordEditText;
    /**
     * Group index read from preferences. It picks the title text and is sent as the fifth message
     * byte, so only its low eight bits reach the pump.
     */
    private int editedType = 0;
    private DeviceSettings deviceSettings;

    /**
     * Result codes returned by validateFields; showHint turns each failure code into a message.
     */
    private final int VALIDATION_SUCCESS = 0,
            NEW_PASSWORD_EMPTY = 1,
            CONFIRM_PASSWORD_EMPTY = 2,
            NEW_PASSWORD_TOO_LONG = 3,
            CONFIRM_PASSWORD_TOO_LONG = 4,
            PASSWORD_NOT_IDENTICAL = 5;

    private ProtocolOutputStreamV2 protocolOutputStreamV2;
    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.password_edit);
        extras = getIntent().getExtras();
        Bluetooth service =  Dashboard.getService();
        protocolOutputStreamV2 = new ProtocolOutputStreamV2(service, extras);
        deviceSettings = DeviceSettings.getInstance();

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        TextView title = (TextView) findViewById(R.id.title_add_tv);
        title.setText("3.21");

        TextView passwordTitle = (TextView) findViewById(R.id.password_type_title_tv);
        newPasswordEditText = (EditText) findViewById(R.id.new_password_et);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_et);

        // Falls back to the GUEST ordinal when no group was stored. Any value other than 0, 1 or 2
        // leaves the title text from the layout unchanged.
        editedType = sharedPreferencesHelper.getInt(Global.SETTINGS_PUMP_PW_EDIT_TYPE, Global.password_group.GUEST.ordinal());
        switch (editedType) {
            case 0:
                passwordTitle.setText(getString(R.string.password_hint3));
                break;
            case 1:
                passwordTitle.setText(getString(R.string.password_hint4));
                break;
            case 2:
                passwordTitle.setText(getString(R.string.password_hint5));
                break;
        }

        Button cancel = (Button) findViewById(R.id.cancel_button);
        cancel.setOnClickListener(cancelOnClickListener);

        Button save = (Button) findViewById(R.id.save_button);
        save.setOnClickListener(saveOnClickListener);

        BaseUtils.enableButton(this, cancel);
        BaseUtils.enableButton(this, save);

        cancel.requestFocus();
    }

    /**
     * Checks run in a fixed order, and the first one that fails wins and focuses its field. The
     * empty checks come before the length checks, and equality is checked last, so two empty
     * fields report only NEW_PASSWORD_EMPTY. Lengths count characters: 30 passes and 31 fails. The
     * comparison is case-sensitive, so "Abc" and "abc" give PASSWORD_NOT_IDENTICAL.
     */
    private int validateFields() {

        if (newPasswordEditText.getText().toString().equalsIgnoreCase("")) {
            newPasswordEditText.requestFocus();
            return NEW_PASSWORD_EMPTY;
        } else if(confirmPasswordEditText.getText().toString().equalsIgnoreCase("")) {
            confirmPasswordEditText.requestFocus();
            return CONFIRM_PASSWORD_EMPTY;
        } else if(newPasswordEditText.getText().toString().length() > 30) {
            newPasswordEditText.requestFocus();
            return NEW_PASSWORD_TOO_LONG;
        } else if(confirmPasswordEditText.getText().toString().length() > 30) {
            confirmPasswordEditText.requestFocus();
            return CONFIRM_PASSWORD_TOO_LONG;
        } else if(!confirmPasswordEditText.getText().toString().equals(newPasswordEditText.getText().toString())) {
            confirmPasswordEditText.requestFocus();
            return PASSWORD_NOT_IDENTICAL;
        }
        return VALIDATION_SUCCESS;
    }

    private void savePassword() {
        // Bytes 0-3 hold the key id, byte 4 holds the value 1 and bytes 5-35 hold the password.
        // Unused bytes stay zero, so "abc" fills bytes 5-7 and leaves 8-35 as padding.
        final byte[] block = new byte[36];

        block[0] = this.deviceSettings.getkeyId()[0];
        block[1] = this.deviceSettings.getkeyId()[1];
        block[2] = this.deviceSettings.getkeyId()[2];
        block[3] = this.deviceSettings.getkeyId()[3];
        block[4] = 1;

        String text = confirmPasswordEditText.getText().toString();
        // getBytes uses the platform default charset, so a 30-character password can yield more
        // than 30 bytes. The loop bound of 31 keeps the last index at 35, inside the block.
        byte[] textBytes = text.getBytes();
        // 31 bytes without null character
        for (int c=0; c < textBytes.length && c < 31 ; c++ ){
            block[5 + c] = textBytes[c];
        }
        try {
            byte encodedBlock[] = SecurityUtils.messageAESEncryption(block);
            // The message is 37 bytes: the first four encrypted bytes, then the group byte, then
            // encrypted bytes 4-35. The second copy needs at least 36 encrypted bytes; with fewer
            // it throws, and the catch below handles it.
            byte dataMessage[] = new byte[5+32];
            System.arraycopy(encodedBlock, 0, dataMessage, 0, 4);
            dataMessage[4] = (byte) editedType;
            System.arraycopy(encodedBlock, 4, dataMessage, 5, 32);

            // The CRC covers all 37 bytes including the group byte, so it is appended only after
            // that byte is set.
            dataMessage = SecurityUtils.appendCRC16(dataMessage);
            protocolOutputStreamV2.sendLongMessageBluetooth(Global.MSG_PW_INFO, dataMessage);
            // Reached only if encryption, copying and sending returned without an exception.
            // Otherwise the error is logged and the screen stays open.
            finish();
        } catch (Exception e) {
            Log.e(TAG, "Exception: "
                    + e.getMessage(), e);
        }
    }

    private View.OnClickListener saveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int check = validateFields();
                if(check == VALIDATION_SUCCESS) {
                    // demo pump types only close the screen
                    if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 3 || extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 4) {
                        finish();
                    } else {
                        savePassword();
                    }
                } else {
                    showHint(check);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: "
                        + e.getMessage(), e);
            }
        }
    };


    private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    /**
     * Builds a dialog titled with password_hint6 whose message depends on the failure code. Both
     * empty cases share one message and both too-long cases share another. The default branch
     * covers any other code, including VALIDATION_SUCCESS, which the caller never passes.
     */
    private void showHint(int error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.password_hint6));

        switch (error) {
            case PASSWORD_NOT_IDENTICAL:
                builder.setMessage(getString(R.string.password_hint9));
                break;
            case CONFIRM_PASSWORD_EMPTY:
                builder.setMessage(getString(R.string.password_hint7));
                break;
            case CONFIRM_PASSWORD_TOO_LONG:
                builder.setMessage(getString(R.string.password_hint8));
                break;
            case NEW_PASSWORD_EMPTY:
                builder.setMessage(getString(R.string.password_hint7));
                break;
            case NEW_PASSWORD_TOO_LONG:
                builder.setMessage(getString(R.string.password_hint8));
                break;
            default:
                builder.setMessage(R.string.siteinfo_hint4);
        }

        builder.setCancelable(true);

        // The OK handler does nothing, so pressing it just dismisses the dialog; back dismisses it
        // too because the dialog is cancelable.
        builder.setPositiveButton(
                R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    }
                }
        );
        DialogHelper.showDialogWithCheck(this, builder.create());
    }
}
