package app.floor2;

import app.collections.l_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import collections.g_2;
import collections.k_2;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import ud.d_2;

/**
 * Turns a "destinations" JSON object into floor items.
 */
public final class FloorItemParser {
    public static final Companion companion = new Companion(null);

    /**
     * Maps the floor items of a "destinations" JSON object by field name.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        @NotNull
        public final List<FloorItem> parseDestinations(@NotNull final JSONObject json) {
            k_2.e(json, "json");
            try {
                final List<FloorItem> floors = new ArrayList<>();
                // Any other type yields an empty list. A missing type, number or zone throws, and
                // the catch discards everything parsed so far.
                if (k_2.a("destinations", json.getString("type"))) {
                    JSONArray destinationsJson = json.getJSONArray("destinations");
                    Iterator<Integer> pointer = d_2.g(0, destinationsJson.length()).iterator();
                    while (pointer.hasNext()) {
                        JSONObject destination = destinationsJson.getJSONObject(((Number) pointer.next()).intValue());
                        long floor = destination.getLong("number");
                        int zone = destination.getInt("zone");
                        // Mask 8 forces the selection to false. A missing name or shortName
                        // becomes "", so items built here have a non-null shortName.
                        floors.add(new FloorItem(
                                floor, zone, destination.optString("name", ""), false, destination.optString("shortName", ""), 8, null));
                    }
                }
                return floors;
            } catch (Exception e) {
                return l_2.c();
            }
        }
    }

    public static final List<FloorItem> parse(JSONObject json) {
        return companion.parseDestinations(json);
    }
}
