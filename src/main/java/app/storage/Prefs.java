/*
 * Singleton holding four typed settings in a private preferences file named myport-public, each
 * described by a pair of key and default. init must run before any getter or setter, because the
 * static preferences field starts null and every accessor uses it directly. Getters return the
 * stored value or the pair's default. Setters write with apply, which updates memory at once and
 * saves to disk in the background.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Pair;

public final class Prefs {
    private static SharedPreferences preferences;
    public static final Prefs INSTANCE = new Prefs();
    private static final Pair<String, Boolean> voiceSetting = new Pair<>("voice", Boolean.FALSE);
    private static final Pair<String, Boolean> shortNamesSetting = new Pair<>("shortnames", Boolean.TRUE);
    /**
     * This use_cache key lives in a different file from BleCache's enableCache flag, and nothing
     * here links the two.
     */
    private static final Pair<String, Boolean> useCacheSetting = new Pair<>("use_cache", Boolean.TRUE);
    /**
     * -80 is returned until setSignalStrength stores another value. The key is read with getInt,
     * so it must only ever hold an int, or reading throws ClassCastException.
     */
    private static final Pair<String, Integer> signalStrengthSetting = new Pair<>("signal_strength", -80);

    private Prefs() {
    }

    public final boolean getShortNames() {
        SharedPreferences sharedPreferences = preferences;
        return sharedPreferences.getBoolean(shortNamesSetting.getFirst(), shortNamesSetting.getSecond().booleanValue());
    }

    public final int getSignalStrength() {
        SharedPreferences sharedPreferences = preferences;
        return sharedPreferences.getInt(signalStrengthSetting.getFirst(), signalStrengthSetting.getSecond().intValue());
    }

    public final boolean getUseCache() {
        SharedPreferences sharedPreferences = preferences;
        return sharedPreferences.getBoolean(useCacheSetting.getFirst(), useCacheSetting.getSecond().booleanValue());
    }

    public final boolean getVoice() {
        SharedPreferences sharedPreferences = preferences;
        return sharedPreferences.getBoolean(voiceSetting.getFirst(), voiceSetting.getSecond().booleanValue());
    }

    public final void init(Context context) {
        // Calling init again just reopens the same named file.
        SharedPreferences sharedPreferences = context.getSharedPreferences("myport-public", Context.MODE_PRIVATE);
        preferences = sharedPreferences;
    }

    public final void setShortNames(boolean enable) {
        SharedPreferences sharedPreferences = preferences;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(shortNamesSetting.getFirst(), enable);
        editor.apply();
    }

    public final void setSignalStrength(int signalStrength) {
        SharedPreferences sharedPreferences = preferences;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(signalStrengthSetting.getFirst(), signalStrength);
        editor.apply();
    }

    public final void setUseCache(boolean enable) {
        SharedPreferences sharedPreferences = preferences;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(useCacheSetting.getFirst(), enable);
        editor.apply();
    }

    public final void setVoice(boolean voice) {
        SharedPreferences sharedPreferences = preferences;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(voiceSetting.getFirst(), voice);
        editor.apply();
    }
}
