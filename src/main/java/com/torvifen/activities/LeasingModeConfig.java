/*
 * Lets the user type a leasing code, sends it encrypted to the connected pump over Bluetooth, and
 * shows the pump's reply. Typing passes through a lowercasing filter and a text watcher that
 * validates the input and inserts dashes, giving the form xxxx-xxxx-xxxx. Send is enabled only at
 * that full length. Send opens a confirm dialog; confirming builds, encrypts and sends the message
 * and shows a progress bar. Three broadcast receivers, registered in onCreate and unregistered in
 * onDestroy, close the screen when the device goes offline, update the days-left display, and
 * apply the code result to both the UI and the stored leasing-mode value.
 */
package com.torvifen.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.LeasingCodeResultCreator;
import com.torvifen.base.utils.LeasingInputValidator;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

public class LeasingModeConfig extends AppCompatActivity {

    private EditText leasingCodeEt;

    private static final String TAG = LeasingModeConfig.class.getSimpleName();

    private TextView leasingInfoTextView;
    private ProtocolOutputStreamV2 protocolOutputStreamV2;
    private Button okButton;
    private Button cancelButton;
    private Button sendCodeButton;
    private DeviceSettings deviceSettings;

    private TextView daysLeftTextView;
    private TextView daysLeftLabelTextView;
    private TextView leasingModeMessageTv;

    private LinearLayout daysLeftLinearLayout;

    /**
     * Read from the start extras; it stays false when no extras are passed. It chooses between the
     * days-left view and the turn-on/turn-off info text.
     */
    private boolean startedFromNewDashboard;

    private static final String CODE_DELIMITER = "-";

    /**
     * Length of the formatted text after the last valid edit. A shorter new input marks a
     * deletion, which turns off automatic dash insertion.
     */
    private int previousInputLength = 0;
    /**
     * Twelve code characters plus two dashes, for example "abcd-efgh-ijkl".
     */
    private final static int VALID_CODE_LENGTH_PADDED = 14;

    /**
     * Taken from the device settings at start and updated by changeLeasingModeState. It decides
     * which result table handleResponseForUi reads.
     */
    private boolean isLeasingModeActivated;
    /**
     * Values compared against the result and content bytes carried in the leasing-code broadcast.
     */
    private static final int CODE_RESULT_ACCEPTED = 1;
    private static final int CODE_CONTENT_APM_DEACTIVATED = 4;
    private static final int CODE_CONTENT_APM_ACTIVATED_STOP_AT_0 = 6;
    private static final int CODE_CONTENT_APM_ACTIVATED = 7;
    /**
     * True when the last formatted text ended in a dash. It stops a dash being inserted again at
     * length 5 or 10.
     */
    private boolean wasLastBackCharacterDelimiter;

