package sites;

import com.brilanex.mobile.myport.model.BuildingEntity;

import items.ListItem;

import kotlin.jvm.internal.Intrinsics;

/**
 * Building row of the site list (view type 1); isSelected tells whether it is the chosen building.
 */
public final class BuildingItem implements ListItem {
    private final BuildingEntity building;
    private final boolean isSelected;

    public BuildingItem(BuildingEntity building, boolean isSelected) {
        Intrinsics.checkNotNullParameter(building, "building");
        this.building = building;
        this.isSelected = isSelected;
    }

    public final BuildingEntity getBuilding() {
        return building;
    }

    public final boolean isSelected() {
        return isSelected;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
