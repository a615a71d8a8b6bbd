/*
 * Holds no state. mapOf returns a read-only single-entry map, toMap lets a later pair replace an
 * earlier one with the same key, and mapCapacity sizes a HashMap for an expected count.
 */
package app.collections;

import java.util.Map;

import kotlin.Pair;

/**
 * Static facade only. Every method forwards unchanged to kotlin.collections.MapsKt.
 */
public final class MapsKt {



    public static int mapCapacity(int expectedSize) {
        return kotlin.collections.MapsKt.mapCapacity(expectedSize);
    }

    public static <K,V>Map<K,V> mapOf(Pair<? extends K, ? extends V> pair) {
        return kotlin.collections.MapsKt.mapOf(pair);
    }

    public static <K,V>Map<K,V> toMap(Iterable<? extends Pair<? extends K, ? extends V>> pairs) {
        return kotlin.collections.MapsKt.toMap(pairs);
    }
}
