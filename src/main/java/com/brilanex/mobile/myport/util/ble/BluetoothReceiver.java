/*
 * Turns Bluetooth adapter state broadcasts into app events. When the adapter is on, it sends an
 * Enabled state and a true flag to refresh BLE navigation. When it is off, it stops navigation
 * first and then sends Disabled.
 */
package com.brilanex.mobile.myport.util.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilanex.mobile.myport.Application;

import kotlin.jvm.internal.Intrinsics;

import app.notification.AppNotifications;

/**
 * Bluetooth receiver.
 */
public final class BluetoothReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		Intrinsics.checkNotNullParameter(intent, "intent");
		if (Intrinsics.areEqual(intent.getAction(), BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// A missing extra yields Integer.MIN_VALUE, which matches no case, so it is ignored
			// along with the transitional turning-on and turning-off states.
			final int ble = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
			switch (ble) {
			case (BluetoothAdapter.STATE_ON):
				AppNotifications.sendEvent(AppNotifications.bleStateEvent, BluetoothState.Enabled);
				AppNotifications.sendEvent(AppNotifications.updateBleNavigationEvent, true);
				break;
			case (BluetoothAdapter.STATE_OFF):
				Application.getInstance().stopNavigation();
				AppNotifications.sendEvent(AppNotifications.bleStateEvent, BluetoothState.Disabled);
				break;
			default:
				break;
			}
		}
	}
}
