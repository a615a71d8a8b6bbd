package app.general;

import app.beacon.trigger.BeaconTriggerValue;
import app.beacon2.BeaconConstants;
import beacon.BeaconKey;
import expression.Value;

/**
 * A value of the beacon's site, named "Site.<name>" (e.g. "Site.hasFavoriteDoor"), as the app
 * sets it for the site.
 */
public class GeneralTriggerValue extends BeaconTriggerValue {
    private static final String PREFIX = "Site.";

    private String name;

    public boolean handleGeneral(String property, BeaconKey pattern, BeaconConstants.BeaconCallbacks callbacks) {
        if (!property.startsWith(PREFIX) || property.length() == PREFIX.length()) {
            return false;
        }
        this.beaconInfo = pattern;
        this.name = property.substring(PREFIX.length());
        buildKey("SiteValueProperty", property);
        callbacks.onBeaconEvent(this, (id, siteId, target, value) -> {
            if (name.equals(id) && beaconInfo.matchesSite(siteId)) {
                setValue(new Value(value));
            }
        });
        // 4: asks for the site's values
        callbacks.onError(4, beaconInfo);
        return true;
    }
}
