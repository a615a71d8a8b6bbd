/*
 * Builds and holds the rows shown for choosing the current floor and publishes them through
 * LiveData. loadFloors maps each ride from the args to a CurrentFloorEntity with its floor range
 * and initial selection, stores the list and publishes it. selectFloor rebuilds the stored list
 * with a new selection and publishes again. Both publish with setValue, so both must be called on
 * the main thread.
 */
package app.floor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.extensions.ElevatorFloorsKt;

import app.floor2.FloorExtensionsKt;
import app.floor2.FloorItem;

import app.journey.RideInfo;

public final class CurrentFloorViewModel extends ViewModel {
    private final MutableLiveData<List<CurrentFloorEntity>> mutableFloors = new MutableLiveData<>();
    /**
     * Holds the last built list; it starts empty, so calling selectFloor before loadFloors
     * publishes an empty list.
     */
    private List<CurrentFloorEntity> currentFloors = CollectionsKt.emptyList();
    private final LiveData<List<CurrentFloorEntity>> floors = mutableFloors;

    private final void publishFloors() {
        mutableFloors.setValue(currentFloors);
    }

    private final List<CurrentFloorEntity> updateSelection(final List<CurrentFloorEntity> oldFloor, final CurrentFloorEntity newSelectedFloor) {
        final ArrayList<CurrentFloorEntity> result = new ArrayList<>();
        for (final CurrentFloorEntity item : oldFloor) {
            // Copying before setting the flag leaves the entities in the previously published list
            // unchanged, so an observer comparing old and new lists sees the selection change.
            final CurrentFloorEntity update = CurrentFloorEntity.copy$default(item, null, false, null, 7, null);
            // Matches by timestamp alone, so every row that shares the chosen ride's timestamp
            // becomes selected and all others are cleared; rows with timestamps 10, 20, 20 and a
            // chosen timestamp of 20 give false, true, true.
            update.setSelected(update.getBeaconInfo().getTimestamp() == newSelectedFloor.getBeaconInfo().getTimestamp());
            result.add(update);
        }
        return result;
    }

    public final LiveData<List<CurrentFloorEntity>> getFloors() {
        return floors;
    }

    public final void loadFloors(final CurrentFloorArgs currentFloorArgs, final kotlin.jvm.functions.Function1<? super RideInfo, ? extends List<FloorItem>> getPublicFloorsForBeacon, final boolean isEc) {
        Intrinsics.checkNotNullParameter(currentFloorArgs, "currentFloorArgs");
        Intrinsics.checkNotNullParameter(getPublicFloorsForBeacon, "getPublicFloorsForBeacon");
        final Iterable<RideInfo> $this$mapTo$iv$iv = currentFloorArgs.getFloors();
        // Sized to the number of rides, or to 10 when the input is not a Collection.
        final ArrayList<CurrentFloorEntity> destination$iv$iv = new ArrayList<>(CollectionsKt.collectionSizeOrDefault($this$mapTo$iv$iv, 10));
        for (final RideInfo beaconInfo : $this$mapTo$iv$iv) {
            // With isEc the floors come from the ride's supported floors converted to FloorItem
            // models; otherwise the supplied function is asked for them.
            final Iterable floors2 = isEc ? FloorExtensionsKt.toFloorModels(ElevatorFloorsKt.getSupportedFloors(beaconInfo)) : (List) getPublicFloorsForBeacon.invoke(beaconInfo);
            // Lowest and highest floor reachable from this beacon
            final Iterator $this$minByOrNull$iv$iv = floors2.iterator();
            Long floorMax = null;
            Object v;
            if (!$this$minByOrNull$iv$iv.hasNext()) {
                v = null;
            } else {
                v = $this$minByOrNull$iv$iv.next();
                if ($this$minByOrNull$iv$iv.hasNext()) {
                    long selector$iv$iv = ((FloorItem) v).getFloor();
                    do {
                        final Object e$iv$iv = $this$minByOrNull$iv$iv.next();
                        long selector$iv$iv2 = ((FloorItem) e$iv$iv).getFloor();
                        // The strict comparison keeps the first of several equal floors; floors 3,
                        // -1, 7 give a minimum of -1.
                        if (selector$iv$iv > selector$iv$iv2) {
                            v = e$iv$iv;
                            selector$iv$iv = selector$iv$iv2;
                        }
                    }
                    while ($this$minByOrNull$iv$iv.hasNext());
                }
            }
            final FloorItem floorMinOrNull = (FloorItem) v;
            // An empty floor list leaves both ends null, so the range becomes a pair of nulls.
            final Long floorMin = floorMinOrNull == null ? null : Long.valueOf(floorMinOrNull.getFloor());
            final Iterator $this$maxByOrNull$iv$iv = floors2.iterator();
            if (!$this$maxByOrNull$iv$iv.hasNext()) {
                v = null;
            } else {
                v = $this$maxByOrNull$iv$iv.next();
                if ($this$maxByOrNull$iv$iv.hasNext()) {
                    long selector$iv$iv = ((FloorItem) v).getFloor();
                    do {
                        final Object e$iv$iv = $this$maxByOrNull$iv$iv.next();
                        long selector$iv$iv2 = ((FloorItem) e$iv$iv).getFloor();
                        // Likewise picks the highest floor, so 3, -1, 7 give 7; a single floor is
                        // both the minimum and the maximum.
                        if (selector$iv$iv < selector$iv$iv2) {
                            v = e$iv$iv;
                            selector$iv$iv = selector$iv$iv2;
                        }
                    }
                    while ($this$maxByOrNull$iv$iv.hasNext());
                }
            }
            final FloorItem floorMaxOrNull = (FloorItem) v;
            if (floorMaxOrNull != null) {
                floorMax = floorMaxOrNull.getFloor();
            }
            // The row starts selected when its timestamp equals the current ride's timestamp.
            destination$iv$iv.add(new CurrentFloorEntity(beaconInfo, beaconInfo.getTimestamp() == currentFloorArgs.getCurrentFloor().getTimestamp(), new Pair<>(floorMin, floorMax)));
        }
        // Replaces rather than merges, so any selection made through selectFloor is reset to the
        // one given by the args.
        currentFloors = destination$iv$iv;
        publishFloors();
    }

    public final void selectFloor(final CurrentFloorEntity newCurrentFloor) {
        Intrinsics.checkNotNullParameter(newCurrentFloor, "newCurrentFloor");
        currentFloors = updateSelection(currentFloors, newCurrentFloor);
        publishFloors();
    }
}
