package formatter;

import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import app.journey.RideInfo;
import app.model.TransferEntity;
import app.navigation.NavigationManager;

import beacon.BeaconUtils;

/**
 * Display name of a beacon: the name of its lock when the site has one for it (matched on tid or
 * doorbell tid), otherwise the beacon's own name, or its address.
 */
public final class BeaconNameFormatter {

    public String invoke(RideInfo beacon) {
        String name = beacon.getJson().optString(NavigationManager.nameKey);
        return format(beacon.getSiteId(), beacon.getTimestamp(), name.isEmpty() ? BeaconUtils.longToMac(beacon.getTimestamp()) : name);
    }

    public String formatName(TransferEntity action) {
        return format(action.getSiteId(), action.getBeaconId(), BeaconUtils.longToMac(action.getBeaconId()));
    }

    private String format(int siteId, long beaconId, String fallback) {
        LockEntity lock = DataHandler.getInstance().findLock(beaconId, beaconId, siteId);
        return lock != null ? lock.getName() : fallback;
    }
}
