/*
 * Holds one trigger value and notifies registered callbacks when it changes, identified by a
 * '#'-separated key built from name, type, site and beacon ids and arguments. Values set before
 * start() are stored silently; start() marks the object live and fires the callbacks once, after
 * which each setValue with a new instance fires them again. Callbacks fire only while the value
 * reports isValid(). freeze() blocks further callback registration, and beaconInfo must be
 * assigned before any key builder that reads it.
 */
package app.beacon.trigger;

import beacon.BeaconKey;
import expression.Value;
import logging.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconTriggerValue {

    // region -- inner classes --

    public interface ValueCallback {
        void onValueChanged(BeaconTriggerValue sender, Value value);
    }
    // endregion inner classes

    // region -- member variables --

    public BeaconKey beaconInfo;

    /**
     * Identity used for deduplication; null until one of the build methods runs.
     */
    private String key;
    private boolean started = false;
    private boolean frozen = false;
    private Value value = new Value();
    /**
     * Keyed by initiator, so one initiator holds at most one callback and a second addCallback
     * with the same initiator replaces the first.
     */
    private final Map<Object,ValueCallback> callbacks = new HashMap<>();

    // endregion member variables

    // region -- private methods --

    private void fireCallbacks() {
        if (!started) {
            return;
        }
        if (value.isValid()) {
            // An exception from any callback is caught and logged, and the callbacks not yet reached
            // still run.
            try {
                // clone callbacks to prevent concurrent modification
                Map<Object, ValueCallback> tempMap = new HashMap<>(callbacks);
                List<Object> keys = new ArrayList<>(tempMap.keySet());
                // Walks the copied key list from the end, the reverse of the copy's HashMap
                // iteration order, which is not registration order.
                for (int i = keys.size()-1; i >= 0; --i) {
                    ValueCallback caller = tempMap.get(keys.get(i));
                    try {
                        caller.onValueChanged(this, value);
                    }
                    catch (Exception e) {
                        AppLog.log("BeaconTriggerValue", "BeaconTriggerValue::FireCallbacks [" + key + "] callback failed: " + e);
                    }
                }
            }
            catch (Exception e) {
                AppLog.log("BeaconTriggerValue", "BeaconTriggerValue::FireCallbacks [" + key + "] failed: " + e);
            }
        }
    }
    // endregion private methods

    // region -- public methods --

    public void addCallback(Object initiator, ValueCallback callback) {
        // Frozen values ignore new callbacks entirely, so no immediate call happens either.
        if (frozen) {
            return;
        }
        callbacks.put(initiator, callback);
        // A late subscriber on a started, valid value gets the current value at once instead of
        // waiting for the next change.
        if (started) {
            if (value.isValid()) {
                callback.onValueChanged(this, value);
            }
        }
    }

    public void setValue(Value v) {
        // Before start() only the stored value changes; start() delivers it later.
        if (!started) {
            AppLog.log("BeaconTriggerValue", "BeaconTriggerValue::FireCallbacks initial value=" + key + " [" + value.asString() + "]");
            value = v;
            return;
        }
        // Reference comparison: passing the same Value instance does nothing, while an equal but
        // distinct instance still fires callbacks.
        if (value == v) {
            return;
        }
        value = v;
        AppLog.log("BeaconTriggerValue", "BeaconTriggerValue::FireCallbacks [" + key + "] value=" + value.asString());

        fireCallbacks();
    }

    public Value getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void buildKey(String name, String type) {
        // Example: name "dist", type "gt", site 5 gives "dist#gt#5#".
        key = name + "#" + type + "#" + beaconInfo.getSiteId() + "#";
    }

    public void buildKeyWithArgs(String name, String type, ArrayList<String>arguments) {
        key = name + "#" + type + "#" + beaconInfo.getSiteId() + "#";
        // Each argument is appended with a trailing '#', so arguments 3 and x turn "dist#gt#5#"
        // into "dist#gt#5#3#x#"; the same inputs always give the same key.
        for (String arg : arguments) {
            key = key + arg + "#";
        }
    }

    public void buildKeyIndependent(String name, String type) {
        // Uses the literal beaconIndependent in place of a site id, so beaconInfo is not read
        // here.
        key = name + "#" + type + "#beaconIndependent#";
    }

    public void freeze() {
        frozen = true;
    }

    public void buildBeaconKey(String name, String type) {
        key = name + "#" + type + "#" + beaconInfo.getSiteId() + "#" + beaconInfo.getBeaconId() + "#";
    }

    public void buildBeaconKeyWithArgs(String name, String type, ArrayList<String>arguments) {
        key = name + "#" + type + "#" + beaconInfo.getSiteId() + "#" + beaconInfo.getBeaconId() + "#";
        for (String arg : arguments) {
            key = key + arg + "#";
        }
    }

    public void start() {
        // Repeat calls do nothing, so start() fires the callbacks at most once.
        if (started) {
            return;
        }
        AppLog.log("BeaconTriggerValue", "BeaconTriggerValue::Start [" + key + "]");
        started = true;
        fireCallbacks();
    }

    public boolean matchesBeacon(int id) {
        // Values with no beaconInfo never match any site id.
        if (beaconInfo == null) {
            return false;
        }
        return beaconInfo.matchesSite(id);
    }
    // endregion public methods
}
