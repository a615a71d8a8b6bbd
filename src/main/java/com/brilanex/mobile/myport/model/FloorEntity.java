package com.brilanex.mobile.myport.model;

import android.content.Context;

import androidx.recyclerview.widget.DiffUtil;

import app.prefs.AppPreferences;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import logging.AppLog;

import favorite.FavoriteFloorKt;

import app.journey.RideInfo;

/**
 * Entity class
 */

public class FloorEntity extends DataEntity {
    private static final String TAG = FloorEntity.class.getSimpleName();

    /**
     * Items count as the same only when they are the same instance, so a re-created entity with
     * identical data is treated as a new item. Contents are compared through the favourite-floor
     * form.
     */
    public static DiffUtil.ItemCallback<FloorEntity> DIFF_UTILS = new DiffUtil.ItemCallback<FloorEntity>() {
        @Override
        public boolean areContentsTheSame(FloorEntity oldItem, FloorEntity newItem) {
            return FavoriteFloorKt.toFavoriteFloor(oldItem).sameAs(FavoriteFloorKt.toFavoriteFloor(newItem));
        }

        @Override
        public boolean areItemsTheSame(FloorEntity oldItem, FloorEntity newItem) {
            return  oldItem == newItem;
        }
    };

    // constructor
    public FloorEntity(int siteId, JSONObject data) {
        super(siteId, data);
    }

    /**
     * Getter for floor number
     * @return floor number
     */
    public long getFloor() {
        try {
            JSONObject data = getData();
            // An absent floor yields c_entityNoFloor, which isValid() rejects.
            long floor = data.optLong("floor", c_entityNoFloor);
            return floor;
        } catch (Exception e) {
        }
        return c_entityNoFloor;
    }

    @Override
    public String getName() {
        return super.getName(Application.getAppContext().getResources().getString(R.string.no_identifier));
    }

    /**  Gets the name of the floor and zone */
    public String getNameWithZone() {
        try {
            DataHandler dh = DataHandler.getInstance();
            // Zones are matched by entity id ("id"), not by tid. The loop does not stop, so the
            // last matching zone wins.
            ArrayList<ZoneEntity> zones = dh.getObjectsForKey("zones", getSiteId());
            ZoneEntity zone = null;
            for (int i = 0; i < zones.size(); i++) {
                ZoneEntity zoneEntity = zones.get(i);
                if (zoneEntity.getEntityId() == getZoneId()) {
                    zone = zoneEntity;
                }
            }
            if (null == zone) {
                return getName();
            } else {
                return getName() + " - " + zone.getName();
            }
        } catch (Exception e) {
        }
        return getName();
    }

    /**
     * Mutates and returns the same list. Removal runs backwards so indices stay valid. A saved
     * value of c_entityNoId means no building is selected. Floors without "buildingId" (-1) are
     * dropped when a building is selected.
     */
    public static ArrayList<FloorEntity> filterSelectedBuilding(ArrayList<FloorEntity> floors, Context applicationContext) {
            long savedBuilding = AppPreferences.getInstance(applicationContext).getSelectedBuilding();
            if (savedBuilding != FloorEntity.c_entityNoId) {
                for (int i = floors.size() - 1; i >= 0; i--) {
                    if (floors.get(i).getBuildingId() != savedBuilding) {
                        floors.remove(i);
                    }
                }
            }
        return floors;
    }

    public static boolean hasDupFloors(FloorEntity floor, ArrayList<FloorEntity> floors) {
        if (floor == null || floors == null) {
            return false;
        }
        // The floor itself is counted when it is in the list, so more than one match means another
        // floor shares both number and name.
        int dupCount = 0;
        for(FloorEntity f : floors) {
            if ((floor.getFloor() == f.getFloor()) && floor.getName().equals(f.getName())) {
                dupCount++;
            }
        }
        return 1 < dupCount;
    }

    /** Get the unique name */
    public String buildUniqueName(ArrayList<FloorEntity> floors) {
        // The zone is added to the name only when a duplicate exists.
        if (!hasDupFloors(this, floors)) {
            return getName();
        } else {
            return getNameWithZone();
        }
    }

