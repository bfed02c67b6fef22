/*
 * Stand-in for the florent37 camera fragment: the flash button, a plain button whose word shows
 * the flash mode.
 */
package com.github.florent37.camerafragment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FlashSwitchView extends Button {

    public FlashSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayFlashAuto();
    }

    public void displayFlashAuto() { setText("Flash auto"); }
    public void displayFlashOn() { setText("Flash on"); }
    public void displayFlashOff() { setText("Flash off"); }
}
