/*
 * Lets the user turn device password protection on or off and pick a password group to edit. What
 * is visible depends on a stored whitelist role or a stored password type. Turning the switch by
 * hand opens a confirm dialog. On OK, the shared DeviceSettings flag and the three rows change
 * first, and then one encrypted message per group goes out over Bluetooth as MSG_PW_INFO.
 * passwordReceiver redraws the switch and rows from that flag when a PASSWORD_CONFIG broadcast
 * arrives or a send fails. Tapping an enabled row stores its group in shared preferences and opens
 * PasswordEdit.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

public class PasswordConfig extends AppCompatActivity {
    private static final String TAG = "PasswordConfig";
    /**
     * Default passwords sent for each group whenever the switch is toggled. Each fits in the
     * 31-byte password field, and the rest of the field is filled with zero bytes.
     */
    private static final String ADMIN_DEFAULT = "Admin";    //length:5
    private static final String USER_DEFAULT = "User";      //length:4
    private static final String GUEST_DEFAULT = "Guest";    //length:5

    /**
     * Read for the whitelist role and the password type, and written with the group to edit before
     * PasswordEdit starts.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Extras from the starting intent. They are passed to ProtocolOutputStreamV2, read for
     * PUMP_IS_DEMO_PUMP and forwarded unchanged to PasswordEdit.
     */
    private Bundle extras = null;
    /**
     * Shared instance whose password flag decides the switch position and whether the rows are
     * enabled.
     */
    private DeviceSettings deviceSettings = null;
    private ProtocolOutputStreamV2 protocolOutputStreamV2 = null;
    private SwitchCompat passwordSwitch = null;
    private LinearLayout adminPasswordLinearLayout = null;
    private LinearLayout userPasswordLinearLayout = null;
    private LinearLayout guestPasswordLinearLayout = null;
    private TextView adminPasswordTextView = null;
    private TextView userPasswordTextView = null;
    private TextView guestPasswordTextView = null;
    /**
     * Parsed in onCreate and 0 until then. Blue marks enabled rows and grey marks disabled ones.
     */
    private int colorLorentzBlue = 0, colorLorentzGrey = 0;

    /**
     * Programmatic setChecked calls from the cancel button, the receiver and onCreate also land
     * here, but with isPressed false, so only a real tap opens the dialog. Without that check, the
     * cancel handler's revert would open another dialog.
     */
    private CompoundButton.OnCheckedChangeListener onCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            if (buttonView.isPressed()) {   //avoid endless loop
                final boolean on = isChecked;
                AlertDialog.Builder alertDialogBuilderApprise = new AlertDialog.Builder(PasswordConfig.this);
                alertDialogBuilderApprise.setTitle(getString(R.string.password_config));
                // Back presses and outside taps do not dismiss the dialog, so the switch is
                // settled only through OK or Cancel.
                alertDialogBuilderApprise.setCancelable(false);
                if (on) {
                    alertDialogBuilderApprise.setMessage(getString(R.string.password_hint2));
                } else {
                    alertDialogBuilderApprise.setMessage(getString(R.string.password_hint1));
                }
                alertDialogBuilderApprise.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Device passwords:
                        //byte[36] = 4 byte keyId, byte toggle, byte[31] passwd
                        byte[] toggleMessage = new byte[36];
                        // Copy length for ADMIN and GUEST, which both have five characters. USER
                        // copies USER_DEFAULT.length(), which is four.
                        final int groupLen = 5;                 //Only ASCII chars allowed!!!

                        // The local flag and row state change before anything is sent. A send
                        // failure below reverts them to the state before the tap.
                        if (on) {
                            deviceSettings.setPasswordActiveFlag(true);
                            adminPasswordLinearLayout.setClickable(true);
                            adminPasswordTextView.setClickable(true);
                            adminPasswordTextView.setTextColor(colorLorentzBlue);
                            userPasswordLinearLayout.setClickable(true);
                            userPasswordTextView.setClickable(true);
                            userPasswordTextView.setTextColor(colorLorentzBlue);
                            guestPasswordLinearLayout.setClickable(true);
                            guestPasswordTextView.setClickable(true);
                            guestPasswordTextView.setTextColor(colorLorentzBlue);
                            toggleMessage[4] = (byte) 1;
                        } else {
                            deviceSettings.setPasswordActiveFlag(false);
                            adminPasswordLinearLayout.setClickable(false);
                            adminPasswordTextView.setTextColor(colorLorentzGrey);
                            adminPasswordTextView.setClickable(false);
                            userPasswordLinearLayout.setClickable(false);
                            userPasswordTextView.setTextColor(colorLorentzGrey);
                            userPasswordTextView.setClickable(false);
                            guestPasswordLinearLayout.setClickable(false);
                            guestPasswordTextView.setTextColor(colorLorentzGrey);
                            guestPasswordTextView.setClickable(false);
                            toggleMessage[4] = (byte) 0;
                        }
                        try {
                            byte[] toggleMessageEnc;
                            byte[] message;
                            // The first four key id bytes and the toggle byte stay in
                            // toggleMessage for all three groups. Only bytes 5 to 35 are rewritten
                            // per group.
                            toggleMessage[0] = deviceSettings.getkeyId()[0];
                            toggleMessage[1] = deviceSettings.getkeyId()[1];
                            toggleMessage[2] = deviceSettings.getkeyId()[2];
                            toggleMessage[3] = deviceSettings.getkeyId()[3];

                            //Admin
                            for (int i = 0; i < 31; i++) {
                                if (i < groupLen) {
                                    toggleMessage[(i + 5)] = ADMIN_DEFAULT.getBytes()[i];
                                } else {
                                    toggleMessage[(i + 5)] = 0;
                                }   //Fill up
                            }
                            // The whole 36-byte plaintext is encrypted. The copies below read
                            // ciphertext bytes 0 to 35, so a shorter result makes arraycopy throw,
                            // and the catch block runs.
                            toggleMessageEnc = SecurityUtils.messageAESEncryption(toggleMessage); //send hazardous messages encoded
                            // The frame has 37 bytes: ciphertext bytes 0 to 3, then the plain
                            // group ordinal at index 4, then ciphertext bytes 4 to 35 at indices 5
                            // to 36. The group byte is inserted between them, which shifts the
                            // rest by one.
                            message = new byte[37];
                            System.arraycopy(toggleMessageEnc, 0, message, 0, 4);        //Header: keyID
                            message[4] = (byte) Global.password_group.ADMIN.ordinal();
                            System.arraycopy(toggleMessageEnc, 4, message, 5, 32);
                            // The frame with its CRC is what is sent. The groups go out as
                            // separate long messages in the order ADMIN, USER, GUEST.
                            byte[] messageCrc = SecurityUtils.appendCRC16(message);
                            protocolOutputStreamV2.sendLongMessageBluetooth(Global.MSG_PW_INFO, messageCrc);

                            //User
                            for (int i = 0; i < 31; i++) {
                                // "User" fills bytes 5 to 8 and bytes 9 to 35 are zeroed.
                                if (i < USER_DEFAULT.length()) {
                                    toggleMessage[(i + 5)] = USER_DEFAULT.getBytes()[i];
                                } else {
                                    toggleMessage[(i + 5)] = 0;
                                }   //Fill up
                            }
                            toggleMessageEnc = SecurityUtils.messageAESEncryption(toggleMessage); //send hazardous messages encoded
                            message = new byte[37];
                            System.arraycopy(toggleMessageEnc, 0, message, 0, 4);        //Header: keyID
                            message[4] = (byte) Global.password_group.USER.ordinal();
                            System.arraycopy(toggleMessageEnc, 4, message, 5, 32);
                            messageCrc = SecurityUtils.appendCRC16(message);
                            protocolOutputStreamV2.sendLongMessageBluetooth(Global.MSG_PW_INFO, messageCrc);

                            //Guest
                            for (int i = 0; i < 31; i++) {
                                // "Guest" has five characters, so bytes 5 to 9 hold it and bytes
                                // 10 to 35 are zero.
                                if (i < groupLen) {
                                    toggleMessage[(i + 5)] = GUEST_DEFAULT.getBytes()[i];
                                } else {
                                    toggleMessage[(i + 5)] = 0;
                                }   //Fill up
                            }
                            toggleMessageEnc = SecurityUtils.messageAESEncryption(toggleMessage); //send hazardous messages encoded
                            message = new byte[37];
                            System.arraycopy(toggleMessageEnc, 0, message, 0, 4);        //Header: keyID
                            message[4] = (byte) Global.password_group.GUEST.ordinal();
                            System.arraycopy(toggleMessageEnc, 4, message, 5, 32);
                            messageCrc = SecurityUtils.appendCRC16(message);
                            protocolOutputStreamV2.sendLongMessageBluetooth(Global.MSG_PW_INFO, messageCrc);
                        } catch (Exception e) {
                            // A failure partway through is logged and the flag, switch and rows go
                            // back to the state before the tap. Groups already sent stay sent and
                            // the remaining ones are skipped.
                            Log.e(TAG, "Exception: " + e.getMessage(), e);
                            deviceSettings.setPasswordActiveFlag(!on);
                            // onReceive reads neither argument, so the null intent is accepted. It
                            // redraws the switch and rows from the flag that was just restored.
                            // Its setChecked call reaches onCheckListener without a press, so no
                            // new dialog opens.
                            passwordReceiver.onReceive(PasswordConfig.this, null);
                        }
                    }
                });
                // Cancel leaves the device and the flag untouched and only sets the switch back.
                // For example, a tap that turned it on is reset to off. onCheckListener sees that
                // change as not pressed and ignores it.
                alertDialogBuilderApprise.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (on) {
                            passwordSwitch.setChecked(false);
                        } else {
                            passwordSwitch.setChecked(true);
                        }
                    }
                });
                AlertDialog alertDialog = alertDialogBuilderApprise.create();
                DialogHelper.showDialogWithCheck(PasswordConfig.this, alertDialog);
            }
        }
    };

    /**
     * Maps a tap on a row or on its text view to the same password group. Rows made unclickable by
     * the current flag state don't reach it, and unlisted ids are ignored.
     */
    private View.OnClickListener newPasswordEditOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.admin_password_ll:
                case R.id.admin_password_tv:
                    startPasswordEdit(Global.password_group.ADMIN.ordinal());
                    break;

                case R.id.user_password_ll:
                case R.id.user_password_tv:
                    startPasswordEdit(Global.password_group.USER.ordinal());
                    break;

                case R.id.guest_password_ll:
                case R.id.guest_password_tv:
                    startPasswordEdit(Global.password_group.GUEST.ordinal());
                    break;
            }
        }
    };

    /**
     * Redraws the switch and rows from the shared password flag. Registered for PASSWORD_CONFIG
     * broadcasts in onCreate, and also called directly after a failed send.
     */
    private BroadcastReceiver passwordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (deviceSettings.isPasswordActiveFlag()) {
                passwordSwitch.setChecked(true);
                adminPasswordLinearLayout.setClickable(true);
                adminPasswordTextView.setClickable(true);
                adminPasswordTextView.setTextColor(colorLorentzBlue);
                userPasswordLinearLayout.setClickable(true);
                userPasswordTextView.setClickable(true);
                userPasswordTextView.setTextColor(colorLorentzBlue);
                guestPasswordLinearLayout.setClickable(true);
                guestPasswordTextView.setClickable(true);
                guestPasswordTextView.setTextColor(colorLorentzBlue);
            } else {
                passwordSwitch.setChecked(false);
                adminPasswordLinearLayout.setClickable(false);
                adminPasswordTextView.setTextColor(colorLorentzGrey);
                adminPasswordTextView.setClickable(false);
                userPasswordLinearLayout.setClickable(false);
                userPasswordTextView.setTextColor(colorLorentzGrey);
                userPasswordTextView.setClickable(false);
                guestPasswordLinearLayout.setClickable(false);
                guestPasswordTextView.setTextColor(colorLorentzGrey);
                guestPasswordTextView.setClickable(false);
            }
        }
    };

    /**
     * The group travels through shared preferences under SETTINGS_PUMP_PW_EDIT_TYPE rather than in
     * the intent, so it is written before startActivity. The intent carries only this activity's
     * extras.
     */
    private void startPasswordEdit(int group) {
        Intent newPasswordEditIntent = new Intent(this, PasswordEdit.class);
        sharedPreferencesHelper.putInt(Global.SETTINGS_PUMP_PW_EDIT_TYPE, group);
        newPasswordEditIntent.putExtras(extras);
        startActivity(newPasswordEditIntent);
    }

    /**
     * Finishing the activity leads to onDestroy, which unregisters the receiver.
     */
    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PasswordConfig.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bluetooth btService;

        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.password_config);
        colorLorentzBlue = Color.parseColor("#0087CD");
        colorLorentzGrey = Color.parseColor("#808080");

        extras = getIntent().getExtras();
        btService = Dashboard.getService();
        // Wraps the Dashboard's Bluetooth service together with the extras. Every MSG_PW_INFO send
        // from the dialog goes through this stream.
        protocolOutputStreamV2 = new ProtocolOutputStreamV2(btService, extras);

        deviceSettings = DeviceSettings.getInstance();
        // Runs in onCreate, before the switch listener is attached, so it has finished before any
        // confirmed toggle reaches SecurityUtils.messageAESEncryption.
        SecurityUtils.initS();

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this.getApplicationContext());

        //Set the version number in the ActionBar.
        TextView versionText = (TextView) findViewById(R.id.title_add_tv);
        versionText.setText("3.21");

        // A row's layout and its text view share one listener and are enabled or disabled together
        // below, so a disabled row can't be opened through either view.
        adminPasswordLinearLayout = (LinearLayout) findViewById(R.id.admin_password_ll);
        adminPasswordLinearLayout.setOnClickListener(newPasswordEditOnClickListener);
        adminPasswordTextView = (TextView) findViewById(R.id.admin_password_tv);
        adminPasswordTextView.setOnClickListener(newPasswordEditOnClickListener);

        userPasswordLinearLayout = (LinearLayout) findViewById(R.id.user_password_ll);
        userPasswordLinearLayout.setOnClickListener(newPasswordEditOnClickListener);
        userPasswordTextView = (TextView) findViewById(R.id.user_password_tv);
        userPasswordTextView.setOnClickListener(newPasswordEditOnClickListener);

        guestPasswordLinearLayout = (LinearLayout) findViewById(R.id.guest_password_ll);
        guestPasswordLinearLayout.setOnClickListener(newPasswordEditOnClickListener);
        guestPasswordTextView = (TextView) findViewById(R.id.guest_password_tv);
        guestPasswordTextView.setOnClickListener(newPasswordEditOnClickListener);

        // The listener is attached before the initial setChecked below. That call is not a press,
        // so no dialog opens at startup.
        passwordSwitch = (SwitchCompat) findViewById(R.id.password_switch);
        passwordSwitch.setOnCheckedChangeListener(onCheckListener);

        IntentFilter inFilter;
        inFilter = new IntentFilter();
        inFilter.addAction(Global.PASSWORD_CONFIG);
        // Released in onDestroy. From here on, every PASSWORD_CONFIG broadcast redraws the rows.
        this.registerReceiver(passwordReceiver, inFilter);

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, backButton);
        backButton.requestFocus();

        // The switch starts on if the device flag is set or PUMP_IS_DEMO_PUMP is 3 or 4. A missing
        // extra reads as 0, leaving the flag alone to decide. The demo case changes only the
        // screen, not deviceSettings.
        if (deviceSettings.isPasswordActiveFlag() ||
                (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 3) ||
                (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 4)
                ) {
            passwordSwitch.setChecked(true);
            adminPasswordLinearLayout.setClickable(true);
            adminPasswordTextView.setClickable(true);
            adminPasswordTextView.setTextColor(colorLorentzBlue);
            userPasswordLinearLayout.setClickable(true);
            userPasswordTextView.setClickable(true);
            userPasswordTextView.setTextColor(colorLorentzBlue);
            guestPasswordLinearLayout.setClickable(true);
            guestPasswordTextView.setClickable(true);
            guestPasswordTextView.setTextColor(colorLorentzBlue);
        } else {
            passwordSwitch.setChecked(false);
            adminPasswordLinearLayout.setClickable(false);
            adminPasswordTextView.setTextColor(colorLorentzGrey);
            adminPasswordTextView.setClickable(false);
            userPasswordLinearLayout.setClickable(false);
            userPasswordTextView.setTextColor(colorLorentzGrey);
            userPasswordTextView.setClickable(false);
            guestPasswordLinearLayout.setClickable(false);
            guestPasswordTextView.setTextColor(colorLorentzGrey);
            guestPasswordTextView.setClickable(false);
        }

        // Whitelisted sessions are gated by the stored USER_ROLE (default 5) and others by the
        // stored password type (default GUEST). Both branches only hide or show views;
        // clickability stays as set above.
        if (sharedPreferencesHelper.getBoolean(Global.SETTINGS_IN_WHITELIST, false)) {
            int userRole = sharedPreferencesHelper.getInt(Global.USER_ROLE, 5);

            // Role 5 hides the switch and the admin and user rows. Role 6 hides the switch and the
            // admin row. Any other role changes no visibility here.
            switch (userRole) {
                case 5:
                    passwordSwitch.setVisibility(View.GONE);
                    adminPasswordLinearLayout.setVisibility(View.GONE);
                    userPasswordLinearLayout.setVisibility(View.GONE);
                    break;
                case 6:
                    passwordSwitch.setVisibility(View.GONE);
                    adminPasswordLinearLayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            // For example, a stored USER ordinal hides the switch and the admin row and shows the
            // user and guest rows. A value matching no group changes no visibility.
            int configPassword = sharedPreferencesHelper.getInt(Global.SETTINGS_PUMP_PW_TYPE, Global.password_group.GUEST.ordinal());

            if (configPassword == Global.password_group.ADMIN.ordinal()) {
                passwordSwitch.setVisibility(View.VISIBLE);
                adminPasswordLinearLayout.setVisibility(View.VISIBLE);
                userPasswordLinearLayout.setVisibility(View.VISIBLE);
                guestPasswordLinearLayout.setVisibility(View.VISIBLE);
            } else if (configPassword == Global.password_group.USER.ordinal()) {
                passwordSwitch.setVisibility(View.GONE);
                adminPasswordLinearLayout.setVisibility(View.GONE);
                userPasswordLinearLayout.setVisibility(View.VISIBLE);
                guestPasswordLinearLayout.setVisibility(View.VISIBLE);
            } else if (configPassword == Global.password_group.GUEST.ordinal()) {
                passwordSwitch.setVisibility(View.GONE);
                adminPasswordLinearLayout.setVisibility(View.GONE);
                userPasswordLinearLayout.setVisibility(View.GONE);
                guestPasswordLinearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate so that the receiver does not outlive the
        // activity.
        if(passwordReceiver != null) {
            this.unregisterReceiver(passwordReceiver);
        }
    }
}
