package app.collections;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * An iterator over a sequence of values of type `Int`.
 */
public abstract class IntIterator implements Iterator<Integer>, KMappedMarker {

    /**
     * Boxes each value from nextInt. Call nextInt directly to avoid boxing.
     */
    @Override
    public final Integer next() {
        return nextInt();
    }

    /**
     * Always throws, because the iterator is read-only.
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /** Returns the next element in the iteration without boxing. */
    public abstract int nextInt();
}
