/*
 * Keeps, per site, a list of remembered start and destination floor-and-zone pairs in DataHandler
 * under the quick-destinations data type, and looks them up by starting point. recordTrip and
 * recordFloors each store a pair in both directions through saveEntry. saveEntry removes
 * duplicates, trims older entries for the same location and puts the new entry first, so lookups
 * return the newest entries first. The two lookup methods filter the stored list by starting floor
 * and zone.
 */
package app.destinations;

import com.brilanex.mobile.myport.model.FloorEntity;
import com.brilanex.mobile.myport.model.QuickDestinationFloorEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.util.ArrayList;
import java.util.List;

import app.floor2.FloorItem;

import app.journey.RideInfo;

public class QuickDestinationStore {
    /**
     * Every constructor call sets this field, so building another QuickDestinationStore replaces
     * what getInstance returns.
     */
    private static QuickDestinationStore instance = null;

    public QuickDestinationStore() {
        instance = this;
    }

    /**
     * Entries that fail isValid are ignored. Any exception inside is caught and ignored, so
     * callers get no sign that nothing was stored.
     */
    private void saveEntry(QuickDestinationFloorEntity quickDestinationFloorEntity) {
        if (quickDestinationFloorEntity.isValid()) {
            try {
                DataHandler dataHandler = DataHandler.getInstance();
                ArrayList objectsForKey = dataHandler.getObjectsForKey(DataHandler.DATA_TYPE_QUICK_DESTINATIONS, quickDestinationFloorEntity.getSiteId());

                // Remove same endpoints
                for (int i = objectsForKey.size() - 1; i >= 0; i--) {
                    QuickDestinationFloorEntity quickDestinationFloorEntity2 = (QuickDestinationFloorEntity) objectsForKey.get(i);
                    // Only an entry with the same four endpoint values as the new one is removed.
                    // Walking backwards keeps the indices that are still to be visited valid.
                    if (quickDestinationFloorEntity2.floor() == quickDestinationFloorEntity.floor() && quickDestinationFloorEntity2.destinationFloor() == quickDestinationFloorEntity.destinationFloor() && quickDestinationFloorEntity2.zone() == quickDestinationFloorEntity.zone() && quickDestinationFloorEntity2.destinationZone() == quickDestinationFloorEntity.destinationZone()) {
                        objectsForKey.remove(i);
                    }
                }

                // Trim older entries for the same location
                ArrayList arrayList = new ArrayList();
                // Collects, in ascending order, the positions of the entries that isSameLocation
                // matches.
                for (int i = 0; i < objectsForKey.size(); i++) {
                    if (quickDestinationFloorEntity.isSameLocation((QuickDestinationFloorEntity) objectsForKey.get(i))) {
                        arrayList.add(Integer.valueOf(i));
                    }
                }
                if (3 < arrayList.size()) {
                    // With more than three matches, positions from the third up to but not
                    // including the last are dropped, which keeps the two newest and the oldest.
                    // Example: matches at [0,3,4,7,9] give the sublist [4,7]. Removing 7 first and
                    // then 4 keeps the smaller index pointing at its entry, and 0, 3 and 9 remain.
                    List<Integer> subList = arrayList.subList(2, arrayList.size() - 1);
                    for (int size = subList.size() - 1; size >= 0; size--) {
                        objectsForKey.remove(subList.get(size).intValue());
                    }
                }

                // Index 0 puts the newest entry first, and the lookup methods return entries in
                // this order.
                objectsForKey.add(0, quickDestinationFloorEntity);
                dataHandler.setObjectsForKey(DataHandler.DATA_TYPE_QUICK_DESTINATIONS, objectsForKey, quickDestinationFloorEntity.getSiteId());
            } catch (Exception e) {
            }
        }
    }

    public static QuickDestinationStore getInstance() {
        if (instance == null) {
            new QuickDestinationStore();
        }
        return instance;
    }

    /**
     * Stores the trip both ways, from the ride's position (getState as floor, getUpdatedAt as
     * zone) to the floor item and back, so either end later offers the other.
     */
    public void recordTrip(RideInfo rideInfo, FloorItem floorItem) {
        int siteId = rideInfo.getSiteId();
        saveEntry(new QuickDestinationFloorEntity(siteId, rideInfo.getState(), rideInfo.getUpdatedAt(), floorItem.getFloor(), floorItem.getZone()));
        saveEntry(new QuickDestinationFloorEntity(siteId, floorItem.getFloor(), floorItem.getZone(), rideInfo.getState(), rideInfo.getUpdatedAt()));
    }

    public void recordFloors(FloorEntity floorEntity, FloorEntity floorEntity2) {
        int siteId = floorEntity.getSiteId();
        saveEntry(new QuickDestinationFloorEntity(siteId, floorEntity.getFloor(), floorEntity.getZoneId(), floorEntity2.getFloor(), floorEntity2.getZoneId()));
        saveEntry(new QuickDestinationFloorEntity(siteId, floorEntity2.getFloor(), floorEntity2.getZoneId(), floorEntity.getFloor(), floorEntity.getZoneId()));
    }

    /**
     * Returns this site's entries whose starting floor equals getState and whose starting zone
     * equals getUpdatedAt, in stored order. Any exception yields an empty list.
     */
    public ArrayList<QuickDestinationFloorEntity> getQuickDestinations(RideInfo rideInfo) {
        try {
            ArrayList objectsForKey = DataHandler.getInstance().getObjectsForKey(DataHandler.DATA_TYPE_QUICK_DESTINATIONS, rideInfo.getSiteId());
            int i = 0;
            ArrayList arrayList = new ArrayList();
            while (true) {
                int i2 = i;
                if (i2 >= objectsForKey.size()) {
                    return arrayList;
                }
                QuickDestinationFloorEntity quickDestinationFloorEntity = (QuickDestinationFloorEntity) objectsForKey.get(i2);
                if (quickDestinationFloorEntity.floor() == rideInfo.getState() && quickDestinationFloorEntity.zone() == rideInfo.getUpdatedAt()) {
                    arrayList.add(quickDestinationFloorEntity);
                }
                i = i2 + 1;
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Uses the same filter as getQuickDestinations, keyed by the floor entity's floor and zone id.
     */
    public ArrayList<QuickDestinationFloorEntity> getQuickDestinationsFor(FloorEntity floorEntity) {
        try {
            ArrayList objectsForKey = DataHandler.getInstance().getObjectsForKey(DataHandler.DATA_TYPE_QUICK_DESTINATIONS, floorEntity.getSiteId());
            int i = 0;
            ArrayList arrayList = new ArrayList();
            while (true) {
                int i2 = i;
                if (i2 >= objectsForKey.size()) {
                    return arrayList;
                }
                QuickDestinationFloorEntity quickDestinationFloorEntity = (QuickDestinationFloorEntity) objectsForKey.get(i2);
                if (quickDestinationFloorEntity.floor() == floorEntity.getFloor() && quickDestinationFloorEntity.zone() == floorEntity.getZoneId()) {
                    arrayList.add(quickDestinationFloorEntity);
                }
                i = i2 + 1;
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
