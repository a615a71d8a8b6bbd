package app.signal;

import app.beacon.trigger.BeaconTriggerValue;
import app.beacon2.BeaconConstants;
import beacon.BeaconKey;
import expression.Value;

/**
 * A value the app signals for the beacon itself, named "Beacon.<name>" (e.g. "Beacon.isFavorite"):
 * set for the beacon's site and id.
 */
public class SignalTriggerValue extends BeaconTriggerValue {
    private static final String PREFIX = "Beacon.";

    private String name;

    public boolean handleSignal(String property, BeaconKey pattern, BeaconConstants.BeaconCallbacks callbacks) {
        if (!property.startsWith(PREFIX) || property.length() == PREFIX.length()) {
            return false;
        }
        this.beaconInfo = pattern;
        this.name = property.substring(PREFIX.length());
        buildBeaconKey("BeaconValueProperty", property);
        callbacks.onBeaconEvent(this, (id, siteId, target, value) -> {
            if (name.equals(id) && beaconInfo.matchesIds(siteId, target)) {
                setValue(new Value(value));
            }
        });
        // 5: asks for the access values of this beacon
        callbacks.onError(5, beaconInfo);
        return true;
    }
}
