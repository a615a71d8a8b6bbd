/*
 * Forwards phone-side events to every connected wearable node through the Wearable message and
 * data APIs. The intent's action decides which payload is built. onHandleIntent first collects the
 * node ids synchronously, then calls one send method per node, which joins intent extras into a
 * '#'-separated string and sends it as bytes on a fixed path. Each message task is awaited in
 * logTaskResult on the IntentService worker thread, and the service itself is registered as the
 * success and failure listener that logs the outcome. A settings request of "locks" or "app" also
 * pushes an urgent data item with the stored lock configuration or a version and timestamp.
 */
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

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

public class WearNotificationService extends IntentService implements OnSuccessListener<Object>, OnFailureListener
{
	public static final String TAG = WearNotificationService.class.getSimpleName();

	public WearNotificationService()
	{
		super(TAG);
	}

	/**
	 * Collects the ids into a set, so a node reported twice gets one send. Tasks.await blocks, so
	 * this must run off the main thread, as onHandleIntent does. On failure or interrupt it logs
	 * and returns whatever was gathered, possibly an empty set, and then no message goes out.
	 */
	protected Collection<String> getNodeIds()
	{
		HashSet<String> results = new HashSet<String>();

		Task<List<com.google.android.gms.wearable.Node>> nodeListTask =
			Wearable.getNodeClient(getApplicationContext()).getConnectedNodes();
		try
		{
			// Block on a task and get the result synchronously
			List<com.google.android.gms.wearable.Node> nodes = Tasks.await(nodeListTask);
			for (com.google.android.gms.wearable.Node node : nodes)
			{
				results.add(node.getId());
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


	/**
	 * Shared listener for the message and data tasks below; it only logs.
	 */
	@Override
	public void onSuccess(Object result)
	{
		Log.d(TAG, "onSuccess: " + result.toString());
	}



	/**
	 * Blocks until the send completes so the resulting integer is logged. A failure is logged
	 * rather than thrown, so one bad node does not stop the loop over the others.
	 */
	private void logTaskResult(Task<Integer> putDataTask)
	{
		try
		{
			Integer result = Tasks.await(putDataTask);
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
		// Site and timestamp joined by '#', e.g. site "A" with timestamp 1700 gives "A#1700".
		String request = siteId + "#" + timestamp;
		Task<Integer> putDataTask = Wearable.getMessageClient(this)
			.sendMessage(node, "/start-sonnerie-activity", request.getBytes());
		putDataTask.addOnSuccessListener(this);
		putDataTask.addOnFailureListener(this);
		logTaskResult(putDataTask);
	}


	private void sendElevatorEvent(Allocation allocation, String node)
	{
		// Car letter and destination floor, e.g. car B to floor 12 gives "B#12".
		String request = allocation.getCarLetter() + "#" + allocation.getToFloor();
		Task<Integer> putDataTask = Wearable.getMessageClient(this)
			.sendMessage(node, "/start-elevator-activity", request.getBytes());
		putDataTask.addOnSuccessListener(this);
		putDataTask.addOnFailureListener(this);
		logTaskResult(putDataTask);
	}


	private void sendSettings(String request, String node)
	{
		// A missing type is sent as an empty payload. Only "locks" and "app" also put a data item,
		// and because onHandleIntent calls this once per node, that item is put again for each
		// connected node.
		if (request == null)
		{
			request = "";
		}
		Wearable.getMessageClient(this)
			.sendMessage(node, "/myport_config", request.getBytes());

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
		// The "exp" extra is in minutes and defaults to 1. For example, exp 5 gives 300000 ms, and
		// the expiry is that many milliseconds after now.
		int exp = intent.getIntExtra("exp", 1) * 60000;
		long expTime = new Date().getTime() + exp;

		// Format is "safecard" plus svid, '#', the card, "|s|" and the absolute expiry in
		// milliseconds.
		String request = "safecard" + intent.getStringExtra("svid") + "#"
			+ intent.getStringExtra("card") + "|s|" + expTime;
		Task<Integer> putDataTask = Wearable.getMessageClient(this)
			.sendMessage(node, "/myport_beacons", request.getBytes());
		putDataTask.addOnSuccessListener(this);
		putDataTask.addOnFailureListener(this);
		logTaskResult(putDataTask);
	}


	private void sendDataItem(PutDataMapRequest putDataMapRequest)
	{
		// Marked urgent, and the task is not awaited, so the put completes asynchronously with
		// only the success listener attached.
		PutDataRequest putDataReq = putDataMapRequest.asPutDataRequest();
		putDataReq.setUrgent();
		Task<?> putDataTask = Wearable.getDataClient(this)
			.putDataItem(putDataReq);
		putDataTask.addOnSuccessListener(this);
	}


	private void sendLockConfig()
	{
		Log.d(TAG, "Wear handleLockConfig");
		PutDataMapRequest mapRequest = PutDataMapRequest.create("/lock_config");
		com.google.android.gms.wearable.DataMap config = mapRequest.getDataMap();

		AppPreferences prefs = AppPreferences.getInstance(this);
		String json = prefs.getString("locks-config");
		config.putString("locks-config", json);
		// The timestamp makes each put differ in content even when the stored JSON is unchanged.
		config.putLong("timestamp", (new Date()).getTime());
		sendDataItem(mapRequest);
	}


	private void sendAppConfig()
	{
		PutDataMapRequest mapRequest = PutDataMapRequest.create("/myport_config");
		com.google.android.gms.wearable.DataMap config = mapRequest.getDataMap();

		config.putLong("version", 0L);
		config.putLong("timestamp", (new Date()).getTime());
		sendDataItem(mapRequest);
	}


	@Override
	public void onFailure(Exception exception)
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
		// The node query runs even for an unknown action, which then sends nothing. Exceptions,
		// including a missing action, are caught per node, so the remaining nodes are still tried.
		String action = intent.getAction();

		Collection<String> nodes = getNodeIds();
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
					// The extra must deserialize to an Allocation; a wrong type fails the cast and
					// is caught below.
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
