/*
 * Turns trigger arguments into a proximity strategy and then filters beacon readings through it.
 * handleValue or handleDistance records the beacon key, sets the strategy and builds the trigger
 * key. applyFilter then evaluates readings for a matching beacon and stores valid results, and it
 * dereferences the strategy a handler set.
 */
package app.proximity2;

import app.beacon.trigger.BeaconTriggerUtil;
import app.beacon.trigger.BeaconTriggerValue;
import beacon.Beacon;
import beacon.BeaconKey;
import calls.ResultCodes;
import expression.Value;

import java.util.ArrayList;

public class ProximityFilter extends BeaconTriggerValue {
    private ProximityStrategy strategy;

    // Picks the strategy for the requested proximity level; clears it when no level matches.
    private boolean selectLevel(String str, ArrayList<String> arrayList) {
        // This stays null, so the result tells whether a strategy was set.
        ProximityStrategy proximityStrategy = null;
        // The checks run in order and the first match wins, giving the close, near and far levels.
        if (BeaconTriggerUtil.matchesArgs("close", 0, str, arrayList)) {
            this.strategy = new LevelStrategy(ResultCodes.PROXIMITY_CLOSE);
        }
        else if (BeaconTriggerUtil.matchesArgs("proximity", 0, str, arrayList)) {
            this.strategy = new LevelStrategy(ResultCodes.PROXIMITY_NEAR);
        }
        else if (BeaconTriggerUtil.matchesArgs("far", 0, str, arrayList)) {
            this.strategy = new LevelStrategy(ResultCodes.PROXIMITY_FAR);
        }
        else {
            this.strategy = null;
        }
        ProximityStrategy s = this.strategy;
        return (s != proximityStrategy);
    }

    public boolean handleValue(String str, ArrayList<String> arrayList, BeaconKey beaconKey) {
        // The key is stored even when no level matches and false is returned.
        this.beaconInfo = beaconKey;
        if (!selectLevel(str, arrayList)) {
            return false;
        }
        buildBeaconKeyWithArgs("ProximityValue", str, arrayList);
        return true;
    }

    public boolean handleDistance(String str, BeaconKey beaconKey) {
        this.beaconInfo = beaconKey;
        if (!str.equals("distance")) {
            return false;
        }
        // The distance level makes evaluate return the raw reading instead of a comparison.
        this.strategy = new LevelStrategy(ResultCodes.DISTANCE);
        buildBeaconKey("ProximityValueProperty", str);
        return true;
    }

    public void applyFilter(Beacon beacon, int i, int i2) {
        if (beacon == null) {
            return;
        }
        if (beacon.matchesKey(this.beaconInfo)) {
            Value evaluate = this.strategy.evaluate(i, i2);
            // Invalid results are dropped, so the value stored before stays.
            if (evaluate.isValid()) {
                setValue(evaluate);
            }
        }
    }
}
