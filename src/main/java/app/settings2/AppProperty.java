/*
 * A plain holder that pairs a property name with the callback that receives its value and the
 * beacon callbacks object that subclasses register handlers on.
 */
package app.settings2;

import app.beacon2.BeaconConstants;

public class AppProperty {
    public String name;
    public BeaconConstants.GateStateCallback callback;
    public BeaconConstants.BeaconCallbacks updater;

    public AppProperty(String name, BeaconConstants.GateStateCallback callback, BeaconConstants.BeaconCallbacks updater) {
        this.name = name;
        this.callback = callback;
        this.updater = updater;
    }
}
