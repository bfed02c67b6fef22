/*
 * Settings screen that loads the saved auto-login and PIN-lockout choices into its controls,
 * checks the user's edits and writes them back through SessionManager. initUI runs on every
 * onStart, so the controls always reflect stored state. The update button checks the credentials,
 * then the PIN, then the timeout, returning at the first failure. It saves the PIN, lockout flag
 * and timeout directly. Credentials are saved or cleared only in the dialog callback run after
 * "Settings Updated". The spinner listener keeps iTimeout in step with the selected entry.
 */
package com.midanex.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appspheregroup.android.swichview.SwitchView;
import com.midanex.utility.AlertCallback;
import com.midanex.utility.CustomAlert;
import com.midanex.utility.SessionManager;

import java.util.ArrayList;
import java.util.Collections;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, SwitchView.OnSwitchChangeListener, AdapterView.OnItemSelectedListener{

    SessionManager sharedManager;

    Button autologinhelpBtn, pinhelpBtn, updateBtn;
    EditText usernameEdit, passwordEdit, pinEdit, pinrepeatEdit, timeoutEdit;
    Spinner timeoutSpinner;
    SwitchView autologinSwitch, pinSwitch;
    AlertCallback callback;
    /**
     * Timeout in seconds for the current spinner selection; onItemSelected sets it and the update
     * button saves it as the deactive time.
     */
    int iTimeout;
    /**
     * Seconds for each spinner position: the entry at position i is read as timeArr.get(i).
     */
    ArrayList<Integer> timeArr = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The fullscreen flag is set before setContentView so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.setting_activity);
        TextView actiontitle = findViewById(R.id.actionbar_title);
        actiontitle.setText("Setting");
        Button actionBtn = findViewById(R.id.actionbar_icon);
        actionBtn.setOnClickListener(v -> finish());
        autologinhelpBtn = findViewById(R.id.settingautologinhelp_btn); autologinhelpBtn.setOnClickListener(this);
        pinhelpBtn = findViewById(R.id.settingpinhelp_btn); pinhelpBtn.setOnClickListener(this);
        updateBtn = findViewById(R.id.settingupdate_btn); updateBtn.setOnClickListener(this);
        usernameEdit = findViewById(R.id.settingusername_edit);
        passwordEdit = findViewById(R.id.settingpassword_edit);
        pinEdit = findViewById(R.id.settingpin_edit);
        pinrepeatEdit = findViewById(R.id.settingrepeat_edit);
        timeoutEdit = findViewById(R.id.settingtimeout_edit);
        timeoutSpinner = findViewById(R.id.settingtimeout_spinner);
        ArrayAdapter<CharSequence> timeAdapter = ArrayAdapter.createFromResource(this, R.array.Timeout_ARRAY, android.R.layout.simple_spinner_item);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeoutSpinner.setAdapter(timeAdapter);
        timeoutSpinner.setOnItemSelectedListener(this);
        autologinSwitch = findViewById(R.id.settingautologin_switch); autologinSwitch.setOnSwitchChangeListener(this);
        pinSwitch = findViewById(R.id.settingpin_switch); pinSwitch.setOnSwitchChangeListener(this);

        sharedManager = new SessionManager(this);

        // All values are in seconds: 30 s up to 600 s; for example, position 4 is 4*60 = 240.
        Collections.addAll(timeArr, 30, 60, 120, 180, 4*60, 5*60, 10*60);
        // Run from the "Settings Updated" dialog, so credentials change only after that dialog,
        // while the PIN and lockout are already saved.
        callback = new AlertCallback() {
            @Override
            public void OnOk_Click() {
                if (autologinSwitch.isSwitchOn()) {
                    // An empty field leaves the stored value unchanged rather than overwriting it
                    // with an empty string.
                    if (usernameEdit.getText().toString().length() != 0)
                        sharedManager.setUsername(usernameEdit.getText().toString());
                    if (passwordEdit.getText().toString().length() != 0)
                        sharedManager.setPassword(passwordEdit.getText().toString());
                    sharedManager.setAutologin(true);
                } else {
                    // Turning auto-login off removes the stored username and password, not just
                    // the flag.
                    sharedManager.removePassword();
                    sharedManager.removeUsername();
                    sharedManager.setAutologin(false);
                }
            }
            @Override
            public void OnCancel_Click() {

            }
        };


    }

    @Override
    public void onStart(){
        super.onStart();
        // Reloading here rather than in onCreate refreshes the controls each time the screen
        // becomes visible again.
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initUI() {
        if(sharedManager.getLockout()) {
            pinSwitch.setSwitchOn(true);

            // The stored time is mapped back to its spinner position; for example, a stored 120
            // gives indexOf 2, and the selection then fires onItemSelected, which sets iTimeout.
            iTimeout = sharedManager.getDeactiveTime();
            int nTimeout = timeArr.indexOf(iTimeout);
            timeoutSpinner.setSelection(nTimeout);
        } else {
            pinSwitch.setSwitchOn(false);
            // With lockout off, the spinner is hidden and the text field is shown in its place,
            // matching onSwitchChanged.
            timeoutSpinner.setVisibility(View.GONE);
            timeoutEdit.setVisibility(View.VISIBLE);
        }

        // Saved credentials are shown only when auto-login is on, so turning it on later starts
        // with whatever fields are present.
        if(sharedManager.getAutologin()) {
            usernameEdit.setText(sharedManager.getUsername());
            passwordEdit.setText(sharedManager.getPassword());
            autologinSwitch.setSwitchOn(true);
        } else {
            autologinSwitch.setSwitchOn(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == autologinhelpBtn) {
            CustomAlert.showCustomDialog(this, "Setting this will allow the app to automatically log you back in if your session times out", false);
        } else if (v == pinhelpBtn) {
            CustomAlert.showCustomDialog(this, "Setting this provides a security pin screen if there is no activity after your selected time period", false);
        } else if (v == updateBtn) {
            // With auto-login on, both the username and the password must be filled in; with it
            // off, the fields are ignored.
            if((usernameEdit.getText().toString().length() == 0
                    || passwordEdit.getText().toString().length() == 0)
                    && autologinSwitch.isSwitchOn()) {
                CustomAlert.showCustomDialog(this, "Sorry you must set a new Username and Password to continue", true);
                return;
            }

            if (pinEdit.getText().toString().length() < 4
                    && pinrepeatEdit.getText().toString().length() < 4) {
                // A typed PIN under 4 digits is refused; empty fields keep a stored PIN when isValidatePINInput allows.
                if (pinEdit.getText().length() > 0 || !isValidatePINInput()) {
                    CustomAlert.showCustomDialog(this, "PIN must be at least 4 digits long", true);
                    return;
                }
            }
            // Two empty fields count as matching, so the update goes on and the stored PIN stays
            // as it is.
            if(!pinEdit.getText().toString().equals(pinrepeatEdit.getText().toString())) {
                CustomAlert.showCustomDialog(this, "PINs do not match. Please try again", true);
                pinrepeatEdit.setText("");
                return;
            }

            // Only a non-empty PIN is written, so leaving both fields blank keeps the existing
            // PIN.
            if (pinEdit.getText().length() > 0)
                sharedManager.setPIN(pinEdit.getText().toString());

            if (pinSwitch.isSwitchOn()) {
                // Position -1 means no entry is selected, so there is no timeout to save.
                if(timeoutSpinner.getSelectedItemPosition() == -1) {
                    CustomAlert.showCustomDialog(this, "Please enter timeout time", true);
                    return;
                }

                sharedManager.setLockout(true);
                // iTimeout is the last spinner choice in seconds, which TimeoutActivity multiplies
                // by 1000.
                sharedManager.setDeactiveTime(iTimeout);
            } else {
                sharedManager.setLockout(false);
                // Turning lockout off also removes the stored duration, so resetDisconnectTimer
                // posts nothing.
                sharedManager.removeDeactiveDuration();
            }

            CustomAlert.showCustomDialogwithCallback(this, callback, "Settings Updated");
        }
    }

    @Override
    public void onSwitchChanged(View view, boolean isOn) {
        // Switching auto-login off clears both fields so the hidden credentials are not saved by a
        // later update.
        if (view == autologinSwitch) {
            if(!isOn) {
                usernameEdit.setText("");
                passwordEdit.setText("");
            }
        } else if (view == pinSwitch) {
            if(isOn) {
                // The spinner is enabled and shown only while the PIN switch is on; otherwise the
                // text field takes its place.
                timeoutSpinner.setEnabled(true);
                timeoutSpinner.setVisibility(View.VISIBLE);
                timeoutEdit.setVisibility(View.GONE);
            }else {
                timeoutSpinner.setEnabled(false);
                timeoutSpinner.setVisibility(View.GONE);
                timeoutEdit.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Converts the spinner position to seconds; for example, position 1 gives 60.
        iTimeout = timeArr.get(position);
        Log.e("timeout", String.format("%d", iTimeout));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Decides whether blank PIN fields may pass. It returns false when no PIN is stored. It
     * returns true when the switch is on and lockout is already saved. Otherwise it returns true
     * only when the switch is off. So newly switching lockout on with no typed PIN is refused.
     */
    private boolean isValidatePINInput() {
        String pin = sharedManager.getPIN();
        boolean isLock = sharedManager.getLockout();

        if (pin == null) {
            return false;
        } else if (pinSwitch.isSwitchOn() && isLock) {
            return true;
        }
        return !pinSwitch.isSwitchOn();
    }
}
