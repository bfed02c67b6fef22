/*
 * Stand-in for the appspheregroup SwitchView widget (not served by any registry here): an on/off
 * switch that a tap toggles, drawn as a track with the knob at the left (off, grey) or the right
 * (on, green).
 */
package com.appspheregroup.android.swichview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SwitchView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean switchOn;
    private OnSwitchChangeListener listener;

    public interface OnSwitchChangeListener {
        void onSwitchChanged(View view, boolean isOn);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        setSwitchOn(!switchOn);
        if (listener != null) listener.onSwitchChanged(this, switchOn);
        return super.performClick();
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(boolean on) {
        switchOn = on;
        invalidate();
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(switchOn ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(switchOn ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }
}
