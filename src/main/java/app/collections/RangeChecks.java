/*
 * Accepts toIndex up to size because the end is exclusive; only a larger value throws
 * IndexOutOfBoundsException.
 */
package app.collections;

class RangeChecks {
    public static final void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }
}
