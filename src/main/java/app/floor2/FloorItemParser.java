/*
 * Turns a JSON object whose type is destinations into a list of unselected floor items, one per
 * entry of its destinations array. Any other type yields an empty list. Any exception while
 * reading, such as a missing number or zone, also yields an empty list rather than partial
 * results.
 */
package app.floor2;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.ranges.RangesKt;

public final class FloorItemParser {
    public static final Companion companion = new Companion(null);

    /**
     * Maps the floor items of a "destinations" JSON object by field name.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final List<FloorItem> parseDestinations(@NotNull final JSONObject json) {
            Intrinsics.checkNotNullParameter(json, "json");
            try {
                final List<FloorItem> floors = new ArrayList<>();
                if (Intrinsics.areEqual("destinations", json.getString("type"))) {
                    JSONArray destinationsJson = json.getJSONArray("destinations");
                    Iterator<Integer> pointer = RangesKt.until(0, destinationsJson.length()).iterator();
                    while (pointer.hasNext()) {
                        JSONObject destination = destinationsJson.getJSONObject(((Number) pointer.next()).intValue());
                        long floor = destination.getLong("number");
                        int zone = destination.getInt("zone");
                        // Mask 8 forces isSelected to false. A missing name or shortName becomes
                        // an empty string, so shortName is never null here.
                        floors.add(new FloorItem(
                                floor, zone, destination.optString("name", ""), false, destination.optString("shortName", ""), 8, null));
                    }
                }
                return floors;
            } catch (Exception e) {
                // Items parsed before the failure are dropped, and the caller gets a new empty
                // list instead.
                return CollectionsKt.emptyList();
            }
        }
    }

    /**
     * Shortcut to the companion's parser.
     */
    public static final List<FloorItem> parse(JSONObject json) {
        return companion.parseDestinations(json);
    }
}
