package com.brilanex.mobile.myport.presentation.wear;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.prefs.AppPreferences;

import com.google.android.gms.wearable.Wearable;
import com.brilanex.mobile.myport.model.Allocation;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

import t4.e_2;
import t4.f_2;
import t4.i_2;
import t4.l_2;

import u4.n_2;
import u4.o_2;

/**
 * Each intent runs on the service's worker thread, one at a time, so the blocking waits on tasks
 * below do not hold up the main thread.
 */
public class WearNotificationService extends IntentService implements f_2<Object>, e_2
{
	public static final String TAG = WearNotificationService.class.getSimpleName();

	public WearNotificationService()
	{
		super(TAG);
	}

	/**
	 * A set, so a node listed twice still gets one message. If the lookup fails or is interrupted,
	 * the empty set is returned and the caller sends nothing.
	 */
	protected Collection<String> getNodeIds()
	{
		HashSet<String> results = new HashSet<String>();

		i_2<List<u4.l_2>> nodeListTask =
			Wearable.d(getApplicationContext()).r();
		try
		{
			// Block on a task and get the result synchronously
			List<u4.l_2> nodes = l_2.a(nodeListTask);
			for (u4.l_2 node : nodes)
			{
				results.add(node.b());
			}
		}
		catch (ExecutionException exception)
		{
			Log.e(TAG, "Task failed: " + exception);
		}
		catch (InterruptedException exception)
		{
			Log.e(TAG, "Interrupt occurred: " + exception);
		}

		return results;
	}


	@Override
	public void c(Object result)
	{
		Log.d(TAG, "onSuccess: " + result.toString());
	}



	private void logTaskResult(i_2<Integer> putDataTask)
	{
		try
		{
			Integer result = l_2.a(putDataTask);
			Log.d(TAG, "Message sent: " + result);
		}
		catch (ExecutionException exception)
		{
			Log.e(TAG, "Task failed: " + exception);
		}
		catch (InterruptedException exception)
		{
			Log.e(TAG, "Interrupt occurred: " + exception);
		}
	}


	private void sendSonnerieEvent(String siteId, long timestamp, String node)
	{
		// Payload "siteId#timestamp". A missing "timestamp" extra arrives as 0, e.g. "lobby#0".
		String request = siteId + "#" + timestamp;
		i_2<Integer> putDataTask = Wearable.c(this)
			.r(node, "/start-sonnerie-activity", request.getBytes());
		putDataTask.g(this);
		putDataTask.e(this);
		logTaskResult(putDataTask);
	}


	private void sendElevatorEvent(Allocation allocation, String node)
	{
		// Payload "carLetter#toFloor", e.g. car B to floor 7 gives "B#7".
		String request = allocation.getCarLetter() + "#" + allocation.getToFloor();
		i_2<Integer> putDataTask = Wearable.c(this)
			.r(node, "/start-elevator-activity", request.getBytes());
		putDataTask.g(this);
		putDataTask.e(this);
		logTaskResult(putDataTask);
	}


	/**
	 * A missing type is sent as an empty payload. Only "locks" and "app" also push a config data
	 * item.
	 */
	private void sendSettings(String request, String node)
	{
		if (request == null)
		{
			request = "";
		}
		Wearable.c(this)
			.r(node, "/myport_config", request.getBytes());

		if (request.equals("locks"))
		{
			sendLockConfig();
		}
		else if (request.equals("app"))
		{
			sendAppConfig();
		}
	}


	private void sendSafeCardEvent(Intent intent, String node)
	{
		// "exp" is in minutes and defaults to 1. For example, 5 becomes 300000 ms. The int product
		// overflows above 35791 minutes.
		int exp = intent.getIntExtra("exp", 1) * 60000;
		long expTime = new Date().getTime() + exp;

		// Format "safecard<svid>#<card>|s|<expiry epoch ms>".
		String request = "safecard" + intent.getStringExtra("svid") + "#"
			+ intent.getStringExtra("card") + "|s|" + expTime;
		i_2<Integer> putDataTask = Wearable.c(this)
			.r(node, "/myport_beacons", request.getBytes());
		putDataTask.g(this);
		putDataTask.e(this);
		logTaskResult(putDataTask);
	}


	private void sendDataItem(n_2 putDataMapRequest)
	{
		o_2 putDataReq = putDataMapRequest.a();
		putDataReq.h0();
		i_2<?> putDataTask = Wearable.b(this)
			.r(putDataReq);
		putDataTask.g(this);
	}


	private void sendLockConfig()
	{
		Log.d(TAG, "Wear handleLockConfig");
		n_2 mapRequest = n_2.b("/lock_config");
		u4.i_2 config = mapRequest.c();

		AppPreferences prefs = AppPreferences.getInstance(this);
		String json = prefs.getString("locks-config");
		config.g("locks-config", json);
		// A fresh timestamp makes each data item differ from the last one, so resending an
		// unchanged config still counts as a change.
		config.f("timestamp", (new Date()).getTime());
		sendDataItem(mapRequest);
	}


	private void sendAppConfig()
	{
		n_2 mapRequest = n_2.b("/myport_config");
		u4.i_2 config = mapRequest.c();

		config.f("version", 0L);
		// Same reason as in sendLockConfig: the timestamp keeps repeated sends distinct.
		config.f("timestamp", (new Date()).getTime());
		sendDataItem(mapRequest);
	}


	@Override
	public void d(Exception exception)
	{
		Log.e(TAG, "onFailure: " + exception.getMessage());
	}



	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String action = intent.getAction();

		Collection<String> nodes = getNodeIds();
		// Every node gets the same action. Errors are caught per node, so one failing node does
		// not stop the rest. Unknown actions send nothing.
		for (String node : nodes)
		{
			try
			{
				Log.d(TAG, "sending data to node: " + node);
				if (action.equals("action-sonnerie-event"))
				{
					String siteId = intent.getStringExtra("sitename");
					long timestamp = intent.getLongExtra("timestamp", 0);
					sendSonnerieEvent(siteId, timestamp, node);
				}
				else if (action.equals("action-elevator-event"))
				{
					Bundle extras = intent.getExtras();
					Allocation request = (Allocation) extras.getSerializable("allocation");
					sendElevatorEvent(request, node);
				}
				else if (action.equals("action-safe-card"))
				{
					sendSafeCardEvent(intent, node);
				}
				else if (action.equals("action-settings"))
				{
					String type = intent.getStringExtra("type");
					sendSettings(type, node);
				}
			}
			catch (Exception e)
			{
				Log.w(TAG, e.getMessage());
			}
		}
	}
}
