package collections

import java.util.Arrays

// Largest size the growth step below will request
private const val MAX_SIZE = Int.MAX_VALUE - 2

/**
 * Copies the elements of [collection] into a new array whose length is the number of
 * elements actually returned by its iterator.
 */
fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result: Array<Any?> = arrayOfNulls<Any>(size)
            var index = 0
            while (true) {
                result[index++] = iterator.next()
                if (index >= result.size) {
                    if (!iterator.hasNext()) return result
                    // The iterator yields more than size promised: grow by about half
                    var newSize = (index * 3 + 1) ushr 1
                    // Example: index 10 grows to (31 ushr 1) = 15. ushr reads a wrapped product as
                    // unsigned; if even that is not past index, clamp to MAX_SIZE, or fail when
                    // already there.
                    if (newSize <= index) {
                        if (index >= MAX_SIZE) throw OutOfMemoryError()
                        newSize = MAX_SIZE
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // The iterator gave fewer items than size, so trim to those read.
                    return Arrays.copyOf(result, index)
                }
            }
        }
    }
    // Reached when size is zero or the iterator is empty anyway; every such call returns the same
    // empty array.
    return EMPTY_ARRAY
}

/**
 * Copies the elements of [collection] into [array] when it is large enough, otherwise into
 * a new array of the same component type. When [array] has room left, the slot after the
 * last element is set to null.
 */
fun collectionToArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // Nulling the first slot marks that no elements were written.
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    // A new array keeps the component type of array, not plain Object.
    @Suppress("UNCHECKED_CAST")
    var result: Array<Any?> = if (size <= array.size) array
        else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                if (index >= MAX_SIZE) throw OutOfMemoryError()
                newSize = MAX_SIZE
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) {
            // The caller's array had room, so index is below its length and the null marks where
            // the elements end.
            if (result === array) {
                array[index] = null   // null-terminate
                return array
            }
            return Arrays.copyOf(result, index)
        }
    }
}

private val EMPTY_ARRAY = arrayOfNulls<Any>(0)
