/*
 * Checks SettingActivity's form: turning on autologin and a PIN lock, saving, and the checks the
 * Update button runs before anything is stored. Values saved through the form are read back
 * through a new SessionManager and through a newly built SettingActivity, which must show them
 * again. Each failed check is seen as the message of the latest alert.
 */
package com.midanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.midanex.utility.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Every Update click ends in an alert, either the success message or the first failed check,
     * so the latest alert's message is the result.
     */
    private static String update(SettingActivity settings) {
        settings.updateBtn.performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void settingsLinkSavesAutologinPinAndLock() {
        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.route(main, "https://clinicapp.example/settings?x=1");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The timeout spinner stays hidden until the PIN lock switch is turned on.
        assertEquals(View.GONE, settings.timeoutSpinner.getVisibility());

        settings.autologinSwitch.performClick();
        settings.usernameEdit.setText("patient");
        settings.passwordEdit.setText("secret");
        settings.pinEdit.setText("1234");
        settings.pinrepeatEdit.setText("1234");
        settings.pinSwitch.performClick();
        assertEquals(View.VISIBLE, settings.timeoutSpinner.getVisibility());
        // Spinner position 6 is stored as a timeout of 600, as checked below.
        settings.timeoutSpinner.setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings Updated", update(settings));
        // Confirming the success alert and idling the looper runs what follows the save before the
        // stored values are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SessionManager saved = new SessionManager(settings);
        assertEquals("patient", saved.getUsername());
        assertEquals("secret", saved.getPassword());
        assertTrue(saved.getAutologin());
        assertEquals("1234", saved.getPIN());
        assertTrue(saved.getLockout());
        assertEquals(600, saved.getDeactiveTime());

        // A new instance with no intent must load its fields from the stored settings.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(6, again.timeoutSpinner.getSelectedItemPosition());
        assertEquals("patient", again.usernameEdit.getText().toString());
        assertTrue(again.autologinSwitch.isSwitchOn());
    }

    @Test
    public void updateChecksCredentialsPinAndTimeout() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.autologinSwitch.performClick();
        // Checks run in order: autologin without credentials fails first.
        assertEquals("Sorry you must set a new Username and Password to continue", update(settings));

        settings.autologinSwitch.performClick();
        // With autologin off again and no PIN typed, the PIN length check fails next.
        assertEquals("PIN must be at least 4 digits long", update(settings));

        settings.pinEdit.setText("1234");
        settings.pinrepeatEdit.setText("1243");
        assertEquals("PINs do not match. Please try again", update(settings));
        // A mismatch clears the repeat field so it has to be typed again.
        assertEquals("", settings.pinrepeatEdit.getText().toString());

        // A PIN is already stored here; a too-short new PIN is refused and the stored PIN 1234
        // stays.
        SessionManager kept = new SessionManager(settings);
        kept.setPIN("1234");
        kept.setLockout(true);
        kept.setDeactiveTime(30);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.pinEdit.setText("12");
        settings.pinrepeatEdit.setText("12");
        assertEquals("PIN must be at least 4 digits long", update(settings));
        assertEquals("1234", kept.getPIN());

        settings.pinhelpBtn.performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Setting this provides a security pin"));
    }
}
