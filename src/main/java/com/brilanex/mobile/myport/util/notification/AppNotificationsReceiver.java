/*
 * Forwards every broadcast it receives to one callback. It passes the action, the full intent and
 * the serializable "data" extra, or null when that extra is absent.
 */
package com.brilanex.mobile.myport.util.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class AppNotificationsReceiver extends BroadcastReceiver implements Serializable {
	private final NotificationCallback listener;

	public AppNotificationsReceiver(NotificationCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("data")) {
			// getExtras is non-null here because hasExtra found the key.
			listener.onNotification(intent.getAction(), intent, intent.getExtras().getSerializable("data"));
		} else {
			listener.onNotification(intent.getAction(), intent, null);
		}
	}

	public interface NotificationCallback {
		void onNotification(String action, Intent intent, Object data);
	}
}
