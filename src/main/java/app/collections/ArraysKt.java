/*
 * Static facade over Kotlin's array helpers that holds no state of its own. Eight methods forward
 * unchanged to kotlin.collections.ArraysKt, while copyInto goes to ArrayCopies and joinToString
 * goes to the inherited ArrayOperations version. Each call returns whatever its target returns.
 */
package app.collections;

import java.util.Comparator;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ArraysKt extends ArrayOperations {

    public static Object[] copyInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return ArrayCopies.copyInto(source, destination, destinationOffset, startIndex, endIndex, mask, marker);
    }

    /**
     * The range is half-open, so copyOfRange(b, 1, 3) on five bytes copies indices 1 and 2. Kotlin
     * throws when toIndex exceeds the size or when fromIndex exceeds toIndex.
     */
    public static byte[] copyOfRange(byte[] bytes, int fromIndex, int toIndex) {
        return kotlin.collections.ArraysKt.copyOfRange(bytes, fromIndex, toIndex);
    }

    public static<T>T[] plus(T[] array, T element) {
        return kotlin.collections.ArraysKt.plus(array, element);
    }

    public static List<Byte> take(byte[] bytes, int count) {
        return kotlin.collections.ArraysKt.take(bytes, count);
    }

    public static Byte firstOrNull(byte[] bytes) {
        return kotlin.collections.ArraysKt.firstOrNull(bytes);
    }

    public static<T>int indexOf(T[] array, T element) {
        return kotlin.collections.ArraysKt.indexOf(array, element);
    }

    public static String joinToString(byte[] bytes, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return ArrayOperations.joinToString(bytes, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    /**
     * Kotlin's single throws NoSuchElementException on an empty array and IllegalArgumentException
     * when there is more than one element.
     */
    public static char singleChar(char[] chars) {
        return kotlin.collections.ArraysKt.single(chars);
    }

    public static<T>T single(T[] array) {
        return kotlin.collections.ArraysKt.single(array);
    }

    public static<T>List<T> sortedWith(T[] array, Comparator<? super T> comparator) {
        return kotlin.collections.ArraysKt.sortedWith(array, comparator);
    }
}
