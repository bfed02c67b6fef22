/*
 * Adds only the constructor that layout inflation uses, giving the PIN screen's keypad its own
 * class.
 */
package com.midanex.view;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The PIN screen's on-screen keypad.
 */
public class CustomKeyboardView extends KeyboardView {

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
