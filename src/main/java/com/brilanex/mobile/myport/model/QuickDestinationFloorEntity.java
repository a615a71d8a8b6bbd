/*
 * Records a pair of locations on one site, the current floor and zone plus a destination floor and
 * zone, as a JSON-backed entity. The constructor writes all four values; the getters read them
 * back with DataEntity 'no value' defaults, and isSameLocation and isValid look only at the
 * current site, floor and zone.
 */
package com.brilanex.mobile.myport.model;

import org.json.JSONObject;

public class QuickDestinationFloorEntity extends DataEntity {

    public QuickDestinationFloorEntity(int siteId, long currentFloor, long currentZone, long destinationFloor, long destinationZone) {
        super(siteId, new JSONObject());
        JSONObject obj = getData();
        try {
            obj.put("floor", currentFloor);
            obj.put("zone", currentZone);
            obj.put("destinationFloor", destinationFloor);
            obj.put("destinationZone", destinationZone);
        } catch (Exception ex) {
            // can't happen
        }
        // Rebuilds the stored data string from the filled object so it carries the four values
        // just put.
        super.mDataString = obj.toString();
    }

    public long destinationFloor(){
        try {
            return getData().optLong("destinationFloor", DataEntity.c_entityNoFloor);
        } catch (Exception e) {
            return DataEntity.c_entityNoFloor;
        }
    }

    public long destinationZone(){
        try {
            return getData().optLong("destinationZone", DataEntity.c_entityNoZone);
        } catch (Exception e) {
            return DataEntity.c_entityNoZone;
        }
    }

    public long floor(){
        try {
            return getData().optLong("floor", DataEntity.c_entityNoFloor);
        } catch (Exception e) {
            return DataEntity.c_entityNoFloor;
        }
    }

    /**
     * Destination values are ignored: two entries on the same site, floor and zone match even with
     * different destinations.
     */
    public boolean isSameLocation(QuickDestinationFloorEntity entity) {
        if (null == entity) {
            return false;
        }

        boolean sameSite = (getSiteId() == entity.getSiteId());
        boolean sameFloor = (floor() == entity.floor());
        boolean sameZone = (zone() == entity.zone());

        return (sameSite && sameFloor && sameZone);
    }

    @Override
    public boolean isValid() {
        boolean result = super.isValid();
        if (!result) {
            return false;
        }
        try {
            // Valid only if the base check passes and a current floor is present; the zone is not
            // checked.
            result = (DataEntity.c_entityNoFloor != getData().optLong("floor", DataEntity.c_entityNoFloor));
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public long zone(){
        try {
            return getData().optLong("zone", DataEntity.c_entityNoZone);
        } catch (Exception e) {
            return DataEntity.c_entityNoZone;
        }
    }
}