    /**
     * Lowercases each inserted chunk of text. Returning null for empty input keeps the edit
     * unchanged.
     */
    private final InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (TextUtils.isEmpty(source))
                return null;
            String data = source.toString();
            return data.toLowerCase();
        }
    };
    private Output output;

    /**
     * Updates the days-left number and its label from each ACTUAL_DATA broadcast. Missing extras
     * are only logged.
     */
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (null != intent && null != intent.getExtras())
            {
                int actualDaysLeft = intent.getExtras().getInt(Global.ACTUAL_DAYS_LEFT);

                daysLeftTextView.setText(output.getDayLeftString(actualDaysLeft));
                daysLeftLabelTextView.setText(output.getDayLeftTitleString(LeasingModeConfig.this, actualDaysLeft));
            }
            else
            {
                Log.w(TAG, "onReceive: intent or intent.getExtras() are null");
            }
        }
    };

    private ProgressBar leasingProgressBar;

    // region Overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.leasing_mode_config);
        Intent startIntent = getIntent();
        Bundle extras = startIntent.getExtras();
        Bluetooth bluetoothService = Dashboard.getService();
        // The output stream wraps the Bluetooth service held by Dashboard together with the start
        // extras; sendLeasingCode writes through it.
        protocolOutputStreamV2 = new ProtocolOutputStreamV2(bluetoothService, extras);
        deviceSettings = DeviceSettings.getInstance();

        SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        // Output's first argument is true when the US-units preference is set, because the iso
        // flag is negated twice.
        boolean isIsoUnits = !preferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false);
        output = new Output(!isIsoUnits, false);

        leasingProgressBar = (ProgressBar) findViewById(R.id.leasing_pb);
        daysLeftLinearLayout = (LinearLayout) findViewById(R.id.daysLeftLl);
        leasingInfoTextView = (TextView) findViewById(R.id.leasingInfoTv);
        daysLeftTextView = (TextView) findViewById(R.id.leasing_time_left_tv);
        daysLeftLabelTextView = (TextView) findViewById(R.id.leasing_time_left_label_tv);
        leasingModeMessageTv = (TextView) findViewById(R.id.leasing_mode_message_tv);

        // Any nonzero stored leasing-mode value counts as activated.
        isLeasingModeActivated = deviceSettings.getLeasingModeValue() != 0;

        Log.i(TAG, "onCreate: isLeasingModeActivated " + isLeasingModeActivated);

        if (null != extras) {
            startedFromNewDashboard = extras.getBoolean(Global.LEASING_CODE_DASHBOARD);
        }

        // Each init step reads fields set above: initInfoMessage needs startedFromNewDashboard and
        // isLeasingModeActivated, and the edit text's watcher relies on the buttons already being
        // found by initButtons.
        initInfoMessage();
        initButtons();
        initLeasingCodeEditText();
        initClearImageView();

        // Done last, so broadcasts cannot reach views or fields that are not yet initialised;
        // onDestroy unregisters all three receivers.
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != connectStateReceiver) {
            unregisterReceiver(connectStateReceiver);
        }

        if (null != leasingCodeResultReceiver) {
            unregisterReceiver(leasingCodeResultReceiver);
        }

        if (null != actualDataReceiver) {
            unregisterReceiver(actualDataReceiver);
        }
    }
    // endregion

    private void initInfoMessage() {
        // From the dashboard the days-left row and the enter-code text are shown. Otherwise the
        // text offers turning the mode off or on, according to its current state.
        if (startedFromNewDashboard) {
            daysLeftLinearLayout.setVisibility(View.VISIBLE);
            leasingInfoTextView.setText(getString(R.string.leasing_enter_code_info));
        } else {
            daysLeftLinearLayout.setVisibility(View.GONE);
            if (isLeasingModeActivated) {
                leasingInfoTextView.setText(getString(R.string.leasing_activate_info_turn_off));
            } else {
                leasingInfoTextView.setText(getString(R.string.leasing_activate_info_turn_on));
            }
        }
    }

    /**
     * Send starts disabled until a full-length code is typed, OK until a code succeeds, and Cancel
     * starts enabled. OK and Cancel both just finish the screen.
     */
    private void initButtons() {
        sendCodeButton = (Button) findViewById(R.id.leasing_send_code_btn);
        sendCodeButton.setOnClickListener(senCodeOnClickListener);
        BaseUtils.disableButton(this, sendCodeButton);

        cancelButton = (Button) findViewById(R.id.leasing_cancel_button);
        cancelButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(backOnClickListener);
        BaseUtils.disableButton(this, okButton);
    }

    private void registerReceiver() {
        IntentFilter connectFilter = new IntentFilter();
        connectFilter.addAction(Global.ONLINE_STATUS);
        registerReceiver(connectStateReceiver, connectFilter);

        IntentFilter leasingCodeResultFilter = new IntentFilter();
        leasingCodeResultFilter.addAction(Global.LEASING_CODE);
        registerReceiver(leasingCodeResultReceiver, leasingCodeResultFilter);

        IntentFilter actualDataFilter = new IntentFilter();
        actualDataFilter.addAction(Global.ACTUAL_DATA);
        registerReceiver(actualDataReceiver, actualDataFilter);
    }

    private void initClearImageView() {
        ImageView clearImageView = (ImageView) findViewById(R.id.leasing_clear_iv);
        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the text watcher, which for empty text only resets OK and Cancel
                // and leaves Send as it was.
                leasingCodeEt.setText("");
                leasingCodeEt.setError(null);
            }
        });
    }

    private void initLeasingCodeEditText() {
        leasingCodeEt = (EditText) findViewById(R.id.leasingCodeEt);
        leasingCodeEt.requestFocus();
        // The filter replaces any existing filters on the field, so lowercasing is the only filter
        // applied.
        leasingCodeEt.setFilters(new InputFilter[]{inputFilter});
        addOnFocusChangedListener();
        addTextChangedListener();
    }

    private void addTextChangedListener() {
        leasingCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs for every change, including the watcher's own setText calls, which is why it
            // detaches itself before reformatting and reattaches afterwards. Without this, setText
            // would recurse back into this method.
            @Override
            public void afterTextChanged(Editable s) {
                BaseUtils.disableButton(LeasingModeConfig.this, okButton);
                BaseUtils.enableButton(LeasingModeConfig.this, cancelButton);

                if (s.length() > 0) {

                    leasingCodeEt.removeTextChangedListener(this);

                    handleAfterTextChanged(s);

                    leasingCodeEt.addTextChangedListener(this);
                }
            }
        });
    }

    /**
     * The input is cut to 14 characters and validated with its dashes and whitespace removed.
     * Invalid input turns red, shows an error and disables Send. Valid input gets dashes inserted,
     * then Send is enabled or disabled by length, and the cursor moves to the end.
     */
    private void handleAfterTextChanged(Editable s) {
        String leasingCode = s.toString();
        leasingCode = getProcessedInputString(leasingCode);

        leasingCodeEt.setTextColor(Color.BLACK);

        if (!LeasingInputValidator.getInstance().checkIsInputValid(getTrimmedString(leasingCode))) {
            leasingCodeEt.setTextColor(Color.RED);
            BaseUtils.disableButton(this, sendCodeButton);
            leasingCodeEt.setError(getString(R.string.leasing_invalid_code_input));
        } else {
            leasingCodeEt.setError(null);

            int inputLength = leasingCode.length();
            // previousInputLength is updated only for valid input, so a deletion is measured
            // against the last valid formatted text.
            boolean isDownWithBack = previousInputLength > inputLength;

            leasingCode = generatePaddedString(leasingCode, isDownWithBack);

            // Send button is enabled only when the padded code has its full length
            enableButtonWithValidLength(leasingCode);

            // Writes back the formatted text; it is always set, even when formatting changed
            // nothing.
            leasingCodeEt.setText(leasingCode);

            int adjustedLength = leasingCodeEt.getText().length();
            leasingCodeEt.setSelection(adjustedLength);
            previousInputLength = adjustedLength;
        }

    }

    /**
     * Inserts dashes while typing forward. When deleting, only whole 12-character pastes or
     * 14-character inputs containing a space are reformatted. For example "abcd" becomes "abcd-".
     * After "abcd-" is backspaced to "abcd", typing "e" gives "abcde", which becomes "abcd-e".
     */
    private String generatePaddedString(String leasingCode, boolean isDown) {

        if (!isDown) {
            if (leasingCode.length() == 4) {
                leasingCode += CODE_DELIMITER;
            } else if (leasingCode.length() == 5 && !wasLastBackCharacterDelimiter) {
                leasingCode = leasingCode.substring(0, 4) + CODE_DELIMITER + leasingCode.substring(4, 5);
            } else if (leasingCode.length() == 9) {
                leasingCode += CODE_DELIMITER;
            } else if (leasingCode.length() == 10 && !wasLastBackCharacterDelimiter) {
                leasingCode = leasingCode.substring(0, 9) + CODE_DELIMITER + leasingCode.substring(9, 10);
            } else if (leasingCode.length() == 12 && !leasingCode.contains(CODE_DELIMITER)) {
                leasingCode = getPaddedFullString(leasingCode);
            } else if (leasingCode.length() == VALID_CODE_LENGTH_PADDED && leasingCode.contains(" ")) {
                leasingCode = getPaddedFullString(getTrimmedString(leasingCode));
            }
        } else {
            if (leasingCode.length() == 12 && !leasingCode.contains(CODE_DELIMITER)) {
                leasingCode = getPaddedFullString(leasingCode);
            } else if (leasingCode.length() == VALID_CODE_LENGTH_PADDED && leasingCode.contains(" ")) {
                leasingCode = getPaddedFullString(getTrimmedString(leasingCode));
            }
        }

        // Records whether the result ends in a dash, for the next call.
        wasLastBackCharacterDelimiter = CODE_DELIMITER.equals(leasingCode.substring(leasingCode.length() - 1));
        return leasingCode;
    }

    private void addOnFocusChangedListener() {
        leasingCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus disables OK and Send and enables Cancel. Send comes back only when
                // the next edit reaches full length.
                if (hasFocus) {
                    resetButtonStates();
                }
            }
        });
    }

    /**
     * Splits the first 12 characters into three groups of four. For shorter input substring
     * throws, the exception is logged, and the input is returned as it was.
     */
    private String getPaddedFullString(String leasingCode) {
        try {
            leasingCode = leasingCode.substring(0, 4) + CODE_DELIMITER + leasingCode.substring(4, 8) + CODE_DELIMITER + leasingCode.substring(8, 12);
        } catch (Exception e) {
            Log.e(TAG, "getPaddedFullString:", e);
        }

        return leasingCode;
    }

    private void enableButtonWithValidLength(String leasingCode) {
        if (VALID_CODE_LENGTH_PADDED == leasingCode.length()) {
            BaseUtils.enableButton(this, sendCodeButton);
        } else {
            BaseUtils.disableButton(this, sendCodeButton);
        }
    }

    /**
     * Lowercases the text and cuts it to 14 characters, writing the cut text back into the field.
     * The watcher is detached at this point, so the write does not re-enter it.
     */
    private String getProcessedInputString(String s) {
        String leasingCode = s.toLowerCase();

        if (leasingCode.length() > 14) {
            leasingCode = leasingCode.substring(0, 14);
            leasingCodeEt.setText(leasingCode);
        }
        return leasingCode;
    }

    // region Listeners
    private View.OnClickListener senCodeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the soft keyboard so the confirm dialog is not covered.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputMethodManager) {
                inputMethodManager.hideSoftInputFromWindow(leasingCodeEt.getWindowToken(), 0);
            }
            showSendLeasingCodeDialog();
        }
    };

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Closes the screen when an ONLINE_STATUS broadcast reports offline or arrives without extras.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (null == intent || null == intent.getExtras()) {
                Log.w(TAG, "onReceive: intent or extras are null");
                finish();
            } else {
                boolean isOnline = intent.getExtras().getBoolean(Global.ONLINE_STATUS);
                if (!isOnline) {
                    finish();
                }
            }
        }
    };

    private BroadcastReceiver leasingCodeResultReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // Hides the progress bar that the dialog's Send button showed, even when the broadcast
            // has no extras.
            leasingProgressBar.setVisibility(View.GONE);

            if (null == intent || null == intent.getExtras()) {
                Log.w(TAG, "onReceive: intent or extras are null");
            } else {
                int resCode = intent.getExtras().getInt(Global.LEASING_CODE_RESULT_BYTE);
                int contentOfCode = intent.getExtras().getInt(Global.LEASING_CONTENT_OF_CODE_BYTE);

                // The UI message is chosen first, while isLeasingModeActivated still holds the
                // state from before this code. changeLeasingModeState may then flip it.
                handleResponseForUi(resCode, contentOfCode);

                changeLeasingModeState(resCode, contentOfCode);
            }
        }
    };
    // endregion

    private void showSendLeasingCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.leasing_dialog_title));
        builder.setCancelable(false);
        // The dialog cannot be dismissed by touching outside it or pressing back, so only Send or
        // Cancel closes it. Send starts the transfer and shows the progress bar until the result
        // broadcast arrives.
        builder.setPositiveButton(R.string.button_send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendLeasingCode();
                leasingProgressBar.setVisibility(View.VISIBLE);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do not process input after cancelling
            }
        });
        builder.setMessage(getString(R.string.leasing_dialog_message));

        AlertDialog alertDialog = builder.create();
        DialogHelper.showDialogWithCheck(this, alertDialog);
    }

    /**
     * Message layout: four key-id bytes at 0 to 3, then the code's bytes from index 4. The array
     * is then encrypted, a CRC16 is appended, and the result is sent as a long Bluetooth message.
     */
    private void sendLeasingCode() {
        try {
            // Unfilled bytes stay zero. A 12-character code fills 4 to 15 and leaves 16 to 19 at
            // zero. A code longer than 16 bytes overruns the array; the exception is caught below
            // and nothing is sent.
            byte[] leasingCodeMessage = new byte[20];

            leasingCodeMessage[0] = deviceSettings.getkeyId()[0];
            leasingCodeMessage[1] = deviceSettings.getkeyId()[1];
            leasingCodeMessage[2] = deviceSettings.getkeyId()[2];
            leasingCodeMessage[3] = deviceSettings.getkeyId()[3];

            String leasingCode = leasingCodeEt.getText().toString();
            leasingCode = getTrimmedString(leasingCode);

            Log.i(TAG, "sendLeasingCode: code length >> " + leasingCode.length());

            // getBytes() uses the platform default charset and is called again on each pass of the
            // loop.
            for (int i = 0; i < leasingCode.getBytes().length; i++) {
                leasingCodeMessage[4 + i] = leasingCode.getBytes()[i];
            }

            byte[] encryptedLeasingCode = SecurityUtils.messageAESEncryption(leasingCodeMessage);

            if (null != encryptedLeasingCode) {
                byte[] messageWithCrc = SecurityUtils.appendCRC16(encryptedLeasingCode);
                protocolOutputStreamV2.sendLongMessageBluetooth(105, messageWithCrc);
                // Moves focus off the code field after a send is handed to the stream.
                okButton.requestFocus();
            } else {
                Log.w(TAG, "sendLeasingCode: encryptedLeasingCode is null");
            }
        } catch (Exception e) {
            // Any failure while building, encrypting or sending is only logged. The progress bar
            // shown by the dialog stays visible until a result broadcast arrives.
            Log.e(TAG, "sendLeasingCode: " + e.getMessage(), e);
        }
    }

    /**
     * Removes all whitespace and dashes and lowercases, so "ABCD-efgh-ijkl" becomes
     * "abcdefghijkl".
     */
    private String getTrimmedString(String leasingCode) {
        leasingCode = leasingCode.replaceAll("\\s", "").replace(CODE_DELIMITER, "").toLowerCase();
        return leasingCode;
    }

    private void handleResponseForUi(int resCode, int contentOfCode) {
        String responseMessage;
        LeasingCodeResultCreator.CodeResponse codeResponse;

        // The same result and content bytes read through a different table depending on whether
        // leasing mode was on before the code was sent.
        if (isLeasingModeActivated) {
            codeResponse = LeasingCodeResultCreator.getInstance().getCodeResponseActivated(this, resCode, contentOfCode);
            responseMessage = codeResponse.getMessage();
        } else {
            codeResponse = LeasingCodeResultCreator.getInstance().getCodeResponseNotActivated(this, resCode, contentOfCode);
            responseMessage = codeResponse.getMessage();
        }

        leasingModeMessageTv.setText(responseMessage);

        if (codeResponse.isSuccess()) {
            setUiToSuccess();
        } else {
            setUiToError();
        }
    }

    /**
     * A failed result shows red text and returns the buttons to their starting state.
     */
    private void setUiToError() {
        leasingModeMessageTv.setTextColor(ContextCompat.getColor(this, R.color.lorentz_red));
        resetButtonStates();
    }

    /**
     * Success clears the field, which fires the text watcher; it then enables OK and disables
     * Cancel, so OK is the way out.
     */
    private void setUiToSuccess() {
        leasingModeMessageTv.setTextColor(ContextCompat.getColor(this, R.color.black));
        leasingCodeEt.setText("");
        BaseUtils.enableButton(this, okButton);
        BaseUtils.disableButton(this, cancelButton);
    }

    /**
     * Cancel enabled, OK and Send disabled.
     */
    private void resetButtonStates() {
        BaseUtils.enableButton(this, cancelButton);
        BaseUtils.disableButton(this, okButton);
        BaseUtils.disableButton(this, sendCodeButton);
    }

    /**
     * Content CODE_CONTENT_APM_ACTIVATED activates the mode whatever the result code.
     * CODE_CONTENT_APM_ACTIVATED_STOP_AT_0 activates it only with CODE_RESULT_ACCEPTED.
     * Deactivation also needs CODE_RESULT_ACCEPTED. Any other pair leaves both the stored value
     * and the UI unchanged.
     */
    private void changeLeasingModeState(int resCode, int contentOfCode) {
        if ((CODE_RESULT_ACCEPTED == resCode && CODE_CONTENT_APM_ACTIVATED_STOP_AT_0 == contentOfCode) || (CODE_CONTENT_APM_ACTIVATED == contentOfCode)) {
            isLeasingModeActivated = true;

            daysLeftLinearLayout.setVisibility(View.VISIBLE);
            leasingInfoTextView.setText(getString(R.string.leasing_enter_code_info));

            // The stored value is 1 for the stop-at-zero content and 2 for the other activation
            // content; deactivation stores 0.
            if (CODE_CONTENT_APM_ACTIVATED_STOP_AT_0 == contentOfCode) {
                deviceSettings.setLeasingModeValue(1);
            } else {
                deviceSettings.setLeasingModeValue(2);
            }
        } else if ((CODE_RESULT_ACCEPTED == resCode) && (CODE_CONTENT_APM_DEACTIVATED == contentOfCode)){
            deviceSettings.setLeasingModeValue(0);

            isLeasingModeActivated = false;

            daysLeftLinearLayout.setVisibility(View.GONE);
            leasingInfoTextView.setText(getString(R.string.leasing_activate_info_turn_on));
        }
    }
}
