package com.brilanex.mobile.myport.model;

import android.content.res.Resources;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Elevator Terminal Entity class
 */

public class ElevatorTerminalEntity extends DataEntity {

    /**
     * Builds "<from> <floor>", e.g. floor 3 gives the localized "from" word, a space and 3. It
     * needs the application context to be available.
     */
    public static String getDefaultTitle(long floor) {
        Resources resource = Application.getAppContext().getResources();
        String msg = resource.getString(R.string.from) + " " + floor;
        return msg;
    }

    /**
     * constructor
     * @param siteId id of the site
     * @param data object
     */
    public ElevatorTerminalEntity(int siteId, JSONObject data) {
        super(siteId, data);
    }

    /**
     * getter for floor number of terminal
     * @return floor number
     */
    public long getFloor() {
        try {
            JSONObject data = getData();
            // An absent floor yields c_entityNoFloor.
            long floor = data.optLong("floor", c_entityNoFloor);
            return floor;
        } catch (Exception e) {
        }
        return c_entityNoFloor;
    }

    /**
     * getter for name
     * @return name, or a placeholder if none is set
     */
    @Override
    public String getName() {
        // Uses the localized placeholder when no "name" is stored.
        return super.getName(Application.getAppContext().getResources().getString(R.string.no_identifier));
    }

    /**
     * Getter for title. Combines the floor with the name of the terminal's zone
     * @return The title.
     */
    public String getTitle() {
        DataHandler dh = DataHandler.getInstance();

        try {
            // The zone is matched by its tid against this terminal's "zone" value. When no zone
            // matches or the lookup throws, the default title is used.
            ArrayList<ZoneEntity> zones = dh.getObjectsForKey(DataHandler.DATA_TYPE_LOCATIONS, getSiteId());
            ZoneEntity zone = null;
            for (ZoneEntity z : zones) {
                // getZoneId() gives -1 when "zone" is missing, and getTid() gives -1 when "tid" is
                // missing, so such a terminal matches the first zone without a tid.
                if (z.getTid() == getZoneId()) {
                    zone = z;
                    break;
                }
            }
            if (null != zone) {
                return "" + getFloor() + " - " + zone.getName();
            }
        } catch (Exception e) { }
        return getDefaultTitle(getFloor());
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
     * getter for carNumbers
     * @return The car Numbers for entity
     */
    public ArrayList<Integer> getCarNumbers() {
        // Returns null rather than an empty list when "carNumber" is missing or holds a
        // non-integer. An empty list only comes from an empty array.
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

    @Override
    public boolean isValid() {
        boolean valid = false;
        try {
            JSONObject data = getData();
            // Beyond the base checks, the terminal needs a "tid" of zero or more.
            valid = super.isValid() && data.optLong("tid", -1) >= 0;
        } catch (Exception e) { }
        return valid;
    }

}
