package sorting;

import com.brilanex.mobile.myport.model.FloorEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Order of a floor list, e.g. the favourite floors.
 */
public final class SortOrder {
    private final Comparator<FloorEntity> comparator;

    private SortOrder(Comparator<FloorEntity> comparator) {
        this.comparator = comparator;
    }

    /**
     * Returns a sorted copy; the given list is left as it is.
     */
    public List<FloorEntity> sort(List<FloorEntity> floors) {
        List<FloorEntity> sorted = new ArrayList<>(floors);
        sorted.sort(comparator);
        return sorted;
    }

    public static final class Companion {
        // Lowest floor first.
        public static final SortOrder DEFAULT = new SortOrder(Comparator.comparingLong(FloorEntity::getFloor));

        private Companion() {
        }
    }
}
