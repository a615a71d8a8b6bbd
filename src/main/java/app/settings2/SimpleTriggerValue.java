/*
 * Turns one of four fixed App.* names into a property whose values reach setValue through forward.
 * register returns false for any other name, before anything is built or reported to the updater.
 */
package app.settings2;

import app.beacon.trigger.BeaconTriggerValue;
import app.beacon2.BeaconConstants;
import expression.Value;

public class SimpleTriggerValue extends BeaconTriggerValue {

    private void forward(Value value) {
        setValue(value);
    }

    public boolean register(String name, BeaconConstants.BeaconCallbacks updater) {
        BeaconConstants.GateStateCallback gateCallback = this::forward;
        AppProperty prop = null;
        if (name.equals("App.disabledMode")) {
            prop = new ModeProperty("disabledMode", gateCallback, updater);
        } else if (name.equals("App.backgroundMode")) {
            prop = new ModeProperty("backgroundMode", gateCallback, updater);
        } else if (name.equals("App.beaconMaster")) {
            prop = new ModeProperty("beaconMaster", gateCallback, updater);
        } else if (name.equals("App.demoStarted")) {
            prop = new DemoModeProperty(gateCallback, updater);
        }
        if (prop == null) {
            return false;
        }
        // The property is not stored here; its constructor has already registered its handlers on
        // updater.
        buildKeyIndependent("ApplicationValueProperty", name);
        updater.onError(1, null);
        return true;
    }
}
