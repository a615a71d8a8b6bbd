/*
 * Keeps a fixed list of preallocated objects, TrackingRequest instances when the sample item is a
 * SessionTracker and Timeout instances otherwise, and walks it as a ring with two cursors. next
 * moves current forward, and head moves forward whenever current catches up with it. The last
 * element only marks the reset state and is skipped when wrapping. With items A, B, C, successive
 * next calls give A, B, then A again with head moved to B. A capacity of zero makes reset throw,
 * because lastElement has no element.
 */
package expression;

import java.util.Vector;

import calls.Timeout;
import tracking.SessionTracker;
import tracking.TrackingRequest;

/**
 * A ring collection of preallocated items.
 */
public class ItemRing {

    Vector<Object> items = new Vector<>();

    Object head, current;

    int headIndex = 0, currentIndex = 0;


    public ItemRing(int initialCapacity, Object item) {
        int i;

        if (item instanceof SessionTracker) {
            for (i=0; i<initialCapacity; ++i) {
                items.add(new TrackingRequest());
            }
        } else {
            for (i=0; i<initialCapacity; ++i) {
                items.add(new Timeout());
            }
        }
        reset();
    }

    private boolean isLast(Object item) {
        return (items.lastElement() == item);
    }

    public Object next() {
        if (isWrapped()) {
            head = current = items.firstElement();
            headIndex = currentIndex = 0;
        } else {
            current = items.get(++currentIndex);
            if (isLast(current)) {
                current = items.firstElement();
                currentIndex = 0;
            }
            if (current == head) {
                head = items.get(++headIndex);
                if (isLast(head)) {
                    head = items.firstElement();
                    headIndex = 0;
                }
            }
        }

        return current;
    }

    /**
     * reset leaves the indices unchanged; the next call to next sees the wrapped state and sets
     * both indices to zero.
     */
    public void reset() {
        head = items.lastElement();
        current = items.lastElement();
    }

    public boolean isWrapped() {
        return items.lastElement() == head;
    }

    public Object current() {
        return current;
    }

    public void scanBackward(Filter callback) {
        Object item;
        int index;

        if (isWrapped())
            return;

        // The scan runs from current back toward index 0 and stops at the first item the filter
        // rejects. It also stops at head, after head has been passed to the filter.
        for (index=currentIndex; index>-2; --index) {
            if (index<=items.size()) {
                if (-1 == index)
                    break;

                item = items.get(index);
                if (callback.accepts(item)) {
                    if (item != head) {
                        if (item == items.firstElement())
                            items.lastElement();
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }

    public interface Filter {
        boolean accepts(Object item);
    }
}
