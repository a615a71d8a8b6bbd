/*
 * Wraps a site-scoped JSON record for a beacon. The uuid, major and minor sit at the top level,
 * while floor, zone, hw, tid, version and services live in a nested "definition" object. Every
 * definition getter reads through getDefinition, which falls back to an empty object, so a missing
 * definition yields each getter's default instead of an exception. isValid combines these getters
 * to accept only records with a positive major, a non-negative minor, a floor, a zone and at least
 * one service.
 */
package com.brilanex.mobile.myport.model;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class IBeaconEntity extends DataEntity {

    public IBeaconEntity(int siteId) {
        super(siteId);
    }

    public IBeaconEntity(int siteId, JSONObject data) {
        super(siteId, data);
    }

    /**
     * getJSONObject throws when "definition" is absent or not an object, and the catch turns that
     * into an empty object.
     */
    public JSONObject getDefinition() {
        try {
            JSONObject data = getData().getJSONObject("definition");
            return data != null ? data : new JSONObject();

        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public long getFloor() {
        return getDefinition().optLong("floor", c_entityNoFloor);
    }

    public int getHw() {
        return getDefinition().optInt("hw", 0);
    }

    public int getImmediate() {
        return getDefinition().optInt("immediate", 0);
    }

    public iBeaconKey getKey() {
        return iBeaconKey.create(getUUID(), getMajor(), getMinor());
    }

    public int getMajor() {
        return getData().optInt("major", -1);
    }

    public int getMinor() {
        return getData().optInt("minor", -1);
    }

    @Override
    public String getName() {
        return super.getName(Application.getAppContext().getResources().getString(R.string.no_identifier));
    }

    public JSONArray getServices() {
        try {
            JSONArray data = getDefinition().optJSONArray("services");
            return data != null ? data : new JSONArray();

        } catch (Exception e) {
            return new JSONArray();
        }
    }

    @Override
    public long getTid() {
        return getDefinition().optInt("tid", 0);
    }

    public String getUUID() {
        return getData().optString("uuid", "");
    }

    public int getVersion() {
        return getDefinition().optInt("version", 0);
    }

    public long getZone() {
        return getDefinition().optLong("zone", c_entityNoZone);
    }

    @Override
    public boolean isValid() {
        boolean valid = false;
        try {
            // An exception from any getter leaves valid at false, so a malformed record counts as
            // invalid.
            valid = super.isValid() &&
                    getMajor() > 0 && getMinor() >= 0 &&
                    c_entityNoFloor != getFloor() &&
                    c_entityNoZone != getZone() &&
                    getServices().length() > 0;
        } catch (Exception e) {
        }
        return valid;
    }
}
