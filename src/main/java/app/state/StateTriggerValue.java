/*
 * Turns action events into a boolean value. Each handler first checks its own name, then builds a
 * key, then attaches. Attaching sets the value to false and registers two callbacks. The action
 * callback sets it to true and sets the timed flag. The run callback sets it back to false once
 * that flag has expired. So the value goes true on a matching action and stays true until the
 * first run after the window has passed.
 */
package app.state;

import app.beacon.trigger.BeaconTriggerUtil;
import app.beacon.trigger.BeaconTriggerValue;
import app.beacon2.BeaconAction;
import app.beacon2.BeaconConstants;
import beacon.BeaconKey;
import expression.Value;
import timing.TimedValue;

import java.util.ArrayList;

/**
 * Whether an action was executed within the last lastExecutedSeconds: the function
 * executed(name) for actions of that name anywhere, the property "executed" for the actions of the
 * beacon.
 */
public class StateTriggerValue extends BeaconTriggerValue {
    /**
     * The window is in milliseconds. The cast to long comes before the multiply, so a large
     * seconds value can't overflow int; for example, 30 seconds gives 30000.
     */
    private final TimedValue executed = new TimedValue((long) BeaconConstants.lastExecutedSeconds * 1000L);

    public boolean handleState(String predicate, ArrayList<String> arguments, BeaconConstants.BeaconCallbacks callbacks) {
        if (!BeaconTriggerUtil.matchesArgs("executed", 1, predicate, arguments)) {
            return false;
        }
        String actionName = arguments.get(0);
        // The key doesn't depend on the beacon, and the action name follows the "#", so
        // executed(open) and executed(close) get different keys. beaconInfo is not set on this
        // path.
        buildKeyIndependent("ExecutedValue", predicate + "#" + actionName);
        attach(callbacks, action -> actionName.equals(action.getName()));
        return true;
    }

    public boolean handleStateProperty(String property, BeaconKey pattern, BeaconConstants.BeaconCallbacks callbacks) {
        if (!property.equals("executed")) {
            return false;
        }
        this.beaconInfo = pattern;
        buildBeaconKey("ExecutedValueProperty", property);
        // Matches the actions of this one beacon, by the pattern's site and beacon ids.
        attach(callbacks, action -> action.matchesKey(pattern.getSiteId(), pattern.getBeaconId()));
        return true;
    }

    private interface ActionFilter {
        boolean accepts(BeaconAction action);
    }

    private void attach(BeaconConstants.BeaconCallbacks callbacks, ActionFilter filter) {
        // The value starts at false, so it is defined before any action arrives.
        setValue(new Value(false));
        callbacks.onAttach(this, action -> {
            if (filter.accepts(action)) {
                executed.setFlag(true);
                setValue(new Value(true));
            }
        });
        callbacks.onRun(this, () -> {
            // The flag check keeps a value that is already false from being reset on every run.
            if (executed.getFlag() && executed.isExpired()) {
                executed.setFlag(false);
                setValue(new Value(false));
            }
        });
    }
}
