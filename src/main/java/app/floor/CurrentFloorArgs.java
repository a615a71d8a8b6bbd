/*
 * Immutable holder for a list of rides and the one ride treated as current. It is passed to
 * CurrentFloorViewModel.loadFloors, which marks as selected each listed ride whose timestamp
 * equals the current ride's timestamp.
 */
package app.floor;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.journey.RideInfo;

public final class CurrentFloorArgs {
    private final List<RideInfo> floors;
    private final RideInfo currentFloor;

    public CurrentFloorArgs(final List<? extends RideInfo> floorsList, final RideInfo currentFloor) {
        Intrinsics.checkNotNullParameter(floorsList, "floorsList");
        Intrinsics.checkNotNullParameter(currentFloor, "currentFloor");
        // Keeps the caller's list by reference, so later changes to it show through getFloors and
        // affect equals and hashCode.
        floors = (List<RideInfo>) floorsList;
        this.currentFloor = currentFloor;
    }

    public final RideInfo getCurrentFloor() {
        return currentFloor;
    }

    public final List<RideInfo> getFloors() {
        return floors;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CurrentFloorArgs)) {
            return false;
        }
        final CurrentFloorArgs other = (CurrentFloorArgs) o;
        if (!Intrinsics.areEqual(floors, other.floors)) {
            return false;
        }
        if (!Intrinsics.areEqual(currentFloor, other.currentFloor)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines both fields in the same way equals compares them, so equal instances hash
        // alike.
        return floors.hashCode() * 31 + currentFloor.hashCode();
    }

    @Override
    public String toString() {
        return "CurrentFloorArgs(floorsList=" + floors + ", currentFloor=" + currentFloor + ")";
    }
}
