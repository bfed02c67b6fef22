/*
 * Stand-in for the es.dmoral Prefs library (not served by any registry here): read and write
 * strings in the app's SharedPreferences.
 */
package es.dmoral.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public String read(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void write(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
