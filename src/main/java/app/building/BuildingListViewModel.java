/*
 * Builds the flat item list for the building screen. For each visible site, in order, it adds a
 * SiteHeaderItem and then that site's rows. A site with exactly one building gets a single
 * building row. Any other count gets a leading "all buildings" row followed by one row per
 * building. Each building row carries the elevator subscription that matches both its site id and
 * its building tid, if there is one, along with that subscription's enabled flag.
 */
package app.building;

import androidx.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import com.brilanex.mobile.myport.model.BuildingEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.SubscriptionEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import items.ListItem;
import app.site.SiteHeaderItem;

public final class BuildingListViewModel extends ViewModel
{
  private final Lazy dataHandlerLazy;

  /**
   * Class Constructor
   */
  public BuildingListViewModel()
  {
    super();
    // DataHandler is obtained on the first getDataHandler call through the shared initializer.
    dataHandlerLazy = LazyKt.lazy(DataHandlerInitializer.INSTANCE);
  }

  /**
   * Fetches all elevator subscriptions
   *
   * @return List of Elevator subscriptions
   */
  public final ArrayList<SubscriptionEntity> getElevatorSubscriptions() {
    // Only subscriptions of the elevator type are returned, so matching further down never sees
    // other types.
    ArrayList<SubscriptionEntity> subscriptions = this.getDataHandler().subscriptionsForType(SubscriptionEntity.c_subscriptionTypeElevator);
    Intrinsics.checkNotNullExpressionValue(subscriptions, "dataHandler\n        .sub\u2026subscriptionTypeElevator)");
    return subscriptions;
  }

  /**
   * Provides sites and buildings related to each site
   *
   * @return List of ListItem containing a site header followed by its SiteRow objects
   */
  public final List<ListItem> buildItems() {
    List items = (List)(new ArrayList());
    Iterable allVisibleSites = DataHandler.getInstance().visibleSites();
    Intrinsics.checkNotNullExpressionValue(allVisibleSites, "allVisibleSites");
    Iterator iterator = allVisibleSites.iterator();

    while(iterator.hasNext()) {
      SiteEntity site = (SiteEntity)iterator.next();
      Intrinsics.checkNotNullExpressionValue(site, "site");

      items.add(new SiteHeaderItem(site));
      // A site's rows go directly after its header, so each group stays contiguous.
      items.addAll(this.buildSiteRows(site));
    }

    return items;
  }

  private final List<SiteRow> buildSiteRows(SiteEntity site) {
    // The subscription list is queried once per site and then scanned for each building of that
    // site.
    ArrayList<SubscriptionEntity> subscriptions = this.getElevatorSubscriptions();
    ArrayList<BuildingEntity> currentSiteBuilding = DataHandler.getBuildingsWithZone(site.getSiteId());
    List<SiteRow> rows;
    // With exactly one building there is no "all buildings" row. With zero buildings the else
    // branch returns only an "all buildings" row, which is on because 0 equals 0.
    if (currentSiteBuilding.size() == 1) {
      rows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(currentSiteBuilding, 10));
      Iterator<BuildingEntity> iterator = currentSiteBuilding.iterator();
      while(iterator.hasNext()) {
        BuildingEntity building = iterator.next();
        SubscriptionEntity subscription = findSubscription(subscriptions, building.getTid(), site);

        // Mask 4 only forces isSelected to false, which it already is. The enabled state stays
        // null when no subscription matches.
        SiteRow row = new SiteRow(site, building, false, subscription == null ? null : subscription.enabled(), subscription, 4, (DefaultConstructorMarker)null);

        rows.add(row);
      }
    } else {
      rows = this.buildBuildingRows(subscriptions, currentSiteBuilding, site);
    }

    return rows;
  }

  /**
   * Linear scan that returns the first subscription whose site id and building id both match, or
   * null when none do.
   */
  private final SubscriptionEntity findSubscription(ArrayList<SubscriptionEntity> subscriptions, long buildingTid, SiteEntity site) {
    Iterator<SubscriptionEntity> iterator = subscriptions.iterator();

    while(true) {
      SubscriptionEntity it;
      do {
        if (!iterator.hasNext()) {
          return null;
        }

        it = iterator.next();
      } while(it.getSiteId() != site.getSiteId() || it.getBuildingId() != buildingTid);

      return it;
    }
  }

  private final List<SiteRow> buildBuildingRows(ArrayList<SubscriptionEntity> subscriptions, ArrayList<BuildingEntity> currentSiteBuilding, SiteEntity site) {
    ArrayList<SiteRow> allBuilding = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(currentSiteBuilding, 10));
    int enabledCount = 0;
    Iterator<BuildingEntity> iterator = currentSiteBuilding.iterator();

    while(iterator.hasNext()) {
      BuildingEntity it = iterator.next();
      SubscriptionEntity subscription = this.findSubscription(subscriptions, it.getTid(), site);
      boolean enabled;
      // A building counts as enabled only if it has a subscription and that subscription is
      // enabled; a missing subscription counts as off.
      if (subscription != null && subscription.enabled()) {
        enabled = true;
      } else {
        enabled = false;
      }
      if (enabled) {
        enabledCount++;
      }

      SiteRow row = new SiteRow(site, it, false, subscription == null ? null : subscription.enabled(), subscription, 4, (DefaultConstructorMarker)null);

      allBuilding.add(row);
    }

    // Leading "all buildings" row, switched on only when every building is enabled
    SiteRow[] allBuildingsRows = new SiteRow[1];
    // For example, three buildings with two enabled gives 2 != 3, so this row is off. Mask 18 (2 +
    // 16) defaults building and subscription to null, and isSelected true marks the row as the
    // site-level row.
    SiteRow allBuildingsRow = new SiteRow(site, null, true, enabledCount == allBuilding.size(), null, 18, null);
    allBuildingsRows[0] = allBuildingsRow;
    // The site-level row comes first, followed by the building rows in the order DataHandler
    // returned them.
    List<SiteRow> result = CollectionsKt.mutableListOf(allBuildingsRows);
    result.addAll(allBuilding);
    return result;
  }

  private final DataHandler getDataHandler() {
    return (DataHandler)this.dataHandlerLazy.getValue();

  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  static {
    new BuildingListViewModel.Companion((DefaultConstructorMarker)null);
  }
}
