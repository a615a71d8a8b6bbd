/*
 * Exposes Kotlin's compareValues to Java, which orders null before any non-null value.
 */
package app.util;

public final class CompareUtils {

    public static <T extends Comparable<?>> int compareValues(T first, T second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(first, second);
    }


}
