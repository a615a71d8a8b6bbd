/*
 * Represents one slot of the session ring: the beacon, the values passed to set, the time it was
 * set, and a pending flag that set raises and consumePending lowers. set stores its second
 * argument as level and its third as site. SessionTracker passes the event code and the reading in
 * those places.
 */
package tracking;

import beacon.Beacon;
import beacon.BeaconKey;
import calls.ResultCodes;

import java.util.Calendar;
import java.util.Date;

public class TrackingRequest
{

    private BeaconKey key;
    private boolean pending;
    private int level;
    private int site;
    private long timestamp;

    public TrackingRequest()
    {
        // A fresh slot reads level 4, which never equals the event codes 1 and 2 that
        // SessionTracker matches on.
        this.level = 4;
        this.site = ResultCodes.UNSET;
        this.timestamp = 0L;
        this.pending = false;
    }

    // True while fewer than a whole second has passed since the request was set.
    public boolean isRecent()
    {
        return ((new Date()).getTime() - this.timestamp) / 1000L < TrackingConfig.smoothingRatio;
    }

    public boolean consumePending(String marker) {
        if (!this.pending) {
            return false;
        } else {
            this.pending = false;
            return true;
        }
    }

    public int getSite() {
        return this.site;
    }

    public boolean matchesKey(BeaconKey beacon1) {
        return this.key.matchesKey(beacon1);
    }

    public void set(Beacon beacon, int level, int site) {
        this.key = beacon;
        this.level = level;
        this.site = site;
        this.pending = true;
        beacon.getFloor();
        this.timestamp = Calendar.getInstance().getTimeInMillis();
    }

    public int getLevel() {
        return this.level;
    }

}
