/*
 * Registers one receiver for Bluetooth state and location provider changes; each broadcast, and
 * start itself, makes BleStatusChecker refresh its status. The stored context doubles as the
 * started flag, so start and stop pair up on the same instance.
 */
package positioning;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import bluetooth.BleStatusChecker;
import logging.AppLog;

/**
 * Follows whether beacon positioning can work while navigation runs: each change of Bluetooth or
 * of the location providers, and the state at start, goes out as AppNotifications.bleStateEvent.
 */
public class PositionTracker {
    private Context context;

    /**
     * The broadcast's contents are ignored; the whole status is read again.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BleStatusChecker.INSTANCE.updateBluetoothStatus();
        }
    };

    public void start(Context context) {
        // A second start without a stop is ignored, which avoids registering twice.
        if (this.context != null) {
            return;
        }
        this.context = context;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        // Reports the current state at once instead of waiting for the first change.
        BleStatusChecker.INSTANCE.updateBluetoothStatus();
    }

    public void stop() {
        if (context == null) {
            return;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That is logged, and context is cleared either way so start can run again.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            AppLog.w("PositionTracker", "PositionTracker::stop " + e.getMessage());
        }
        context = null;
    }
}
