/*
 * Holds one toggle row of a site. It is either a building row, carrying a building, its matching
 * subscription and that subscription's enabled flag, or, with isSelected true and no building, the
 * site's "all buildings" row. The view type is always 1, so the adapter renders it with the toggle
 * holder. The enabled state is the only mutable field, and null means there is no subscription,
 * which is shown as off.
 */
package app.building;

import com.brilanex.mobile.myport.model.BuildingEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.SubscriptionEntity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import items.ListItem;

public final class SiteRow implements ListItem {
    private final SiteEntity site;
    private final BuildingEntity building;
    private final boolean isSelected;
    private Boolean enabledState;
    private final SubscriptionEntity subscription;

    @Override
    public int getViewType() {
        // Any non-zero type sends the row to the toggle holder rather than the header holder.
        return 1;
    }

    public final BuildingEntity getBuilding() {
        return this.building;
    }

    public final SiteEntity getSite() {
        return this.site;
    }

    public final SubscriptionEntity getSubscription() {
        return this.subscription;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final Boolean getEnabledState() {
        return this.enabledState;
    }

    public final void setEnabledState(Boolean enabledState) {
        this.enabledState = enabledState;
    }

    // Each set bit of mask replaces the matching argument with its default value
    public SiteRow(SiteEntity site, BuildingEntity building, boolean isSelected, Boolean enabledState, SubscriptionEntity subscription, int mask, DefaultConstructorMarker marker) {
        // Bit 1 is never checked, so site is always taken as given. For example, mask 4 resets
        // isSelected to false and keeps every other argument.
        this(site,
             (mask & 2) != 0 ? null : building,
             (mask & 4) != 0 ? false : isSelected,
             (mask & 8) != 0 ? null : enabledState,
             (mask & 16) != 0 ? null : subscription);
    }

    public SiteRow(SiteEntity site, BuildingEntity building, boolean isSelected, Boolean enabledState, SubscriptionEntity subscription) {
        super();
        // A null site throws at construction, because every row needs a site for display and for
        // the listener callbacks.
        Intrinsics.checkNotNullParameter(site, "site");
        this.site = site;
        this.building = building;
        this.isSelected = isSelected;
        this.enabledState = enabledState;
        this.subscription = subscription;
    }

}
