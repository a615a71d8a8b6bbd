package app.beacon;

import beacon.BeaconDbManager;

/**
 * Load flags of a beacon database load made for a BeaconManager.
 */
public class ActionCallbackHolder implements BeaconDbManager.LoadFlags {
    private final BeaconManager manager;

    public ActionCallbackHolder(BeaconManager manager) {
        this.manager = manager;
    }
}
