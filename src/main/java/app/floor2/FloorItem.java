/*
 * Holds one floor destination as a value: floor number, zone, required name, a selection flag and
 * an optional short name. Only the selection flag can change after construction, through
 * setSelected. Equality, hashing and the text form cover all five fields, selection included, so
 * flipping selection on an item stored in a hash-based collection changes its hash and the item
 * can no longer be found there. The mask constructor and copy$default fill in arguments from a bit
 * mask, while copy builds a new item from explicit values.
 */
package app.floor2;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FloorItem implements Serializable {
    private final long floor;
    private final int zone;
    @NotNull
    private final String name;
    private boolean isSelected;
    @Nullable
    private final String shortName;

    public FloorItem(long floor, int zone, @NotNull String name, boolean isSelected, @Nullable String shortName) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.floor = floor;
        this.zone = zone;
        this.name = name;
        this.isSelected = isSelected;
        this.shortName = shortName;
    }

    // Uses the default value for each argument flagged in mask.
    public FloorItem(long floor, int zone, String name, boolean isSelected, String shortName, int mask, DefaultConstructorMarker marker) {
        // Bits 4, 8 and 16 select defaults for name, isSelected and shortName, while floor and
        // zone are always taken as given. For example, mask 8 keeps name and shortName and forces
        // isSelected to false.
        this(floor, zone, (mask & 4) != 0 ? "" : name, (mask & 8) != 0 ? false : isSelected,
                (mask & 16) != 0 ? null : shortName);
    }

    // Copies the item, keeping its own value for each argument flagged in mask.
    public static FloorItem copy$default(FloorItem item, long floor, int zone, String name, boolean isSelected, String shortName, int mask, Object marker) {
        // Bits 1, 2, 4, 8 and 16 map to floor, zone, name, isSelected and shortName. For example,
        // mask 3 keeps the item's own floor and zone and takes the passed name, selection and
        // short name.
        return item.copy((mask & 1) != 0 ? item.floor : floor, (mask & 2) != 0 ? item.zone : zone,
                (mask & 4) != 0 ? item.name : name, (mask & 8) != 0 ? item.isSelected : isSelected,
                (mask & 16) != 0 ? item.shortName : shortName);
    }

    public final long getFloor() {
        return this.floor;
    }

    public final int getZone() {
        return this.zone;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Nullable
    public final String getShortName() {
        return this.shortName;
    }

    @NotNull
    public final FloorItem copy(long floor, int zone, @NotNull String name, boolean isSelected, @Nullable String shortName) {
        Intrinsics.checkNotNullParameter(name, "name");
        return new FloorItem(floor, zone, name, isSelected, shortName);
    }

    @NotNull
    public String toString() {
        long floor = this.floor;
        int zone = this.zone;
        String name = this.name;
        boolean selected = this.isSelected;
        String shortName = this.shortName;
        return "FloorItem(floor=" + floor + ", zone=" + zone + ", name=" + name + ", isSelected=" + selected + ", shortName=" + shortName + ")";
    }

    public int hashCode() {
        int result = Long.hashCode(this.floor);
        int zoneHash = Integer.hashCode(this.zone);
        int shortNameHash = 0;

        boolean selected = this.isSelected;

        // Folds each field into the running value with factor 31, with selection counting as 1 or
        // 0. The final multiply leaves room for the short name hash, which is 0 when shortName is
        // null.
        result = (((result * 31 + zoneHash) * 31 + this.name.hashCode()) * 31 + (selected ? 1 : 0)) * 31;
        String shortName = this.shortName;
        if (shortName != null) {
            shortNameHash = shortName.hashCode();
        }

        return result + shortNameHash;
    }

    public boolean equals(@Nullable Object item) {
        if (this == item) {
            return true;
        } else if (!(item instanceof FloorItem)) {
            return false;
        } else {
            FloorItem floor = (FloorItem) item;
            if (this.floor != floor.floor) {
                return false;
            } else if (this.zone != floor.zone) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, floor.name)) {
                return false;
            } else if (this.isSelected != floor.isSelected) {
                return false;
            } else {
                return Intrinsics.areEqual(this.shortName, floor.shortName);
            }
        }
    }
}
