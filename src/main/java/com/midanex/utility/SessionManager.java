/*
 * Keeps the user's settings in the private SharedPreferences file "midanex_session", one key per
 * setting, with typed getters and setters. When a key is absent the getters return a default: an
 * empty string for registration id, username and password, false for the flags, 0 for the counters
 * and times, and null for the PIN. Each write uses apply, so the new value can be read at once
 * while the disk write finishes in the background.
 */
package com.midanex.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's saved settings: sign-in, autologin, PIN and the inactivity lock.
 */
public class SessionManager {
    private static final String PREF_NAME = "midanex_session";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_AUTOLOGIN = "autologin";
    private static final String KEY_PIN = "pin";
    private static final String KEY_PIN_ERROR_COUNT = "pin_error_count";
    /**
     * The lockout time is an instant in milliseconds, unlike the deactive time, which is counted
     * in seconds.
     */
    private static final String KEY_LOCKOUT_TIME = "lockout_time";
    private static final String KEY_LOCKOUT = "lockout";
    private static final String KEY_DEACTIVE_TIME = "deactive_time";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * This class has no setter for it; within the class only removeAllKeys clears it.
     */
    public String getRegistrationID() { return pref.getString(KEY_REGISTRATION_ID, ""); }

    public String getUsername() { return pref.getString(KEY_USERNAME, ""); }
    public void setUsername(String username) { pref.edit().putString(KEY_USERNAME, username).apply(); }
    /**
     * After removal, getUsername returns the empty string again.
     */
    public void removeUsername() { pref.edit().remove(KEY_USERNAME).apply(); }

    public String getPassword() { return pref.getString(KEY_PASSWORD, ""); }
    public void setPassword(String password) { pref.edit().putString(KEY_PASSWORD, password).apply(); }
    public void removePassword() { pref.edit().remove(KEY_PASSWORD).apply(); }

    public boolean getAutologin() { return pref.getBoolean(KEY_AUTOLOGIN, false); }
    public void setAutologin(boolean autologin) { pref.edit().putBoolean(KEY_AUTOLOGIN, autologin).apply(); }

    /** The PIN, or null while none is set. */
    public String getPIN() { return pref.getString(KEY_PIN, null); }
    /**
     * Storing null removes the key, so getPIN again reports that no PIN is set.
     */
    public void setPIN(String pin) { pref.edit().putString(KEY_PIN, pin).apply(); }

    public int getPINErrorCount() { return pref.getInt(KEY_PIN_ERROR_COUNT, 0); }
    public void setPINErrorCount(int count) { pref.edit().putInt(KEY_PIN_ERROR_COUNT, count).apply(); }

    /** Time in millis until which the PIN screen stays locked. */
    public long getLockoutTime() { return pref.getLong(KEY_LOCKOUT_TIME, 0); }
    public void setLockoutTime(long time) { pref.edit().putLong(KEY_LOCKOUT_TIME, time).apply(); }

    /** Whether the inactivity lock is on. */
    public boolean getLockout() { return pref.getBoolean(KEY_LOCKOUT, false); }
    public void setLockout(boolean lockout) { pref.edit().putBoolean(KEY_LOCKOUT, lockout).apply(); }

    /** Seconds without a touch before the PIN screen shows. */
    public int getDeactiveTime() { return pref.getInt(KEY_DEACTIVE_TIME, 0); }
    public void setDeactiveTime(int seconds) { pref.edit().putInt(KEY_DEACTIVE_TIME, seconds).apply(); }
    /**
     * Removing the key makes getDeactiveTime fall back to 0.
     */
    public void removeDeactiveDuration() { pref.edit().remove(KEY_DEACTIVE_TIME).apply(); }

    /**
     * Clears every key, including the registration id, PIN and lock settings, not just the
     * sign-in.
     */
    public void removeAllKeys() { pref.edit().clear().apply(); }
}
