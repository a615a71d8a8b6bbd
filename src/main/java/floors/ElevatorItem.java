package floors;

import java.util.List;

import app.floor2.FloorItem;

import kotlin.jvm.internal.Intrinsics;

/**
 * One row of the floor list screen: its type (283 lift header, 284 home title, 322 recent floors,
 * 625 favourite floors, 723 all floors) and the floors it shows.
 */
public final class ElevatorItem {
    private final int type;
    private final List<FloorItem> floors;

    public ElevatorItem(int type, List<FloorItem> floors) {
        Intrinsics.checkNotNullParameter(floors, "floors");
        this.type = type;
        this.floors = floors;
    }

    public final int getType() {
        return type;
    }

    public final List<FloorItem> getFloors() {
        return floors;
    }
}
