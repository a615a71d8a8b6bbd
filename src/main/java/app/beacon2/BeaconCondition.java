/*
 * Matches beacons by a site service type, an exact beacon id or a MAC payload; each constructor
 * fills one criterion and leaves the others unset.
 */
package app.beacon2;

import beacon.Beacon;
import beacon.BeaconUtils;

public class BeaconCondition {
    private final long target;
    private final int siteId;
    private byte[] payload;

    public BeaconCondition(int siteId) {
        this.target = BeaconUtils.unsetId;
        this.siteId = siteId;
    }

    public BeaconCondition(long target) {
        this.target = target;
        this.siteId = BeaconUtils.typeNone;
    }

    public BeaconCondition(byte[] payload) {
        this.target = BeaconUtils.unsetId;
        this.siteId = BeaconUtils.typeNone;
        this.payload = payload;
    }

    boolean matchesSite(int siteId) {
        return BeaconUtils.typeNone != this.siteId && siteId == this.siteId;
    }

    /**
     * An exact id match returns true at once. Otherwise, outside eligibility checks, a site
     * condition accepts beacons with that service type, and the rest falls to matchesMac on the
     * payload.
     */
    boolean matches(Beacon beacon, boolean eligibilityCheck) {
        if (BeaconUtils.unsetId == target || target != beacon.getBeaconId()) {
            if (!eligibilityCheck && BeaconUtils.typeNone != siteId && beacon.hasServiceType(siteId)) return true;
            if (!BeaconUtils.matchesMac(payload, beacon.getBeaconId())) return false;
        }
        return true;
    }
}
