/*
 * Checks which connected Wear nodes advertise the app's capability, can open the app's store page
 * on the nodes that lack it, and reports the outcome by broadcast. A check-devices command starts
 * two asynchronous queries. Each callback stores its list in wearNodes or nodesWithApp and calls
 * verifyNodeAndUpdateUI, which waits until both lists are set. It then saves two preference flags,
 * broadcasts a state code and stops the service only when there are no devices or every node has
 * the app. An open-playstore command relies on the lists left in this running instance; each
 * remote result is broadcast and stops the service.
 */
package com.brilanex.mobile.myport.presentation.wear;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.ArraySet;
import android.util.Log;

import app.prefs.AppPreferences;

import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.android.wearable.intent.RemoteIntent;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;

public class WearCheckDevicesService extends Service {
    private static final String TAG = WearCheckDevicesService.class.getSimpleName();


    /**
     * State codes sent in EXTRA_STATUS by verifyNodeAndUpdateUI; STATE_WAITING is computed there
     * but never broadcast.
     */
    public static int STATE_WAITING = 0;
    public static int STATE_NO_DEVICES = 1;
    public static int STATE_MISSING_ON_ALL = 2;
    public static int STATE_INSTALLED_ON_SOME = 3;
    public static int STATE_INSTALLED_ON_ALL = 4;

    /**
     * Sent in EXTRA_STATUS after a remote store launch, under the same action and extra as the
     * state codes, so receivers tell them apart by value (10 and 11 versus 0 to 4).
     */
    public static int RESULT_PLAYSTORE_OK = 10;
    public static int RESULT_PLAYSTORE_FAILED = 11;

    /**
     * EXTRA_COMMAND selects the work in onStartCommand, with CMD_CHECK_DEVICES or
     * CMD_OPEN_PLAYSTORE_ON_WEAR as its value.
     */
    public static String ACTION_WEAR_STATUS = "wear";
    public static String EXTRA_STATUS = "status";
    public static String EXTRA_INFO = "info";
    public static String EXTRA_COMMAND = "cmd";
    public static String CMD_OPEN_PLAYSTORE_ON_WEAR = "open-playstore-on-wear";
    public static String CMD_CHECK_DEVICES = "check-devices";

    /**
     * Used both as preference keys and as boolean extras in the state broadcast.
     */
    public static String EXTRA_HAS_WEAR_WITH_MYPORT = "has-wear-with-myport";
    public static String EXTRA_HAS_WEAR_WITHOUT_MYPORT = "has-wear-without-myport";

    /**
     * Both stay null until their query completes; null in either keeps verifyNodeAndUpdateUI
     * waiting and leaves openPlayStoreOnNodesWithoutApp with no target nodes.
     */
    private List<Node> wearNodes;
    private Set<Node> nodesWithApp;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * results are delivered there; every remote launch shares this one receiver.
     */
    private final ResultReceiver playStoreResultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Log.d(TAG, "onReceiveResult: " + resultCode);
            int broadcastResultCode;
            String resultInfo = null;
            // Result 0 maps to success and 1 to failure; any other code is also a failure and its
            // number travels as text in EXTRA_INFO, e.g. 7 becomes info "7".
            if (resultCode == 0) {
                broadcastResultCode = RESULT_PLAYSTORE_OK;
            } else if (resultCode == 1) {
                broadcastResultCode = RESULT_PLAYSTORE_FAILED;
            } else {
                broadcastResultCode = RESULT_PLAYSTORE_FAILED;
                resultInfo = String.valueOf(resultCode);
                Log.w(TAG, "Unexpected result: " + resultCode);
            }

            Intent wearStatusBroadcast = new Intent();
            wearStatusBroadcast.setAction(ACTION_WEAR_STATUS);
            wearStatusBroadcast.putExtra(EXTRA_STATUS, broadcastResultCode);
            wearStatusBroadcast.putExtra(EXTRA_INFO, resultInfo);

            sendBroadcast(wearStatusBroadcast);

