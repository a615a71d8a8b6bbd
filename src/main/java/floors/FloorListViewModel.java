/*
 * Builds the sectioned floor list for the picker and publishes it, along with beacon info, through
 * LiveData. updateFloors reads the beacon's supported floors. When there are any, it posts a
 * header, up to two recent destinations, up to three favorites and all supported floors. When
 * there are none, it falls back to postFloorLists, which uses public floors cached per beacon
 * timestamp. That cache is filled only by loadPublicFloors' asynchronous success callback, so a
 * timestamp not yet loaded yields empty public and recent sections. setValue is used throughout,
 * so the posting methods must run on the main thread.
 */
package floors;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.beacon.BeaconManager;
import app.beacon.BeaconManagerMaster;
import app.destinations.QuickDestinationStore;
import app.extensions.ElevatorFloorsKt;
import app.floor2.FloorExtensionsKt;
import app.floor2.FloorItem;
import favorites.FavoriteFloorsProvider;
import favorites.FavoriteFloorsRepository;
import app.journey.RideInfo;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.model.FloorEntity;
import com.brilanex.mobile.myport.model.QuickDestinationFloorEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FloorListViewModel extends ViewModel {

    /**
     * Public floors keyed by beacon timestamp; loadPublicFloors adds the entries and also hands
     * the whole map to the DataHandler.
     */
    private Map<Long, List<FloorItem>> floorsCache = new HashMap<>();

    /**
     * Starts true and is cleared only when updateFloors takes the no-supported-floors path.
     */
    private boolean firstLoad = true;

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Assigned once in the constructor; postFloorLists calls it to fill allFloors.
     */
    private final Function1<RideInfo, List<FloorItem>> recentFloorsLoader;

    /**
     * DataHandler.getInstance runs only on the first getDataHandler call, which happens in the
     * public-floors success callback.
     */
    private final Lazy dataHandler = LazyKt.lazy(DataHandlerProvider.instance);

    private final MutableLiveData<RideInfo> beaconInfoLiveData = new MutableLiveData<RideInfo>();
    private final MutableLiveData<List<ElevatorItem>> floorItemsLiveData = new MutableLiveData<List<ElevatorItem>>();

    /**
     * Replaced on each updateFloors call; findFloorEntity and getRecentDestinations search it, so
     * they find nothing before the first update.
     */
    private List<? extends FloorEntity> destinationFloors = CollectionsKt.emptyList();

    /**
     * Set only by postFloorLists and searched by findFloorById, so the recent public floors depend
     * on it being refreshed first.
     */
    private List<FloorItem> allFloors = CollectionsKt.emptyList();

    public FloorListViewModel() {
        super();

        // Cached public floors of the beacon's site without the floor the beacon is on
        final class PublicFloorsLoader extends Lambda<List<? extends FloorItem>> implements Function1<RideInfo, List<? extends FloorItem>> {
            PublicFloorsLoader() {
                super(1);
            }

            @Override
            public final List<FloorItem> invoke(RideInfo beaconInfo) {
                Intrinsics.checkNotNullParameter(beaconInfo, "viewBeaconInfo");

                long timestamp = beaconInfo.getTimestamp();

                List<FloorItem> publicFloors = FloorListViewModel.this.floorsCache.get(timestamp);

                if (publicFloors == null) {
                    // A timestamp with no cache entry ends up as an empty list, so nothing is
                    // returned until loadPublicFloors has succeeded for it.
                    publicFloors = FloorListViewModel.this.floorsCache.get(timestamp);
                    if (publicFloors == null) {
                        publicFloors = CollectionsKt.emptyList();
                    }
                }

                List<FloorItem> floors = new ArrayList<FloorItem>();

                for (Object element : publicFloors) {
                    // Drops the floor the beacon currently reports; for example state 4 removes
                    // floor 4 and keeps the rest in cached order.
                    if (((FloorItem) element).getFloor() != beaconInfo.getState()) {
                        floors.add((FloorItem) element);
                    }
                }

                return floors;
            }
        }
        this.recentFloorsLoader = (Function1<RideInfo, List<FloorItem>>) (Function1) new PublicFloorsLoader();
    }

    private final DataHandler getDataHandler() {
        Object value = this.dataHandler.getValue();

        Intrinsics.checkNotNullExpressionValue(value, "<get-dataHandler>(...)");
        return (DataHandler) value;
    }

    private void postFloorLists(RideInfo beaconInfo) {
        
        // Must run before getRecentFloorItems, whose lookups search allFloors.
        this.allFloors = this.recentFloorsLoader.invoke(beaconInfo);
        Log.d("ElevatorsViewModel", "List<FloorItem>: " + this.allFloors);
        List<FloorItem> recentFloors = this.getRecentFloorItems(beaconInfo);

        // The public path posts three sections and no favorites; the header item carries no
        // floors.
        List<ElevatorItem> data = CollectionsKt.listOf(new ElevatorItem[]{
                new ElevatorItem(283, CollectionsKt.emptyList()),
                new ElevatorItem(322, recentFloors),
                new ElevatorItem(723, this.allFloors)
        });

        this.floorItemsLiveData.setValue(data);
    }

    private final List<FloorItem> loadFavoriteFloors() {
        // Only the first three favorites are converted; an empty collection skips conversion.
        Collection favoriteFloors = FavoriteFloorsProvider.FavoriteFloorsProviderDefaults.getFavoriteFloors$default(FavoriteFloorsRepository.INSTANCE, null, 1, null);
        return !favoriteFloors.isEmpty() ? FloorExtensionsKt.toFloorModels(CollectionsKt.take(favoriteFloors, 3)) : CollectionsKt.emptyList();
    }

    /**
     * Linear scan returning the first public floor whose number equals id, or null if none does.
     */
    private final FloorItem findFloorById(long id) {
        Iterator<FloorItem> iterator = this.allFloors.iterator();

        FloorItem floor;
        do {
            if (!iterator.hasNext()) {
                floor = null;
                break;
            }

            Object element = iterator.next();
            if (((FloorItem) element).getFloor() == id) {
                floor = (FloorItem) element;
                break;
            }
        } while (true);

        return floor;
    }

    /**
     * Maps each quick destination to a public floor by number, drops those not found and keeps the
     * store's order.
     */
    private final List<FloorItem> getRecentFloors(RideInfo beaconInfo) {
        
        Iterable quickDestinations = QuickDestinationStore.getInstance().getQuickDestinations(beaconInfo);

        Intrinsics.checkNotNullExpressionValue(quickDestinations, "recentFloorsList");

        List<FloorItem> result = new ArrayList<FloorItem>();

        for (Object element : quickDestinations) {
            FloorItem floor = this.findFloorById(((QuickDestinationFloorEntity) element).destinationFloor());
            if (floor != null) {
                result.add(floor);
            }
        }

        return result;
    }

    /**
     * Keeps the quick destinations that match a supported floor on both floor number and zone.
     */
    private final List<QuickDestinationFloorEntity> getRecentDestinations(RideInfo beaconInfo) {
        Iterable quickDestinations = QuickDestinationStore.getInstance().getQuickDestinations(beaconInfo);
        Intrinsics.checkNotNullExpressionValue(quickDestinations, "recentFloorsList");

        List<QuickDestinationFloorEntity> destinations = new ArrayList<QuickDestinationFloorEntity>();

        for (Object element : quickDestinations) {
            QuickDestinationFloorEntity quickDestinationFloorEntity = (QuickDestinationFloorEntity) element;
            if (this.findFloorEntity(quickDestinationFloorEntity.destinationFloor(), quickDestinationFloorEntity.destinationZone()) != null) {
                destinations.add((QuickDestinationFloorEntity) element);
            }
        }

        return destinations;
    }

    private final boolean hasRecentDestinations(RideInfo beaconInfo) {
        return !this.getRecentDestinations(beaconInfo).isEmpty();
    }

    /**
     * All-or-nothing: if any destination has no matching supported floor, the result is empty. In
     * updateFloors the input is already filtered by getRecentDestinations, so every entry matches.
     */
    private final List<FloorEntity> resolveFloorEntities(List<? extends QuickDestinationFloorEntity> quickDestinations) {
        // The initial capacity is the list size; the default of 10 applies only to iterables that
        // are not collections.
        List<FloorEntity> floors = new ArrayList<FloorEntity>(CollectionsKt.collectionSizeOrDefault(quickDestinations, 10));

        for (QuickDestinationFloorEntity destination : quickDestinations) {
            FloorEntity floor = this.findFloorEntity(destination.destinationFloor(), destination.destinationZone());

            if (floor == null) {
                floors = CollectionsKt.emptyList();
                break;
            }

            floors.add(floor);
        }

        return floors;
    }

    private final List<FloorItem> getRecentFloorItems(RideInfo beaconInfo) {
        List<FloorItem> recentFloors = this.getRecentFloors(beaconInfo);
        // At most two recent public floors are kept; for example five matches give the first two.
        return !recentFloors.isEmpty() ? CollectionsKt.take(recentFloors, 2) : CollectionsKt.emptyList();
    }

    public final void updateFloors(RideInfo viewBeaconInfo) {
        Intrinsics.checkNotNullParameter(viewBeaconInfo, "viewBeaconInfo");

        this.destinationFloors = ElevatorFloorsKt.getSupportedFloors(viewBeaconInfo);

        // With no supported floors, the public-floor path is used, which also ends the first-load
        // state.
        if (destinationFloors.isEmpty()) {
            this.firstLoad = false;
            postFloorLists(viewBeaconInfo);
            return;
        }

        // getRecentDestinations is evaluated twice when there are matches, and at most the first
        // two are kept.
        List<QuickDestinationFloorEntity> recentDestinations = this.hasRecentDestinations(viewBeaconInfo)
                ? CollectionsKt.take(this.getRecentDestinations(viewBeaconInfo), 2) : CollectionsKt.emptyList();

        // Four sections in order; favorites appear only on this path.
        this.floorItemsLiveData.setValue(CollectionsKt.listOf(new ElevatorItem[]{
                new ElevatorItem(283, CollectionsKt.emptyList()),
                new ElevatorItem(322, FloorExtensionsKt.toFloorModels(this.resolveFloorEntities(recentDestinations))),
                new ElevatorItem(625, this.loadFavoriteFloors()),
                new ElevatorItem(723, FloorExtensionsKt.toFloorModels(this.destinationFloors))
        }));
    }

    public final LiveData<RideInfo> getBeaconInfo() {
        return this.beaconInfoLiveData;
    }

    public final LiveData<List<ElevatorItem>> getFloorItems() {
        return this.floorItemsLiveData;
    }

    /**
     * Returns the first supported floor that matches both floor number and zone, or null if none
     * does.
     */
    public final FloorEntity findFloorEntity(long id, long zoneId) {
        Iterator<? extends FloorEntity> iterator = this.destinationFloors.iterator();

        FloorEntity floor;
        do {
            if (!iterator.hasNext()) {
                floor = null;
                break;
            }

            Object element = iterator.next();
            FloorEntity candidate = (FloorEntity) element;
            if (candidate.getFloor() == id && candidate.getZoneId() == zoneId) {
                floor = (FloorEntity) element;
                break;
            }
        } while (true);

        return floor;
    }

    public final Function1<RideInfo, List<FloorItem>> getRecentFloorsLoader() {
        return this.recentFloorsLoader;
    }

    public final boolean isFirstLoad() {
        return this.firstLoad;
    }

    public final void loadPublicFloors(RideInfo viewBeaconInfo) {
        Intrinsics.checkNotNullParameter(viewBeaconInfo, "viewBeaconInfo");

        // Skips the request when this timestamp is already cached; with no beacon manager, nothing
        // is requested.
        if (this.floorsCache.containsKey(viewBeaconInfo.getTimestamp())) {
            return;
        }

        BeaconManager beaconManager = Application.getInstance().getNavigation().getBeaconManager();

        if (beaconManager != null) {
            
            beaconManager.requestPublicDestinations(viewBeaconInfo.getSiteId(), viewBeaconInfo.getTimestamp(), new BeaconManagerMaster.DestinationsCallback() {
                
                @Override
                public void onFailure(int reason) {
                    // Failure is only logged; the timestamp stays uncached, so the next call
                    // requests again.
                    Log.d("ElevatorsViewModel", "Error loadPublicFloors " + reason);
                }

                @Override
                public void onSuccess(List<FloorItem> floors) {
                    Intrinsics.checkNotNullParameter(floors, "floors");

                    // Nothing is posted here, so the new floors appear only when a later
                    // updateFloors call runs postFloorLists.
                    FloorListViewModel.this.floorsCache.put(viewBeaconInfo.getTimestamp(), floors);

                    FloorListViewModel.this.getDataHandler().addObjectsMapForKey(DataHandler.DATA_TYPE_PUBLIC_FLOORS, FloorListViewModel.this.floorsCache, viewBeaconInfo.getSiteId());
                }
            });
        }
    }

    public final void postBeaconInfo(RideInfo viewBeaconInfo) {
        Intrinsics.checkNotNullParameter(viewBeaconInfo, "viewBeaconInfo");

        this.beaconInfoLiveData.setValue(viewBeaconInfo);
    }
}
