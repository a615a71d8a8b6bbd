/*
 * Remembers up to three recent Locations per string key, most recent first, and turns them into at
 * most two suggestions. The map is written as JSON with Gson to the private "RecentDestinations"
 * SharedPreferences under "recentDestinations". init must run first, because save and load only
 * log an error while prefs is null. addRecent updates a key's list and saves on change.
 * getSuggestions copies a list, drops excluded entries and tops it up from a caller's fallback
 * list.
 */
package app.destinations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.access.Location;

import kotlin.collections.CollectionsKt;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

import kotlin.jvm.internal.Intrinsics;

public final class RecentDestinations {
    private static final Gson gson;
    public static final RecentDestinations INSTANCE = new RecentDestinations();
    private static final Type mapType;
    private static SharedPreferences prefs;
    /**
     * Insertion-ordered map from key to list. load replaces the whole map with whatever Gson
     * parses.
     */
    private static Map<String, List<Location>> recent = new LinkedHashMap();
    /**
     * The floor numbers that fillFromFallback accepts for fallback suggestions.
     */
    private static final List<Short> validTypes = CollectionsKt.listOf((short) 0, (short) 1);

    private RecentDestinations() {
    }

    /**
     * Returns false only when location is already first. Otherwise it moves location to the front
     * and keeps at most three entries. Example: moving D in [A,B,C] drops C and gives [D,A,B];
     * moving B in [A,B,C] gives [B,A,C].
     */
    private final boolean moveToFront(List<Location> list, Location location) {
        if (Intrinsics.areEqual(CollectionsKt.firstOrNull(list), location)) {
            return false;
        }
        list.remove(location);
        if (list.size() >= 3) {
            list.remove(2);
        }
        list.add(0, location);
        return true;
    }

    /**
     * Appends fallback locations whose floor is a valid floor and not yet present in the list, and
     * stops once the list holds two entries.
     */
    private final void fillFromFallback(List<Location> list, Location location, List<Location> list2) {
        if (list2 != null && !list2.isEmpty()) {
            // Nothing is added when the location is at or below every valid floor
            boolean z = true;
            if (!(validTypes instanceof Collection) || !validTypes.isEmpty()) {
                Iterator<Short> it = validTypes.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    int shortValue = it.next().shortValue();
                    if (location == null || location.getFloor() > shortValue) {
                        z = false;
                        break;
                    }
                }
            }
            if (!z) {
                // Add fallback locations on valid floors that are not in the list yet
                for (Location location2 : list2) {
                    Iterator<Short> it2 = validTypes.iterator();
                    types:
                    while (it2.hasNext()) {
                        // A match goes straight into an empty list. Otherwise it is added only if
                        // no entry already has its floor, so it never adds a second entry for a
                        // floor that is present.
                        if (location2.getFloor() == it2.next().shortValue()) {
                            if (list instanceof Collection) {
                                if (list.isEmpty()) {
                                    list.add(location2);
                                    break;
                                }
                            }
                            Iterator<Location> it3 = list.iterator();
                            while (true) {
                                if (!it3.hasNext()) {
                                    list.add(location2);
                                    break types;
                                }
                                if (it3.next().getFloor() == location2.getFloor()) {
                                    break;
                                }
                            }
                        }
                    }
                    if (list.size() >= 2) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns true for entries to drop: those on the current location's floor and, when a fallback
     * list is given, those whose floor appears in no fallback entry. With a null location and a
     * null list, nothing is excluded.
     */
    private static final boolean isExcluded(Location location, List<Location> list, Location location2) {
        Intrinsics.checkNotNullParameter(location2, "it");
        boolean z = true;
        if (location == null || location2.getFloor() != location.getFloor()) {
            boolean missing = false;
            if (list != null) {
                missing = true;
                Iterator<Location> it = list.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (it.next().getFloor() == location2.getFloor()) {
                        missing = false;
                        break;
                    }
                }
            }
            if (!missing) {
                z = false;
            }
        }
        return z;
    }

    /**
     * A null key is ignored. A new key starts as [start, destination].
     */
    public final void addRecent(String key, Location start, Location destination) {
        Intrinsics.checkNotNullParameter(start, "start");
        Intrinsics.checkNotNullParameter(destination, "destination");
        if (key != null) {
            // The update below uses the non-short-circuit |, so destination is moved even when
            // moving start already changed the list. Either change triggers a save.
            List<Location> list = recent.get(key);
            if (list == null) {
                recent.put(key, CollectionsKt.mutableListOf(start, destination));
                save();
            } else if (moveToFront(list, start) | moveToFront(list, destination)) {
                save();
            }
        }
    }

    private final void save() {
        if (prefs == null) {
            Log.e("RecentDestinations", "store() - not initialized");
            return;
        }
        String q = gson.toJson(recent, mapType);
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            sharedPreferences = null;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("recentDestinations", q);
        // commit writes synchronously, so save returns only after the value is stored.
        edit.commit();
    }

    public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("RecentDestinations", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere\u2026    Context.MODE_PRIVATE)");
        prefs = sharedPreferences;
        load();
    }

    private final void load() {
        SharedPreferences sharedPreferences = prefs;
        SharedPreferences sharedPreferences2 = null;
        if (sharedPreferences == null) {
            Log.e("RecentDestinations", "load() - not initialized");
            return;
        }
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
        } else {
            sharedPreferences2 = sharedPreferences;
        }
        String string = sharedPreferences2.getString("recentDestinations", "");
        // A missing or empty stored string leaves the current map unchanged.
        if (string == null || string.length() == 0) {
            return;
        }
        Object parsed = gson.fromJson(string, mapType);
        Intrinsics.checkNotNullExpressionValue(parsed, "gson.fromJson(it, mapType)");
        recent = (Map) parsed;
    }

    /**
     * Returns a new list, so changes to it never reach the stored map. Exactly two kept entries
     * are returned as they are, fewer are topped up from list, and more are cut to the first two.
     * Example: for stored [D on floor 3, S on floor 0, X on floor 5], a location on floor 0 and
     * fallback floors 0, 3 and 5, S is dropped and [D, X] is returned.
     */
    public final List<Location> getSuggestions(String key, Location location, List<Location> list) {
        List<Location> copy;
        List<Location> list2 = recent.get(key);
        if (list2 != null) {
            copy = CollectionsKt.toMutableList(list2);
        } else {
            copy = null;
        }
        List<Location> list3 = copy;
        if (list3 == null) {
            list3 = new ArrayList<>();
        }
        list3.removeIf(it -> isExcluded(location, list, it));
        if (list3.size() == 2) {
            return list3;
        }
        if (list3.size() < 2) {
            fillFromFallback(list3, location, list);
            return list3;
        }
        return list3.subList(0, 2);
    }

    static {
        // The anonymous TypeToken subclass keeps the full generic map type, which Gson needs to
        // rebuild the Location objects inside the lists on load.
        Type type = new TypeToken<Map<String, ? extends List<Location>>>() {
        }.getType();
        Intrinsics.checkNotNull(type);
        mapType = type;
        gson = new Gson();
    }
}
