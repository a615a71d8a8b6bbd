/*
 * Home-screen widget provider that shows one configured lock and relays taps to LockWidgetService.
 * Per-widget state lives in the "myPort" shared preferences: the configuration written by
 * LockWidgetConfigure, and a poll start time under "lockwidgetpollstart_<id>". A tap on an
 * unconfigured widget opens the configure activity. Otherwise the tap starts the service, which
 * unlocks when a poll window is open and polls state when it is not. The service answers by
 * updating widget options, and the resulting options-changed broadcast starts another poll, so
 * state refreshes repeat while the window lasts.
 */
package com.brilanex.mobile.myport.presentation.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

import com.brilanex.mobile.myport.R;

import java.util.Date;

public class LockWidget extends AppWidgetProvider
{
	private static final String TAG = LockWidget.class.getSimpleName();

	/**
	 * Returns 0 when never set, so a new widget starts outside any poll window.
	 */
	public static long getPollStart(Context context, int widgetId)
	{
		String prefName = "myPort";
		SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return prefs.getLong("lockwidgetpollstart_" + widgetId, 0);
	}

	/**
	 * The window covers [start, start + pollWindowMs). With a start of 10000 and 7000 ms, it is
	 * active until 16999.
	 */
	public static boolean isPollActive(Context context, int widgetId)
	{
		long now = new Date().getTime();
		long pollEnd = getPollStart(context, widgetId) + LockWidgetService.pollWindowMs;
		return now < pollEnd;
	}

	protected PendingIntent createPendingAction(Context context, String action, int widgetId)
	{
		// All broadcasts share request code 0, so the widget id embedded in the action is what
		// keeps each widget's PendingIntent distinct; PendingIntent matching ignores extras.
		Intent intent = new Intent(context, getClass());
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	public void updateWidget(Context context, AppWidgetManager manager, int widgetId)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lockwidget);
		String[] config = LockWidgetConfigure.loadConfig(context, widgetId);
		views.setOnClickPendingIntent(R.id.btn_unlock,
			createPendingAction(context, "OnLockWidgetClick_unlock-button_" + widgetId, widgetId));
		// A widget with no stored configuration shows the invalid icon and the text "invalid".
		// Otherwise it shows the saved name with the unknown-state icon.
		views.setImageViewResource(R.id.btn_unlock, config == null
			? R.drawable.widget_invalid
			: R.drawable.door_state_unknown);
		views.setTextViewText(R.id.btn_text, config == null
			? "invalid"
			: config[LockWidgetConfigure.INDEX_NAME]);
		manager.updateAppWidget(widgetId, views);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		for (final int appWidgetId : appWidgetIds)
		{
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		for (final int appWidgetId : appWidgetIds)
		{
			LockWidgetConfigure.clearConfig(context, appWidgetId);
		}
	}

	public static void setPollStart(Context context, int wiId)
	{
		long now = new Date().getTime();
		String prefName = "myPort";
		SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("lockwidgetpollstart_" + wiId, now);
		editor.commit();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Without the extra, the id is INVALID_APPWIDGET_ID, and loadConfig finds nothing.
		int wiId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		String[] config = LockWidgetConfigure.loadConfig(context, wiId);

		if (action.startsWith("OnLockWidgetClick_"))
		{
			// An invalid id with no configuration falls through to the service branch instead,
			// where the null lock-data makes the service do nothing.
			if (config == null && wiId != AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				Intent confIntent = new Intent(context, LockWidgetConfigure.class);
				confIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wiId);
				confIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				PendingIntent action1 = PendingIntent.getActivity(context, 0, confIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				try
				{
					action1.send(0);
				}
				catch (PendingIntent.CanceledException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Intent i = new Intent(context, LockWidgetService.class);
				i.setAction(action);

				boolean pollWindowActive = LockWidget.isPollActive(context, wiId);
				// First tap outside a window: the icon is reset to unknown and the service only
				// polls. A second tap within 7000 ms finds the window open and unlocks.
				if (pollWindowActive == false)
				{
					RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lockwidget);
					views.setImageViewResource(R.id.btn_unlock, R.drawable.door_state_unknown);
					AppWidgetManager man = AppWidgetManager.getInstance(context);
					man.updateAppWidget(wiId, views);
				}
				else
				{
					// Activate vibration
					Vibrator vibratorManager = null;
					vibratorManager = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

					if (vibratorManager != null)
					{
						vibratorManager.vibrate(50);
					}
				}

				// The service checks for these substrings to pick its action.
				i.setAction(pollWindowActive ? "unlock-button_" : "polling_");
				i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wiId);
				i.putExtra("lock-data", config);
				try
				{
					// From Android O, a background start needs startForegroundService, which
					// LockWidgetService satisfies by calling startForeground in onCreate. A
					// refused start is logged and the tap is dropped.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						context.startForegroundService(i);
					}
					else
					{
						context.startService(i);
					}
				}
				catch (IllegalStateException ex)
				{
				    Log.i(TAG, ex.getMessage());
				}

				// make sure we reset poll state timeout only when unlocking
				if (action.contains("unlock-button_"))
				{
					setPollStart(context, wiId);
				}
			}
		}
		else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED))
		{
			Intent i = new Intent(context, LockWidgetService.class);
			i.setAction("polling_");
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wiId);
			i.putExtra("lock-data", config);
			try
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					context.startForegroundService(i);
				}
				else
				{
					context.startService(i);
				}
			}
			catch (IllegalStateException ex)
			{
			    Log.i(TAG, ex.getMessage());
			}
		}
		else
		{
			// Update, delete and other standard broadcasts go to the base class, which dispatches
			// them to onUpdate and onDeleted.
			super.onReceive(context, intent);
		}
	}
}
