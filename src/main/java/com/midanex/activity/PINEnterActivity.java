/*
 * Shows a PIN field fed by a custom keypad and checks the entry against the PIN held by
 * SessionManager. SessionManager also keeps the wrong-attempt count and the lockout deadline, so a
 * lockout survives leaving the screen. The public onLogin checks the PIN, and the public onReset
 * asks for confirmation before wiping all stored keys and returning result 1010.
 */
package com.midanex.activity;

import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.midanex.utility.AlertCallback;
import com.midanex.utility.CustomAlert;
import com.midanex.utility.SessionManager;
import com.midanex.view.BasicOnKeyboardActionListener;
import com.midanex.view.CustomKeyboardView;

import java.util.Date;

/** PIN entry screen with a custom keypad and a lockout after repeated wrong PINs.
 */
public class PINEnterActivity extends AppCompatActivity {

    EditText pinenterEdit;
    SessionManager sharedManager;
    AlertCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.pinenter_activity);
        pinenterEdit = findViewById(R.id.pinenterpin_edit);

        Keyboard mKeyboard = new Keyboard(this, R.xml.keyboard);
        CustomKeyboardView mKeyboardView = findViewById(R.id.keyboard_view);
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setOnKeyboardActionListener(new BasicOnKeyboardActionListener(this));
        // Show the preview balloons
        mKeyboardView.setPreviewEnabled(true);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);

        sharedManager = new SessionManager(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Built in onStart so it exists before onReset shows the dialog. Confirming erases every
        // stored key, sets result 1010 and closes.
        callback = new AlertCallback() {
            @Override
            public void OnOk_Click() {
                sharedManager.removeAllKeys();
                setResult(1010);
                finish();
            }

            @Override
            public void OnCancel_Click() {

            }
        };
    }

    /**
     * Back is swallowed, so the screen closes only through a correct PIN or a confirmed reset.
     */
    @Override
    public void onBackPressed() {

    }

    public void onReset() {
        Log.e("Settting", "Clicked Reset Key");
        CustomAlert.showCustomDialogwithCancelbtn(PINEnterActivity.this, callback,
                "This will permanently delete your username, password and PIN the exit the application.\n\nYou will then need to complete the registration process again.\n\nThis action can not be undone.\n\nPress cancel to keep your settings or the reset button to continue...");
    }

    /**
     * Every wrong PIN raises the stored count and sets the deadline to now + 30000 ms, but the
     * deadline only blocks once the count reaches 3. For example, a third miss at time t stores
     * count 3 and deadline t+30000, and a try at t+12000 shows 18 seconds. After expiry a miss
     * raises the count to 4 and locks again at once; a correct PIN resets both values to 0.
     */
    public void onLogin() {
        long currentTime = new Date().getTime();
        long lockoutTime = sharedManager.getLockoutTime();
        int errorCount = sharedManager.getPINErrorCount();
        String pinStr = sharedManager.getPIN();

        if (errorCount >= 3 && lockoutTime > currentTime) {
            String alertStr = String.format("You are locked out for the next %d seconds", (lockoutTime - currentTime) / 1000);
            CustomAlert.showCustomDialog(PINEnterActivity.this, alertStr, true);
        }
        else if (pinenterEdit.getText().toString().equals(pinStr)) {
            sharedManager.setPINErrorCount(0);
            sharedManager.setLockoutTime(0);
            finish();
        }
        else {
            errorCount++;
            if (errorCount >= 3) {
                String alertStr = String.format("Wrong PIN. You are now locked out for %d seconds", 30);
                CustomAlert.showCustomDialog(PINEnterActivity.this, alertStr, true);
            } else {
                CustomAlert.showCustomDialog(PINEnterActivity.this, "Wrong PIN. Please try again", true);
            }
            sharedManager.setPINErrorCount(errorCount);
            sharedManager.setLockoutTime(currentTime + 30000L);
        }

        // The field is cleared after every attempt, including one refused by the lockout.
        pinenterEdit.setText("");
    }
}
