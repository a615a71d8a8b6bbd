/*
 * Holds one ride read from a navigation JSON object. It keeps the site id, a beacon-derived
 * timestamp, state and updatedAt read from the floor and zone entries, a display label and tags.
 * It also holds mode, stops and signal readings that are updated later. Mode starts at
 * ResultCodes.INITIAL and drives isActive and isFinished. Two rides are the same trip when site id
 * and timestamp match and neither is the unset value.
 */
package app.journey;

import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.navigation.NavigationManager;

import beacon.BeaconUtils;

import calls.ResultCodes;

public class RideInfo {
    private String label;
    private final JSONObject json;
    private int mode;
    private final String siteName;
    private int state;
    private final long timestamp;
    private final ArrayList<String> tags;
    private final int siteId;
    private final long updatedAt;
    private final ArrayList<Integer> stops;
    // Latest readings from the navigation events: rssi and the floor and zone distance levels
    // (the near distance level is the mode).
    private int rssi;
    private int floorDistance;
    private int zoneDistance;

    /**
     * The JSON must contain the services array, because optJSONArray returns null when it is
     * absent and the loop then throws. Missing numbers read as 0 and a missing name reads as an
     * empty string.
     */
    public RideInfo(JSONObject jsonObject) {
        json = jsonObject;
        stops = new ArrayList<Integer>();
        tags = new ArrayList<String>();
        final JSONArray optJSONArray = jsonObject.optJSONArray(NavigationManager.servicesKey);
        for (int i = 0; i < optJSONArray.length(); i++) {
            tags.add(optJSONArray.optString(i));
        }
        siteId = jsonObject.optInt(NavigationManager.SITE_ID_KEY);
        timestamp = jsonObject.optLong(NavigationManager.beaconIdKey);
        state = jsonObject.optInt(NavigationManager.floorKey);
        updatedAt = jsonObject.optLong(NavigationManager.zoneKey);
        siteName = describeSite(siteId);
        // The label is the timestamp rendered by BeaconUtils.longToMac, a space, then the name.
        label = BeaconUtils.longToMac(timestamp) + " " + jsonObject.optString(NavigationManager.nameKey);
        mode = ResultCodes.INITIAL;
        tags.contains("slave");
    }

    /**
     * Example: site 12 with no SiteEntity gives "12", and a site named Terminal gives "Terminal
     * 12".
     */
    static public String describeSite(final int n) {
        final SiteEntity withId = DataHandler.getInstance().findSiteWithId(n);
        if (withId == null) {
            return "" + n;
        }
        return withId.getName() + " " + n;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(final int mode) {
        this.mode = mode;
    }

    public int getState() {
        return state;
    }

    public void setState(final int state) {
    }

    public int getSiteId() {
        return siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getLabel() {
        return label;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(final int rssi) {
        this.rssi = rssi;
    }

    public int getFloorDistance() {
        return floorDistance;
    }

    public void setFloorDistance(final int floorDistance) {
        this.floorDistance = floorDistance;
    }

    public int getZoneDistance() {
        return zoneDistance;
    }

    public void setZoneDistance(final int zoneDistance) {
        this.zoneDistance = zoneDistance;
    }

    public void addStop(final Integer n) {
        stops.add(n);
    }

    /**
     * Example: stops 1 and 2 give the rssiDistanceName of each joined by ", ". No stops give "".
     */
    public String getStopsText() {
        final StringBuilder sb = new StringBuilder();
        for (final Integer n : stops) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(NavigationManager.rssiDistanceName(n));
        }
        return sb.toString();
    }

    public String getModeText() {
        return NavigationManager.rssiDistanceName(this.getMode());
    }

    /**
     * Returns true at the first tag found; an empty argument list gives false.
     */
    public boolean hasAnyTag(final String... array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            if (tags.contains(array[i])) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTag(final String s) {
        return tags.contains(s);
    }

    public boolean isActive() {
        return mode == ResultCodes.RUNNING || mode == ResultCodes.STARTED;
    }

    /**
     * The site id and timestamp must both equal this ride's, and neither may be the unset value,
     * so rides with unset ids never match.
     */
    public boolean matchesTrip(final int siteId, final long timestamp) {
        return BeaconUtils.unsetSiteId != siteId && siteId == this.siteId && BeaconUtils.unsetId != timestamp && timestamp == this.timestamp;
    }

    public boolean isSameTripAs(final RideInfo rideInfo) {
        return BeaconUtils.unsetSiteId != rideInfo.siteId && rideInfo.siteId == siteId && BeaconUtils.unsetId != rideInfo.timestamp && rideInfo.timestamp == timestamp;
    }

    public boolean isFinished() {
        return mode == ResultCodes.FINISHED;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * The Integer parameter selects List.remove(Object), so this removes the first equal stop
     * value, not the stop at that index.
     */
    public void removeStop(final Integer n) {
        stops.remove(n);
    }

    public String getTagsText() {
        final StringBuilder sb = new StringBuilder();
        for (final String s : tags) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
