package com.brilanex.mobile.myport.util.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brilanex.mobile.myport.Application;
import app.cloud.CloudApi;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import logging.AppLog;

/**
 * FCM push processing class
 */
public class FCMMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage m) {
		// Messages arriving before DataHandler exists or before a cloud token is stored are logged
		// and dropped, not queued for later.
		if (DataHandler.getInstance() == null || !DataHandler.getInstance().hasCloudToken()) {
			AppLog.log("FCMMessagingService", DataHandler.getInstance() == null ? "FCMMessagingService::onMessageReceived DataHandler not initialized" : "FCMMessagingService::onMessageReceived no cloud token");
			return;
		}

		Application.getInstance().doRemoteNotification(m.getData());
	}

	// A new push token is stored and registered with every server, as Application does with the first one
	@Override
	public void onNewToken(String token) {
		// Before DataHandler exists the token is left for Application to fetch when it starts up
		if (DataHandler.getInstance() == null) {
			AppLog.log("FCMMessagingService", "FCMMessagingService::onNewToken DataHandler not initialized");
			return;
		}
		DataHandler.getInstance().setDeviceToken(token);
		CloudApi.registerDeviceOnAllServers(token, null);
	}
}