            // Each result arriving here broadcasts and stops the service, so with several target
            // nodes the first reply already ends it.
            stopSelf();
        }
    };


    private void findAllWearNodes() {
        // Connected nodes come back asynchronously; a null or empty result becomes an empty list,
        // which verifyNodeAndUpdateUI reports as STATE_NO_DEVICES.
        Task<List<Node>> nodeListTask = Wearable.getNodeClient(this).getConnectedNodes();
        nodeListTask.addOnSuccessListener(new OnSuccessListener<List<Node>>() {
            @Override
            public void onSuccess(List<Node> nodes) {

                // store connected nodes
                if (nodes == null || nodes.isEmpty()) {
                    wearNodes = new ArrayList<Node>();
                    Log.d(TAG, "findAllWearDevices: Empty");
                } else {
                    wearNodes = nodes;
                    Log.d(TAG, "findAllWearDevices: FOUND [size:" + wearNodes.size() + "]");
                }

                verifyNodeAndUpdateUI();
            }
        });

        nodeListTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Treated as no connected nodes, so a status broadcast still follows.
                wearNodes = new ArrayList<Node>();
                Log.w(TAG, "findAllWearDevices: FAILED [" + exception.getMessage() + "]");
                verifyNodeAndUpdateUI();
            }
        });
    }

    private void findWearNodesWithApp() {
        Log.d(TAG, "findWearDevicesWithMyPORTApp");

        // Runs in parallel with findAllWearNodes; either query may finish first.
        Task<Map<String, CapabilityInfo>> capabilityTask = Wearable.getCapabilityClient(this).getAllCapabilities(1);

        // verify which Nodes have the app installed
        capabilityTask.addOnSuccessListener(new OnSuccessListener<Map<String, CapabilityInfo>>() {

            @Override
            public void onSuccess(Map<String, CapabilityInfo> capabilityInfoMap) {
                // An empty map, or a non-empty map without the key, means no node has the app
                // (empty set).
                if (!capabilityInfoMap.isEmpty()) {
                    // Only this capability counts; its node set becomes nodesWithApp as returned,
                    // and a missing entry means no node has the app.
                    CapabilityInfo capInfo = capabilityInfoMap.get("verify_remote_myport_wear_app");
                    if(capInfo != null) {

                        Set<Node> nodes = capInfo.getNodes();
                        for (Node node : nodes) {
                            Log.d(TAG, "Node with CAPABILITY_WEAR_APP: " + node.getDisplayName() + ", "
                                    + node.getId() + ", " + node.isNearby() + " [" + node.toString() + "]");
                        }

                        nodesWithApp = capInfo.getNodes();
                        Log.d(TAG, "findWearDevicesWithApp: FOUND [size:" + nodesWithApp.size() + ", " + joinNodeNames(nodesWithApp) + "]");
                    } else {
                        nodesWithApp = new ArraySet<>();
                    }
                } else {
                    nodesWithApp = new ArraySet<>();
                    Log.d(TAG, "findWearDevicesWithApp: Empty");
                }

                verifyNodeAndUpdateUI();
            }
        });

        capabilityTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                Log.w(TAG, "findWearDevicesWithApp: FAILED [" + exception.getMessage() + "]");
                // A failed lookup counts as no node having the app, so connected nodes produce
                // STATE_MISSING_ON_ALL.
                nodesWithApp = new ArraySet<>();
                verifyNodeAndUpdateUI();
            }
        });
    }

    private String joinNodeNames(Set<Node> nodes) {
        StringBuffer joined = new StringBuffer();
        for (Node node: nodes) {
            joined.append(node.getDisplayName()).append(", ");
        }
        // Drops the trailing ", " separator: nodes A and B give "A, B, " and then "A, B"; an empty
        // set yields an empty string.
        return joined.substring(0, (joined.length() > 2 ? joined.length() - 2 : joined.length()));
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {

        // A missing or unknown command does no work and leaves the service running.
        String cmd = intent.getStringExtra(EXTRA_COMMAND);
        if (cmd != null) {
            if (cmd.equals(CMD_CHECK_DEVICES)) {
                // Both queries are asynchronous, so this call order does not decide which result
                // arrives first.
                this.findWearNodesWithApp();
                this.findAllWearNodes();
            } else if (cmd.equals(CMD_OPEN_PLAYSTORE_ON_WEAR)) {
                openPlayStoreOnNodesWithoutApp();
            }
        }

        // The service is not restarted after being killed, so a pending check is dropped with it.
        return START_NOT_STICKY;
    }

    /**
     * Uses the node lists kept in memory from an earlier check-devices command in this same
     * instance. Returns false when wearNodes or nodesWithApp is null or every node has the app.
     */
    private boolean openPlayStoreOnNodesWithoutApp() {
        Log.d(TAG, "openPlayStoreOnWearDevicesWithoutApp");

        List<Node> nodesWithoutApp = new ArrayList<Node>();
        // Connected nodes not contained in nodesWithApp are the targets; with either list still
        // null there are none.
        if (wearNodes != null && nodesWithApp != null) {
            // find nodes without app
            for (Node node : wearNodes) {
                if (!nodesWithApp.contains(node)) {
                    nodesWithoutApp.add(node);
                }
            }
        }

        // Cancel if no nodes without app
        if (nodesWithoutApp.isEmpty()) {
            // Returning here sends no broadcast and does not stop the service; onStartCommand
            // ignores the return value.
            return false;
        }

        Log.d(TAG, "Number of nodes without app: " + nodesWithoutApp.size());

        // opens the app's store page on every node that lacks the app
        final Intent playStoreIntent =
                new Intent(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse("market://details?id=com.brilanex.mobile.myport"));
        // The same intent and receiver serve every target node, so all results come back through
        // playStoreResultReceiver.
        for (Node node: nodesWithoutApp) {
            RemoteIntent.startRemoteActivity(    /* An android.content.Context.*/ getApplicationContext(),
                    /* The android.content.Intent to send to the remote node. */ playStoreIntent,
                    /* The android.os.ResultReceiver to use for sending the result of this operation. */ playStoreResultReceiver,
                    /* The nodeId of the remote node to send the message to. */ node.getId());
        }

        return true;
    }

    private void verifyNodeAndUpdateUI() {
        Log.d(TAG, "verifyNodeAndUpdateUI()");

        boolean hasWearWithMyPort = false;
        boolean hasWearWithoutMyPort = false;
        int status;
        String connectedDeviceNamesWithMyPORT = null;

        // After a fresh start the first callback to finish lands in the waiting branch; only the
        // second one produces a status.
        if (nodesWithApp != null && wearNodes != null) {
            if (wearNodes.isEmpty()) {
                Log.d(TAG, "NO_DEVICES");
                status = STATE_NO_DEVICES;
            } else if (nodesWithApp.isEmpty()) {
                Log.d(TAG, "MISSING_ON_ALL_DEVICES");
                status = STATE_MISSING_ON_ALL;
                hasWearWithoutMyPort = true;
            } else if (nodesWithApp.size() < wearNodes.size()) {
                Log.d(TAG, "INSTALLED_ON_SOME_DEVICES");
                status = STATE_INSTALLED_ON_SOME;
                connectedDeviceNamesWithMyPORT = joinNodeNames(nodesWithApp);
                hasWearWithMyPort = true;
                hasWearWithoutMyPort = true;
            } else {
                Log.d(TAG, "INSTALLED_ON_ALL_DEVICES");
                status = STATE_INSTALLED_ON_ALL;
                connectedDeviceNamesWithMyPORT = joinNodeNames(nodesWithApp);
                hasWearWithMyPort = true;
            }
        } else {
            Log.d(TAG, "Waiting on Results for both connected nodes and nodes with app");
            status = STATE_WAITING;
        }

        if (status != STATE_WAITING) {
            // The preference flags mirror the broadcast extras; the once-connected flag is only
            // ever set to true here and never cleared.
            AppPreferences.getInstance(this).setBoolean(EXTRA_HAS_WEAR_WITH_MYPORT, hasWearWithMyPort);
            AppPreferences.getInstance(this).setBoolean(EXTRA_HAS_WEAR_WITHOUT_MYPORT, hasWearWithoutMyPort);

            if (hasWearWithMyPort) {
                AppPreferences.getInstance(this.getApplicationContext()).setBoolean("has-wear-with-myport-once-connected", true);
            }

            Intent wearStatusBroadcast = new Intent();
            wearStatusBroadcast.setAction(ACTION_WEAR_STATUS);
            wearStatusBroadcast.putExtra(EXTRA_STATUS, status);
            wearStatusBroadcast.putExtra(EXTRA_INFO, connectedDeviceNamesWithMyPORT);
            wearStatusBroadcast.putExtra(EXTRA_HAS_WEAR_WITH_MYPORT, hasWearWithMyPort);
            wearStatusBroadcast.putExtra(EXTRA_HAS_WEAR_WITHOUT_MYPORT, hasWearWithoutMyPort);

            sendBroadcast(wearStatusBroadcast);

            // For missing-on-all and installed-on-some the service keeps running and holds the
            // node lists that a later open-playstore command needs.
            if (STATE_NO_DEVICES == status || STATE_INSTALLED_ON_ALL == status) {
                stopSelf();
            }
        }
    }
}
