/*
 * Forwards each beacon event whose id equals this property's name straight to the gate callback,
 * and ignores events for other ids. Registration happens in the constructor, so creating the
 * object is enough.
 */
package app.settings2;

import app.beacon2.BeaconConstants;
import expression.Value;

public class ModeProperty extends AppProperty {
    public ModeProperty(String name, BeaconConstants.GateStateCallback callback, BeaconConstants.BeaconCallbacks updater) {
        super(name, callback, updater);
        this.updater.onBeaconEvent(this, new BeaconConstants.ExecutionCallback() {
            @Override
            public void onExecuted(String id, int state, long ms, Value value) {
                if (id.equals(ModeProperty.this.name)) {
                    ModeProperty.this.callback.onGateState(value);
                }
            }
        });
    }
}
