/*
 * Holds the floor list for a floor picker and pushes each new version through LiveData.
 * updateChoices builds the list from the origins of a PublicDestinations map, with the given
 * location's floor selected. toggleFloor replaces the list with a re-marked copy, and both then
 * call publishFloors. updateChoices must run with non-null arguments before toggleFloor, or the
 * uninitialized-property exception is thrown.
 */
package app.floors;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import app.access.Location;
import app.floor2.FloorExtensionsKt;
import app.floor2.FloorItem;
import kotlin.jvm.internal.Intrinsics;

public final class FloorChoiceViewModel extends ViewModel {
    /**
     * Only this view model sets the value; observers get the read-only view from
     * getFloorsLiveData.
     */
    private final MutableLiveData<List<FloorItem>> floorsLiveData = new MutableLiveData();
    private List<FloorItem> currentFloors;

    private final void publishFloors() {
        List<FloorItem> floors = this.currentFloors;
        if (floors == null) {
            // This call throws, so setValue never receives null.
            Intrinsics.throwUninitializedPropertyAccessException("_currentFloorsWithChoice");
        }
        this.floorsLiveData.setValue(floors);
    }

    public final LiveData<List<FloorItem>> getFloorsLiveData() {
        return (LiveData)this.floorsLiveData;
    }

    public final void toggleFloor(FloorItem floorItem) {
        List<FloorItem> floors = this.currentFloors;
        if (floors == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_currentFloorsWithChoice");
        }

        this.currentFloors = FloorExtensionsKt.markSelected(floors, floorItem);
        this.publishFloors();
    }

    public final void updateChoices(PublicDestinations destinations, Location location) {
        if (destinations != null) {
            if (location != null) {
                // Only the origin locations (the map keys) become floor items; their target lists
                // play no part here.
                this.currentFloors = FloorExtensionsKt.toFloorModelsSelected(destinations.getTransitions().keySet(), location.getFloor());
                this.publishFloors();
            }
        }
    }
}
