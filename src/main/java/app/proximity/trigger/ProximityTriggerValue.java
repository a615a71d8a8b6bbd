package app.proximity.trigger;

import app.beacon.trigger.BeaconTriggerValue;
import app.beacon2.BeaconConstants;
import beacon.BeaconKey;
import expression.Value;
import tracking.TrackingManager;

/**
 * Where tracking places the user: "floor" is the floor tracked on the beacon's site, "site" whether
 * the tracked current site is the beacon's site.
 */
public class ProximityTriggerValue extends BeaconTriggerValue {

    public boolean handleProximity(String property, BeaconKey pattern, TrackingManager tracking, BeaconConstants.BeaconCallbacks callbacks) {
        this.beaconInfo = pattern;
        if (property.equals("floor")) {
            tracking.addLevelListener(this, (siteId, level) -> {
                if (beaconInfo.matchesSite(siteId)) {
                    setValue(new Value(level));
                }
            });
        } else if (property.equals("site")) {
            tracking.addSiteListener(this, siteId -> setValue(new Value(beaconInfo.matchesSite(siteId))));
        } else {
            return false;
        }
        buildKey("TrackingValueProperty", property);
        // 3: asks for the tracked values
        callbacks.onError(3, beaconInfo);
        return true;
    }
}
