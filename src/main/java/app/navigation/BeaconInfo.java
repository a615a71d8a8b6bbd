/*
 * Read-only record of one beacon: its id, time, type, key, expiry, RSSI distance band, zone and
 * floor. The fields are protected, so only subclasses and classes in this package set them, and
 * other code reads them through the getters.
 */
package app.navigation;

import com.brilanex.mobile.myport.model.iBeaconKey;

public class BeaconInfo {
    protected long beaconId;
    protected long timestamp;
    protected int type;
    protected iBeaconKey key;
    protected long expiredMinutes;
    protected int rssiDistance;
    protected int zone;
    protected int floor;
    protected int rssi;

    public long getBeaconId() {
        return beaconId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public iBeaconKey getKey() {
        return key;
    }

    public long getExpiredMinutes() {
        return expiredMinutes;
    }

    public int getRssiDistance() {
        return rssiDistance;
    }

    public int getZone() {
        return zone;
    }

    public int getFloor() {
        return floor;
    }
}
