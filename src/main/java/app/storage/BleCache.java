/*
 * Stores strings in a private preferences file named BleCache, gated by an enableCache flag kept
 * in the same file that defaults to true. While the flag is off, put drops writes and get returns
 * null, but stored entries stay until clearCachedData removes its three keys. Every write uses
 * commit, so each one is synchronous.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.access.KeyValueStore;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Key-value cache for BLE data, backed by SharedPreferences.
 */
public final class BleCache implements KeyValueStore {
    /**
     * The [SharedPreferences] to handle cache behaviour.
     */
    private final SharedPreferences preferences;

    static {
        new Companion(null);
    }

    public BleCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BleCache", Context.MODE_PRIVATE);
        this.preferences = sharedPreferences;
    }

    private final void removeKey(String key) {
        // Each removal commits on its own, so clearCachedData performs three separate synchronous
        // writes.
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    @Override
    public void put(String key, String value) {
        if (isCacheEnabled()) {
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    @Override
    public String get(String key) {
        if (isCacheEnabled()) {
            // A missing key and a stored empty string both come back as null, so putting "" reads
            // back as null.
            String str = this.preferences.getString(key, "");
            return (str != null && str.length() > 0) ? str : null;
        }
        return null;
    }

    public final void clearCachedData() {
        removeKey("publicDestinations");
        removeKey("userDestinations");
        removeKey("beaconInfos");
    }

    public final void setCacheEnabled(boolean enabled) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("enableCache", enabled);
        editor.commit();
    }

    private final boolean isCacheEnabled() {
        return this.preferences.getBoolean("enableCache", true);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
