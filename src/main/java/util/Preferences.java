/*
 * Wraps one private SharedPreferences file in a static single instance with typed getters and
 * setters; each put writes through apply.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The watch app's settings and small stores (navigation mode, battery saver, sound, time format, flags), kept in
 * the app's default shared preferences.
 */
public class Preferences {
    private static Preferences instance;

    private final Context context;
    private final SharedPreferences prefs;

    private Preferences(Context context) {
        this.context = context;
        // The package name plus "_preferences" in private mode is the same file that
        // PreferenceManager's default shared preferences use.
        this.prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The application context is stored instead of the caller's, so no activity is kept alive;
        // a new instance is made only when that context differs from the stored one.
        if (instance == null || instance.context != app) {
            instance = new Preferences(app);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply makes the value readable at once and writes it to disk in the background; the
        // other put methods work the same way.
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
