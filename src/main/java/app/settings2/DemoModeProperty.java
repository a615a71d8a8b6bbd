/*
 * Reports true once, through the gate callback, after the timed value has expired following a
 * truthy backgroundMode event. The constructor registers both an event handler and a run handler
 * on the updater, so creating the object is enough to start it.
 */
package app.settings2;

import app.beacon2.BeaconConstants;
import expression.Value;
import timing.TimedValue;

public class DemoModeProperty extends AppProperty {
    private final TimedValue timer = new TimedValue(2500L);

    public DemoModeProperty(BeaconConstants.GateStateCallback callback, BeaconConstants.BeaconCallbacks updater) {
        super("demoStarted", callback, updater);
        this.updater.onBeaconEvent(this, new BeaconConstants.ExecutionCallback() {
            @Override
            public void onExecuted(String id, int state, long ms, Value v) {
                if (!timer.isSet() && v.asBool() && id.equals("backgroundMode")) {
                    timer.setFlag(false);
                }
            }
        });
        this.updater.onRun(this, new BeaconConstants.ActionRunnable() {
            @Override
            public void run() {
                // Setting the flag and detaching the runnable mean true is sent at most once;
                // inside this anonymous class, this is the runnable and not the property.
                if (timer.isSet() && !timer.getFlag() && timer.isExpired()) {
                    timer.setFlag(true);
                    DemoModeProperty.this.updater.onDetach(this);
                    DemoModeProperty.this.callback.onGateState(new Value(true));
                }
            }
        });
    }
}
