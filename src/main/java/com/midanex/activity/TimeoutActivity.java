/*
 * Base activity that locks the app after inactivity. Each resume and each user interaction
 * restarts a timer. When lockout is enabled, the timer opens PINEnterActivity for a result after
 * the stored deactive time. onStop cancels the timer, so only a visible activity can trigger the
 * PIN screen. The static flags record window focus and back presses, and every subclass shares
 * them.
 */
package com.midanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.midanex.utility.SessionManager;

public class TimeoutActivity extends AppCompatActivity{
    protected final static String TAG = TimeoutActivity.class.getName();
    /**
     * Static, so the value is shared by every instance and subclass, not kept per activity.
     */
    public static boolean isWindowFocused = false;
    public static boolean isBackPressed = false;
    public static boolean isAppWentToBg = false;

    SessionManager sharedManager;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        sharedManager = new SessionManager(this);


    }

    @Override
    protected void onStart(){
        super.onStart();
        Log.d(TAG, "onStart isAppWentToBg " + isAppWentToBg);
    }

    @Override
    public void onResume() {
        super.onResume();
        resetDisconnectTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopDisconnectTimer();
    }

    @Override
    public void onUserInteraction(){
        resetDisconnectTimer();
    }

    @Override
    public void onBackPressed(){
        // A back press from MainActivity is logged but does not set isBackPressed; any other
        // subclass sets it.
        if (this instanceof MainActivity) {
            Log.d("TAG","MainActivity");
        } else {
            isBackPressed = true;
        }

        Log.d(TAG, "onBackPressed " + isBackPressed + getLocalClassName());
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        isWindowFocused = hasFocus;

        super.onWindowFocusChanged(hasFocus);
    }

    private Handler disconnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    // Shows the PIN screen once the inactivity timeout has passed
    private Runnable disconnectCallback = () -> {
        Intent intentPIN = new Intent(this, PINEnterActivity.class);
        startActivityForResult(intentPIN, MainActivity.PINENTER_REQUEST);
    };

    public void resetDisconnectTimer(){
        // The deactive time is stored in seconds; for example, 120 becomes 120000 ms for
        // postDelayed.
        int timetick = sharedManager.getDeactiveTime() * 1000;

        // Any pending callback is removed first, so each interaction pushes the deadline back
        // instead of adding a second timer.
        disconnectHandler.removeCallbacks(disconnectCallback);

        // With lockout off, the timer stays cancelled and no PIN screen is scheduled.
        if (sharedManager.getLockout()) {
            disconnectHandler.postDelayed(disconnectCallback, timetick);
        }
    }

    public void stopDisconnectTimer(){
        // Called from onStop so a hidden activity does not launch the PIN screen.
        disconnectHandler.removeCallbacks(disconnectCallback);
    }
}
