/*
 * Models one row of a floor-selection list: a ride, whether it is the selected row, and the lowest
 * and highest reachable floor as a pair whose ends may be null. The shared DiffUtil callback lets
 * a list adapter match rows by trip and redraw them when their selection changes, while equals and
 * hashCode cover all three fields. Selection is the only mutable state, and copy builds a new
 * instance, so changing a copy's flag does not alter a list already handed to an adapter.
 */
package app.floor;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.Pair;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.journey.RideInfo;

public final class CurrentFloorEntity {
    public static final Companion Companion = new Companion(null);
    /**
     * Stateless, so one callback instance is shared by the static getter and the Companion getter.
     */
    private static final DiffUtil.ItemCallback<CurrentFloorEntity> DIFF_CALLBACK = new DiffUtil.ItemCallback<CurrentFloorEntity>() {
        @Override
        public boolean areContentsTheSame(CurrentFloorEntity oldItem, CurrentFloorEntity newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            // A row whose only change is in floorsRange counts as unchanged content and is not
            // rebound.
            return oldItem.getBeaconInfo().isSameTripAs(newItem.getBeaconInfo()) && oldItem.isSelected() == newItem.isSelected();
        }

        @Override
        public boolean areItemsTheSame(CurrentFloorEntity oldItem, CurrentFloorEntity newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            // Same trip per isSameTripAs; selection state and floorsRange are not compared here.
            return oldItem.getBeaconInfo().isSameTripAs(newItem.getBeaconInfo());
        }
    };
    private final RideInfo beaconInfo;
    private final Pair<Long, Long> floorsRange;
    /**
     * Mutable through setSelected; because equals and hashCode read it, changing it while the
     * entity sits in a hash-based collection changes its hash.
     */
    private boolean isSelected;

    public CurrentFloorEntity(RideInfo beaconInfo, boolean isSelected, Pair<Long, Long> floorsRange) {
        Intrinsics.checkNotNullParameter(beaconInfo, "beaconInfo");
        Intrinsics.checkNotNullParameter(floorsRange, "floorsRange");
        this.beaconInfo = beaconInfo;
        this.isSelected = isSelected;
        this.floorsRange = floorsRange;
    }

    public static final DiffUtil.ItemCallback getDiffCallback() {
        return DIFF_CALLBACK;
    }

    // Each set bit in i keeps the corresponding field of entity instead of the given value.
    public static CurrentFloorEntity copy$default(CurrentFloorEntity entity, RideInfo beaconInfo, boolean isSelected, Pair floorsRange, int i, Object obj) {
        if ((i & 1) != 0) {
            beaconInfo = entity.beaconInfo;
        }
        if ((i & 2) != 0) {
            isSelected = entity.isSelected;
        }
        if ((i & 4) != 0) {
            floorsRange = entity.floorsRange;
        }
        // With mask 7, as CurrentFloorViewModel passes, all three fields come from entity and the
        // given values are ignored, so the result is a field-for-field duplicate.
        return entity.copy(beaconInfo, isSelected, floorsRange);
    }

    public final CurrentFloorEntity copy(RideInfo beaconInfo, boolean isSelected, Pair<Long, Long> floorsRange) {
        Intrinsics.checkNotNullParameter(beaconInfo, "beaconInfo");
        Intrinsics.checkNotNullParameter(floorsRange, "floorsRange");
        // Always returns a new object, even when every field matches, so callers may change the
        // result's selection without touching the source.
        return new CurrentFloorEntity(beaconInfo, isSelected, floorsRange);
    }

    public final RideInfo getBeaconInfo() {
        return beaconInfo;
    }

    public final Pair<Long, Long> getFloorsRange() {
        return floorsRange;
    }

    @Override // java.lang.Object
    public boolean equals(Object o1) {
        if (this == o1) {
            return true;
        }
        if (!(o1 instanceof CurrentFloorEntity)) {
            return false;
        }
        CurrentFloorEntity other = (CurrentFloorEntity) o1;
        if (!Intrinsics.areEqual(this.beaconInfo, other.beaconInfo)) {
            return false;
        }
        if (this.isSelected != other.isSelected) {
            return false;
        }
        return Intrinsics.areEqual(this.floorsRange, other.floorsRange);
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final void setSelected(boolean value) {
        this.isSelected = value;
    }

    @Override // java.lang.Object
    public int hashCode() {
        int hashCode = this.beaconInfo.hashCode() * 31;
        boolean z = this.isSelected;
        // The flag adds 1 when selected and 0 when not, between the ride hash and the range hash,
        // with each step scaled by 31.
        int i = z ? 1 : 0;
        if (i != 0) {
            i = 1;
        }
        int result = hashCode + i;
        return result * 31 + this.floorsRange.hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return "CurrentFloorEntity(beaconInfo=" + this.beaconInfo + ", isSelected=" + this.isSelected + ", floorsRange=" + this.floorsRange + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns the same instance as the static getDiffCallback.
         */
        public final DiffUtil.ItemCallback<CurrentFloorEntity> getDiffCallback() {
            return CurrentFloorEntity.DIFF_CALLBACK;
        }
    }
}
