/*
 * Queues beacons for initialization and runs at most two initializations at once. enqueue adds a
 * beacon that is not already pending or active, then tries to start one. startNextBeacon moves the
 * first pending beacon into the active list and calls its initialize method, and each completion
 * callback removes that beacon and starts the next. queueState gates all of this: Busy is entered
 * once two beacons are active, a return to Idle through transitionTo starts the next beacon, and
 * Paused stops both callbacks and enqueue from starting any beacon until resume.
 */
package beacon.cache;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import com.brilanex.mobile.sdk.api.ble.BeaconActionResult;
import com.brilanex.mobile.sdk.api.ble.BeaconInfo;
import com.brilanex.mobile.sdk.api.ble.DeviceState;
import notifications.Logger;

import java.util.ArrayList;
import java.util.List;

public final class BeaconProvisioner {

    private final List<BeaconInfo> activeBeacons = new ArrayList<>();
    private final List<BeaconInfo> pendingBeacons  = new ArrayList<>();
            
    private DeviceState queueState = DeviceState.Idle;

    private void startNextBeacon() {
        
        // Only the Idle state starts work; in Busy or Paused the method returns and the beacon
        // stays pending.
        if (queueState != DeviceState.Idle) return;
        
        final var nextBeacon = CollectionsKt.removeFirstOrNull(pendingBeacons);

        if (nextBeacon != null) {
            activeBeacons.add(nextBeacon);

            // No further beacon is started while two are being initialized.
            if (activeBeacons.size() >= 2) {
                transitionTo(DeviceState.Busy);
            }
            
            nextBeacon.initialize(new Function1() {
                public void handleResult(BeaconActionResult it) {
                    Logger.instance.debug("BeaconProvisioning", "process() - initialize result=[" + it + "], " + nextBeacon.getBluetoothDevice().getAddress());

                    BeaconProvisioner.this.activeBeacons.remove(nextBeacon);
                    
                    // With a slot free, Idle starts the next pending beacon directly, while Busy
                    // goes to Idle and that transition starts it; Paused leaves the queue waiting
                    // for resume.
                    if (activeBeacons.size() < 2 && queueState != DeviceState.Paused) {
                        if (queueState == DeviceState.Idle) {
                            startNextBeacon();
                        } else {
                            transitionTo(DeviceState.Idle);
                        }
                    }
                }

                @Override
                public Object invoke(Object o) {
                    handleResult((BeaconActionResult) o);
                    return Unit.INSTANCE;
                }
            });
        }
    }
    
    public final void enqueue(BeaconInfo beaconInfo) {
        if (pendingBeacons.contains(beaconInfo) || activeBeacons.contains(beaconInfo)) {
            return;
        }
        
        pendingBeacons.add(beaconInfo);
        Logger.instance.debug("BeaconProvisioning", "add() - new pendingBeacon size=[" + pendingBeacons.size() + "], " + beaconInfo.getBluetoothDevice().getName());
        
        startNextBeacon();
    }
    
    private void transitionTo(DeviceState newState) {
        // Skipping a change to the same state stops a repeated Idle from starting an extra beacon.
        if (newState == queueState) return;
        
        queueState = newState;
        switch (queueState) {
            case Idle: startNextBeacon(); break;
            
            default:
        }
    }
    
    public final void pause() { transitionTo(DeviceState.Paused); }
    public final void resume() { if (queueState == DeviceState.Paused) { transitionTo(DeviceState.Idle); } }
}