    /**
     * getter for carNumbers
     * @return The car Numbers for entity
     */
    public ArrayList<Integer> getCarNumbers() {
        // Returns null when "carNumber" is missing or holds a non-integer; an empty array gives an
        // empty list.
        ArrayList<Integer> ret = new ArrayList<Integer>();
        try {
            JSONObject data = getData();
            JSONArray cars = data.getJSONArray("carNumber");
            for (int i = 0; i < cars.length(); i++) {
                ret.add(cars.getInt(i));
            }
            return ret;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * getter for cars as string
     * @return The car id_s for entity
     */
    public ArrayList<String> getCars() {
        ArrayList<String> ret = new ArrayList<String>();
        try {
            JSONObject data = getData();
            JSONArray cars = data.getJSONArray("car");
            for (int i = 0; i < cars.length(); i++) {
                ret.add(cars.getString(i));
            }
            return ret;
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * getter for zoneId
     * @return The zoneId.
     */
    public int getZoneId() {
        int ret = -1;
        try {
            JSONObject data = getData();
            ret = data.optInt("zone", -1);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * getter for buildingId
     * @return The buildingId.
     */
    public int getBuildingId() {
        try {
            JSONObject data = getData();
            int buildingId = data.optInt("buildingId", c_entityNoId);
            return buildingId;
        } catch (Exception e) {
        }
        return c_entityNoId;
    }

    /**
     * Tells if the floor entity is valid
     * @return true if it is valid, false otherwise
     */
    @Override
    public boolean isValid() {
        boolean valid = false;
        try {
            JSONObject data = getData();
            // Requires a "floor" value other than c_entityNoFloor.
            valid = super.isValid() && data.optLong("floor", c_entityNoFloor) != c_entityNoFloor;
        } catch (Exception e) { }
        return valid;


    }

    /// Gets the short name of the floor, or an empty name if none is set
    public String getShortName() {
        String shortName;
        try {
            JSONObject data = getData();
            // getString throws for a missing key, giving c_entityNoShortName.
            shortName = data.getString("shortName");
        } catch (Exception e) {
            shortName = c_entityNoShortName;
        }
        return shortName;
    }

    public String getShortNameOrFloor() {
        try {
            // An empty short name falls back to the floor number, e.g. floor 3 gives "3".
            return getShortName().isEmpty() ? String.valueOf(getFloor()) : getShortName();
        } catch (Exception e) {
            return c_entityNoShortName;
        }
    }

    /** Checks if the selected cars can be used to travel from this
     * or to this floor entity. It compares the given list of carNumbers or Carids with the carnumbers
     * or carids of the floor entity. If they overlap, the elevator is supported
     * @param elevatorIds The selected car numbers. If it is null the car is treated as supported
     * @param carIds The selected car ids
     * @return @b True if it is supported and @b false if not supported
     */
    public boolean isSupportedCar(ArrayList<Integer> elevatorIds, ArrayList<String> carIds) {
        // Check Car Ids
        if (null != carIds && !carIds.isEmpty()) {
            // When carIds is non-empty and this floor has a "car" list, that overlap alone decides
            // the result and elevatorIds is not consulted.
            ArrayList<String> carIdsIntersection = getCars();
            if (null != carIdsIntersection) {
                // supported if they share at least one element
                return !Collections.disjoint(carIdsIntersection, carIds);
            }
        }

        if (null == elevatorIds) {
            AppLog.warn(TAG, "::isSupportedCar carNumbers == null");
            return true;
        }
        // A floor without "carNumber" supports any car. An empty array overlaps nothing, so it
        // supports none.
        ArrayList<Integer> carNumberintersection = getCarNumbers();
        if (null == carNumberintersection) {
            return true;
        }

        // supported if they share at least one element
        return !Collections.disjoint(carNumberintersection, elevatorIds);
    }

    /**
     * Tells the floor name, and builds a default name based on the pattern "Floor [number]"
     * @param context
     * @return the floor name, or default
     */
    public String getFloorName(Context context) {
        String name = getName();
        String defaultFloorName = String.valueOf(getFloor());
        // Only a name equal to the floor number is replaced, e.g. name "3" on floor 3 becomes the
        // R.string.floor_number text with "3". A missing name already gives the placeholder and
        // stays unchanged.
        if (name.equals(defaultFloorName)) {
            name = context.getString(R.string.floor_number, defaultFloorName);
        }
        return name;
    }

    /**
     * getFloorEntity gets FloorEntity based on zone, building and the selected site
     * @param floor floor of the floor entity
     * @param zoneId zone id for the floor entity
     * @param buildingId building id for the floor entity
     * @param context application context
     * @return Floor entity for the record
     */
    public static FloorEntity getFloorEntity(long floor, int zoneId, int buildingId, Context context) {
        DataHandler dh = DataHandler.getInstance();
        try {
            // Uses the site selected in preferences, not a given site. Returns the first floor
            // matching all three values, or null.
            int siteId = AppPreferences.getInstance(context).getSelectedSite();
            ArrayList<FloorEntity> locations = dh.getObjectsForKey("floors", siteId);
            for (FloorEntity fe : locations) {
                if (fe.getZoneId() == zoneId && fe.getFloor() == floor && fe.getBuildingId() == buildingId) {
                    return fe;
                }
            }

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * getFloorEntity gets FloorEntity based on the rideInfo properties
     * @param rideInfo rideInfo to check stored floors against
     * @return Floor entity for the record
     */
    public static FloorEntity getFloorEntity(RideInfo rideInfo) {
        DataHandler dh = DataHandler.getInstance();
        try {
            int siteId = rideInfo.getSiteId();
            ArrayList<FloorEntity> locations = dh.getObjectsForKey("floors", siteId);
            for (FloorEntity fe : locations) {
                // The zone id is compared with rideInfo.getUpdatedAt() and the floor with
                // rideInfo.getState(). The first match wins.
                if (fe.getZoneId() == rideInfo.getUpdatedAt() && fe.getFloor() == rideInfo.getState()) {
                    return fe;
                }
            }

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Collects buildings whose tid equals some floor's buildingId, in order of first use and
     * without repeats. An empty result logs a warning.
     */
    public static ArrayList<BuildingEntity> getBuildings(ArrayList<FloorEntity> floors, int siteId) {
        ArrayList<BuildingEntity> ret = new ArrayList<BuildingEntity>();
        try {
            ArrayList<BuildingEntity> buildings = (ArrayList<BuildingEntity>) DataHandler.getInstance().getObjectsForKey("buildings", siteId);
            if (buildings.size() > 0) {
                for (FloorEntity floor : floors) {
                    int buildingId = floor.getBuildingId();
                    for (BuildingEntity b : buildings) {
                        if (b.getTid() == buildingId && !ret.contains(b)) {
                            ret.add(b);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        if (ret.size() == 0) {
            AppLog.warn("FloorEntity", "FloorEntity::building was not found siteid=" + siteId);
        }
        return ret;
    }
}
