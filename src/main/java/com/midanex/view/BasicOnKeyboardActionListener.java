/*
 * Turns keypad presses into edits of whichever EditText has focus, or into calls on the PIN
 * screen. The two special codes, −100 and −101, are checked first and need the activity to be a
 * PINEnterActivity. Other keys append a digit or delete the last character.
 */
package com.midanex.view;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.midanex.activity.PINEnterActivity;

/**
 * Keypad keys: digits and delete edit the focused field; the login and reset keys (codes in
 * res/xml/keyboard.xml) call the PIN screen.
 */
public class BasicOnKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
    public static final int KEYCODE_LOGIN = -100;
    public static final int KEYCODE_RESET = -101;

    private final Activity activity;

    public BasicOnKeyboardActionListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // The cast throws ClassCastException if this listener is attached to any other activity.
        if (primaryCode == KEYCODE_LOGIN) {
            ((PINEnterActivity) activity).onLogin();
            return;
        }
        if (primaryCode == KEYCODE_RESET) {
            ((PINEnterActivity) activity).onReset();
            return;
        }
        View focus = activity.getWindow().getDecorView().findFocus();
        if (!(focus instanceof EditText)) return;
        Editable text = ((EditText) focus).getText();
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // Deletes from the end whatever the cursor position, and does nothing on an empty
            // field.
            if (text.length() > 0) text.delete(text.length() - 1, text.length());
        } else if (Character.isDigit(primaryCode)) {
            text.append((char) primaryCode);
        }
    }

    @Override public void onPress(int primaryCode) { }
    @Override public void onRelease(int primaryCode) { }
    @Override public void onText(CharSequence text) { }
    @Override public void swipeLeft() { }
    @Override public void swipeRight() { }
    @Override public void swipeDown() { }
    @Override public void swipeUp() { }
}
