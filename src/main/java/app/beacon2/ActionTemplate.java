/*
 * Holds the JSON body of one template and a list of match conditions, each built from a service
 * type, a numeric beacon id or a key. Both match methods return true as soon as any one condition
 * matches, so conditions combine as a logical OR and a template with no conditions never matches.
 */
package app.beacon2;

import java.util.ArrayList;

import org.json.JSONObject;

import beacon.Beacon;
import beacon.BeaconUtils;

public class ActionTemplate {
    private final JSONObject data;
    private final ArrayList<BeaconCondition> conditions;

    public ActionTemplate() {
        this.data = new JSONObject();
        this.conditions = new ArrayList<>();
    }

    public ActionTemplate(JSONObject data) {
        this.data = data;
        this.conditions = new ArrayList<>();
    }

    /**
     * The three add methods skip their sentinel or empty values, so a caller can pass every parsed
     * field and only the fields that were set become conditions.
     */
    public void addService(int service) {
        if (BeaconUtils.typeNone != service) {
            this.conditions.add(new BeaconCondition(service));
        }
    }

    public void addBeaconId(long bId) {
        if (BeaconUtils.unsetId != bId) {
            this.conditions.add(new BeaconCondition(bId));
        }
    }
    public void addBeaconKey(byte[] beaconKey) {
        if (beaconKey != null && beaconKey.length != 0) {
            this.conditions.add(new BeaconCondition(beaconKey));
        }
    }

    public JSONObject getData() {
        return data;
    }

    public boolean matchesService(int service) {
        for (BeaconCondition condition : conditions) {
            if (condition.matchesSite(service)) {
                return true;
            }
        }
        return false;
    }

    public boolean matchesEvent(Beacon beacon, boolean onlyApply) {
        for (BeaconCondition condition : conditions) {
            if (condition.matches(beacon, onlyApply)) {
                return true;
            }
        }
        return false;
    }
}
