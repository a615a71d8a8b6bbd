/*
 * Date comparator for the merged history; swapping the arguments reverses natural date order.
 */
package history;

import app.model.TimestampedEntity;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

// Orders entries by date, newest first.
public final class CallHistoryComparator<T> implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        // compareValues puts null first, so after the swap, entries with a null date sort last.
        return ComparisonsKt.compareValues(((TimestampedEntity) b).getDate(), ((TimestampedEntity) a).getDate());
    }
}
