/*
 * Background worker behind LockWidget that either unlocks the configured door or polls its state
 * through CloudApi, redrawing the widget from the callbacks. Each intent carries the widget id and
 * the split configuration array; without that array nothing happens. Polling maps the reply to one
 * of three icons. While the poll window is open, it waits a second and updates the widget options,
 * which LockWidget receives as an options-changed broadcast and answers with another poll, so the
 * loop ends once the window lapses. Unlocking shows a progress bar, records analytics, then hides
 * the bar and updates the options with an OK or FAILED status, which again leads to a poll.
 */
package com.brilanex.mobile.myport.presentation.widget;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.prefs.AppPreferences;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import app.cloud.ApiResponse;
import app.cloud.CloudApi;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LockWidgetService extends IntentService
{
	/**
	 * Read by LockWidget.isPollActive. A tap restarts a 7000 ms window.
	 */
	public static int pollWindowMs = 7000; // total poll window

	private static final String TAG = LockWidgetService.class.getSimpleName();
	private final DataHandler dataHandler = DataHandler.getInstance();


	public LockWidgetService()
	{
		super(TAG);
	}


	/**
	 * Builds "<locked|unlocked> <open|closed>", e.g. lockedUI true and opened false give "locked
	 * closed". A missing or non-boolean field returns the exception message instead, which the
	 * caller tests like any other description.
	 */
	private String describeLockState(JSONObject obj)
	{
		String state = "", state2;
		try
		{
            state2 = obj.getBoolean("lockedUI") ? "locked" : "unlocked";
            state = obj.getBoolean("opened") ? "open" : "closed";
			state = state2 + " " + state;
		}
		catch (JSONException e)
		{
            Log.w(TAG, e.getMessage());
			return e.getMessage();
		}
		return state;
	}


	/**
	 * 1 maps to the closed icon, 2 to the locked icon, and any other value to unknown.
	 */
	private int getStateIcon(int state)
	{
		int icon = R.drawable.door_state_unknown;
		if (state == 1)
		{
			icon = R.drawable.door_state_closed;
		}
		else if (state == 2)
		{
			icon = R.drawable.door_state_locked;
		}

		return icon;
	}


	private void showLockState(int widgetId, int state)
	{
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.lockwidget);
		views.setImageViewResource(R.id.btn_unlock, getStateIcon(state));
		AppWidgetManager.getInstance(getBaseContext()).updateAppWidget(widgetId, views);
	}


	private void pollLockState(final int widgetId, String[] lockInfo)
	{
		try
		{
			// The stored ids are parsed from strings. A non-numeric id or an unknown site throws,
			// is logged below, and leaves the widget as it was.
			SiteEntity site = dataHandler.findSiteWithId(Integer.parseInt(lockInfo[LockWidgetConfigure.INDEX_SITE]));
			site.getServer().getUri();
			AppPreferences.getInstance(this).getPtCloudToken();
			site.getSvId();

			long lockTid = Long.parseLong(lockInfo[LockWidgetConfigure.INDEX_LOCK]);
            CloudApi.fetchLockState(lockTid, site.getSiteId(), new CloudApi.ResultCallback() {
				@Override
				public void onResult(Object response, boolean successful)
				{
					JSONObject json = ApiResponse.asJsonObject(successful, response);
					// An unsuccessful reply draws nothing and schedules no further poll, so the
					// loop stops there.
					if (successful)
					{
						try
						{
							String sk = describeLockState(json);

							// startsWith compares from the first character, so "unlocked closed"
							// does not match "locked" and reaches the next test.
							if (sk.startsWith("locked"))
							{
								showLockState(widgetId, 2);
							}
							else if (sk.startsWith("unlocked"))
							{
								showLockState(widgetId, 1);
							}
							else
							{
								showLockState(widgetId, 0);
							}

                            if (LockWidget.isPollActive(getBaseContext(), widgetId))
                            {
								Bundle bu = new Bundle();
								bu.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
								try
								{
									// Spaces the cycles at least one second apart, so a 7000 ms
									// window allows at most seven of these waits.
									Thread.sleep(1000);
								}
								catch (InterruptedException e)
								{
									Log.w(TAG, e.getMessage());
								}
								AppWidgetManager.getInstance(getBaseContext()).updateAppWidgetOptions(widgetId, bu);
							}
							else
							{
								// Once the window has lapsed, the icon returns to unknown
								// regardless of the last reading.
								showLockState(widgetId, 0);
							}
						}
						catch (Exception e)
						{
							Log.e(TAG, e.getMessage());
						}
					}
				}
			});
		}
		catch (Exception e)
		{
            Log.w(TAG, e.getMessage());
		}
	}


	private void unlockDoor(int widgetId, String[] lockInfo)
	{
		// The progress bar appears before the request. The same views object is reused in the
		// callback to hide it again.
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.lockwidget);
		views.setViewVisibility(R.id.progressBar, View.VISIBLE);
		AppWidgetManager.getInstance(this).updateAppWidget(widgetId, views);
		try
		{
			SiteEntity site = dataHandler.findSiteWithId(Integer.parseInt(lockInfo[LockWidgetConfigure.INDEX_SITE]));
			site.getServer().getUri();
			AppPreferences.getInstance(this).getPtCloudToken();
			site.getSvId();

			String lockTid = lockInfo[LockWidgetConfigure.INDEX_LOCK];
            CloudApi serverApi = new CloudApi();
            AnalyticsTracker.trackFeature(Feature.REMOTE_DOORS, "Unlock");
            AnalyticsTracker.trackFeatureProperty(Feature.REMOTE_DOORS, Feature.EventProperty.SOURCE, "Widget");
            serverApi.unlockDoor(Long.parseLong(lockTid), site.getSiteId(), new CloudApi.DetailedCallback() {
                @Override
                public void onResult(Object o, boolean successful, String tag, JSONObject params) {
                    final JSONObject response = ApiResponse.asJsonObjectChecked(successful, o, true);

                    views.setViewVisibility(R.id.progressBar, View.INVISIBLE);
                    AppWidgetManager.getInstance(getBaseContext()).updateAppWidget(widgetId, views);

                    Bundle bu = new Bundle();
                    bu.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    // "OK" means asJsonObjectChecked produced a response, "FAILED" means it did
                    // not. Either way, the options change makes LockWidget start a poll that shows
                    // the resulting state.
                    bu.putString("status", response != null ? "OK" : "FAILED");
                    AppWidgetManager.getInstance(getBaseContext()).updateAppWidgetOptions(widgetId, bu);
                }
            });
		}
		catch (Exception e)
		{
			Log.w(TAG, e.getMessage());
		}
	}


	@Override
	protected void onHandleIntent(Intent intent)
	{
		String action = intent.getAction();
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		// An unconfigured widget sends no lock-data and is ignored. The contains checks match the
		// actions LockWidget sets.
		String[] lockInfo = intent.getStringArrayExtra("lock-data");
		if (lockInfo != null)
		{
			if (action.contains("unlock-button_"))
			{
				unlockDoor(widgetId, lockInfo);
			}
			else if (action.contains("polling_"))
			{
				pollLockState(widgetId, lockInfo);
			}
		}
	}


	// Create a persistent notification for lock widget.
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Creating an existing channel again has no effect. startForeground must follow
		// startForegroundService, which LockWidget uses from Android O, and it is called here
		// before any intent is handled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			String id = "my_channel_01";
			CharSequence name = "myPORT Lock Widget";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(mChannel);

			// A notification without a small icon is refused by startForeground.
			Notification notification = new NotificationCompat.Builder(this, id).setContentTitle("myPORT")
				.setContentText("Lock Widget")
				.setSmallIcon(R.drawable.ic_myport_logo)
				.build();
			startForeground(1, notification);
		}
	}
}
