/*
 * Implements KeyValueStore as string entries in a private SharedPreferences file named
 * "BeaconCache". put writes one key and commits synchronously before returning, so a following get
 * sees the value. get treats a missing key and an empty value alike, so an empty string cannot be
 * stored and read back as such.
 */
package app.access;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BeaconCache implements KeyValueStore {
  private final String prefsName;
  private final SharedPreferences prefs;

  public void put(@NotNull String key, @NotNull String value) {
     Intrinsics.checkNotNullParameter(key, "key");
     Intrinsics.checkNotNullParameter(value, "value");
     SharedPreferences prefs = this.prefs;
     SharedPreferences.Editor editor = prefs.edit();
     editor.putString(key, value);
     // commit blocks until the write finishes, and its boolean result is not checked.
     editor.commit();
  }

  // Returns null when the key is missing or holds an empty string.
  @Nullable
  public String get(@NotNull String key) {
     Intrinsics.checkNotNullParameter(key, "key");
     String value = this.prefs.getString(key, "");
     return value != null && value.length() > 0 ? value : null;
  }

  public BeaconCache(@NotNull Context context) {
    super();
    Intrinsics.checkNotNullParameter(context, "context");
    prefsName = "BeaconCache";
    SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
    Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere\u2026    Context.MODE_PRIVATE)");
    this.prefs = sharedPreferences;
  }

}
