/*
 * Answers messages from the Wear app on the phone. onMessageReceived routes by path, and most
 * handlers reply with an urgent data item on a matching path, built from preferences, DataHandler
 * site data or cloud calls. Lock messages either unlock through CloudApi or start a Timer that
 * polls the lock state every two seconds and publishes it under "/lock". Beacon messages send site
 * ids, beacon descriptions or cloud cards, the last from a separate thread that may add
 * server-fetched cards later. pollCount, pollTimer and lockDataRequest are shared across polling
 * rounds.
 */
package com.brilanex.mobile.myport.presentation.wear;

import android.content.Intent;
import android.util.Log;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.cloud.ApiResponse;
import app.cloud.CloudApi;
import app.prefs.AppPreferences;

import com.google.android.gms.wearable.WearableListenerService;
import com.brilanex.mobile.myport.model.IBeaconEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.model.iBeaconKey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

/**
 * This instance is passed to every send in sendDataRequest; onSuccess below only logs the item.
 */
public class WearListenerService extends WearableListenerService implements OnSuccessListener<DataItem> {

    public static final String TAG = WearListenerService.class.getSimpleName();

    /**
     * Created once and reused for every lock-state put, so each send overwrites the state and
     * locktid keys in the same DataMap.
     */
    private PutDataMapRequest lockDataRequest;

    private DataHandler dataHandler;
    private String userId;
    /**
     * Shared by all polling tasks: handleLockFromWear resets pollCount and replaces pollTimer on
     * each status command, and every task run and fetch callback reads the same counter.
     */
    private Timer pollTimer;
    private int pollCount;

    /**
     * Passed to unlockDoor so the unlock result is ignored and nothing is sent back to the
     * wearable.
     */
    CloudApi.DetailedCallback emptyCallback = new CloudApi.DetailedCallback() {
        @Override
        public void onResult(Object data, boolean ok, String error, JSONObject json) {
        }
    };

    /**
     * Counts the entries of the "locks-config" array in the stored JSON, e.g.
     * {"locks-config":[{},{}]} gives 2; null, empty or unparsable text or a missing array all give
     * 0.
     */
    private int countLocksConfig(String stringConfig) {
        if(stringConfig == null || stringConfig.length() == 0) return 0;

        int cnt = 0;
        try
        {
            JSONObject json = new JSONObject(stringConfig);
            JSONArray configs = json.getJSONArray("locks-config");

            cnt = configs.length();
        } catch (Exception e) {
            cnt = 0;
        }

        return cnt;
    }

    private String buildBeaconInfo(int siteId, HashMap<iBeaconKey, IBeaconEntity> beaconList) {

        // Each beacon becomes "major|minor|-|version#", e.g. major 1, minor 2, version 3 gives
        // "1|2|-|3#"; the trailing # is kept and an empty map yields an empty string.
        StringBuffer buffer = new StringBuffer();

        Collection<IBeaconEntity> allBeacons = beaconList.values();

        for(IBeaconEntity b : allBeacons) {

            buffer.append(b.getMajor());
            buffer.append("|");
            buffer.append(b.getMinor());
            buffer.append("|");
            buffer.append("-");     // define this as service id
            buffer.append("|");
            buffer.append(b.getVersion());

            buffer.append("#");

            Log.d(TAG, "beaconinfo for siteid: " + siteId + " [major:" + b.getMajor() + ", minor:" + b.getMinor()
                        + ", service:-" + ", version:" + b.getVersion() + "]");
        }

        return buffer.toString();
    }

    private String getCloudCardFromPhone(String siteId) {
        // Reads the card cached under "cloudcard-" plus the site id; the stored JSON needs
        // expiredMinutes, startValid in dd/MM/yyyy HH:mm, and card.
        String jsonCard = AppPreferences.getInstance(this.getApplicationContext()).getString("cloudcard-" + siteId);

        if(jsonCard == null || jsonCard.length() == 0) return null;

        String card = null;
        try
        {
            JSONObject jsonCardObj = new JSONObject(jsonCard);
            String expiredMinutes = jsonCardObj.getString("expiredMinutes");
            String startValid = jsonCardObj.getString("startValid");
            // Minutes to milliseconds, e.g. "720" gives 43,200,000 ms, added to the start time to
            // get the end of validity.
            long expMinutes = Integer.parseInt(expiredMinutes) * 60 * 1000;

            String datePattern = "dd/MM/yyyy HH:mm";
            SimpleDateFormat df = new SimpleDateFormat(datePattern);
            Date beginValid = df.parse(startValid);

            long endValid = beginValid.getTime() + expMinutes;
            Date endValidDate = new Date();
            endValidDate.setTime(endValid);

            Date now = new Date();

            // An expired card returns null so the caller fetches a new one; a card ending exactly
            // now still counts as valid.
            if(now.after(endValidDate)) {
                Log.d(TAG, "Card on phone for siteId: " + siteId + " is expired [startValid:" + startValid + ", expMinutes:" + expiredMinutes + "]");
                return null;
            }

            // Card text, then "|c|", then the end time in epoch milliseconds, the same format
            // CloudCardSyncThread builds for server-fetched cards.
            card = jsonCardObj.getString("card") + "|c|" + endValid;

        } catch (Exception e) {
            // Any parse or format error is logged and leaves card null, which also leads the
            // caller to fetch from the server.
            Log.d(TAG, e.getMessage());
        }

        return card;
    }

    private void sendInfoToWear() {

        PutDataMapRequest putDataRequest = PutDataMapRequest.create("/myport_info");
        String stringConfig = AppPreferences.getInstance(this).getString("locks-config");

        DataMap dataMap = putDataRequest.getDataMap();
        // Each flag is true when at least one site in DataHandler has the feature;
        // LocksComplication is true when the stored lock config has any entry.
        dataMap.putBoolean(DataHandler.FEATURE_ELEVATOR_CALL, anySiteHasFeature(DataHandler.FEATURE_ELEVATOR_CALL));
        dataMap.putBoolean("VisitorCallNotification", anySiteHasFeature(DataHandler.FEATURE_VISITORCALL_MYPORT_APP));
        dataMap.putBoolean("LocksComplication", countLocksConfig(stringConfig) > 0);
        // The timestamp makes each put differ from the item already at this path, so the Data
        // Layer registers a change even when the flags are unchanged.
        dataMap.putLong("timestamp", new Date().getTime());

        sendDataRequest(putDataRequest);
    }

    private void handleConfigFromWear(String payload) {
        StringTokenizer tokens = new StringTokenizer(payload, "|");
        // Only the first |-separated token is used; an empty payload makes nextToken throw, which
        // onMessageReceived catches and logs.
        String cmd = tokens.nextToken();

        if(cmd.equals("config-on-phone")) {
            launchWearLockActivity();
        }
    }

    private void handleLockFromWear(String payload) {
        StringTokenizer tokens = new StringTokenizer(payload, "|");

        // Payload must be exactly "siteId|lockTID|command"; anything else is logged and dropped.
        if(tokens.countTokens() == 3) {

            // Parsed outside the try below, so a non-numeric site id propagates to the catch in
            // onMessageReceived.
            int siteId = Integer.parseInt(tokens.nextToken());
            String lockTID = tokens.nextToken();
            String lockCMD = tokens.nextToken();

            Log.d(TAG, "Wear handleLockFromWear [siteId: " + siteId + ", lockTID: " + lockTID + ", lockCMD: " + lockCMD + "]");

            // Kept for later messages handled by this service instance.
            if(dataHandler == null) dataHandler = DataHandler.getInstance();
            if(userId == null) userId = AppPreferences.getInstance(this).getPtCloudToken();

            try {
                SiteEntity site = dataHandler.findSiteWithId(siteId);

                if(site != null) {
                    // Only the exact "standard-unlock" unlocks, any command containing "status"
                    // starts polling, and other commands are ignored.
                    if(lockCMD.equals("standard-unlock")) {
                        CloudApi cloudApi = new CloudApi();
                        // track unlock from watch
                        AnalyticsTracker.trackFeature(Feature.REMOTE_DOORS, "Unlock");
                        AnalyticsTracker.trackFeatureProperty(Feature.REMOTE_DOORS, Feature.EventProperty.SOURCE, "Watch");
                        // request unlock without callback
                        cloudApi.unlockDoor(Long.parseLong(lockTID),site.getSiteId(), emptyCallback);
                    } else if(lockCMD.contains("status")) {
                        // Restarts the count for a new polling run; the first check runs 2000 ms
                        // later.
                        pollCount = 0;
                        pollTimer = new Timer();
                        pollTimer.schedule(new LockStatusPollTask(site, lockTID), 2000);
                    }
                } else {
                    Log.w(TAG, "could not get site from siteid: " + siteId);
                }
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            }
        } else {
            Log.w(TAG, "Wear payload not understand: [payload: " + payload + "]");
        }
    }

    private void launchWearLockActivity() {
        // NEW_TASK is required because the activity is started from a service context rather than
        // from an activity.
        Intent intent = new Intent(this.getApplicationContext(), ActivityWearLock.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    private void handleBeaconsMessage(String payload) {
        try {
            // split takes a regex, so the bar is escaped; "cloudcard|12|15" gives
            // ["cloudcard","12","15"], and the first element picks the action by substring in this
            // order.
            String[] params = payload.split("\\|");

            if(params[0].contains("cloudcard")) {
                // Card lookups and server fetches run on a separate thread, so this call returns
                // at once.
                CloudCardSyncThread t = new CloudCardSyncThread(params);
                t.start();
            } else if(params[0].contains("beaconinfo")) {
                sendBeaconInfo(params);
            } else if(params[0].contains("sites")) {
                sendBeaconSiteIds();
            }
        } catch (Exception e) {
            Log.w(TAG, "invalid parameter for payload: " + payload);
        }
    }

    private void handleSitesMessage() {
        try {
            // Site ids with beacons go out before the site names, each as its own data item on a
            // different path.
            sendBeaconSiteIds();
            sendSites();
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    private void handleSonnerieData(String eventUID) {
        Log.d(TAG, "handleSonnerieData [eventUID:" + eventUID + "]");

        // Sends the stored snapshot image and data; the eventUID from the payload is only logged.
        PutDataMapRequest putDataRequest = PutDataMapRequest.create("/sonnerie_data");
        DataMap dataMap = putDataRequest.getDataMap();
        dataMap.putString("snapshot_img", AppPreferences.getInstance(this).getString("snapshot_img"));
        dataMap.putString("snapshot_data", AppPreferences.getInstance(this).getString("snapshot_data"));
        dataMap.putLong("timestamp", new Date().getTime());
        sendDataRequest(putDataRequest);
    }


    private boolean anySiteHasFeature(String featureName) {

        // Stops at the first site that has the feature; an empty site list gives false.
        List<SiteEntity> sites = DataHandler.getInstance().getSiteList();

        for(SiteEntity s : sites) {
            if(s.hasFeature(featureName)) return true;
        }

        return false;
    }

    /**
     * Only logs the map as "key:value, " pairs; the data itself goes out through sendDataRequest.
     */
    private void sendDataMapToWear(DataMap dataMap) {
        StringBuffer buffer = new StringBuffer();
        Set<String> keys = dataMap.keySet();

        for(String key : keys) {
            buffer.append(key);
            buffer.append(":");
            Object v = dataMap.get(key);

            buffer.append(String.valueOf(v));
            buffer.append(", ");
        }

        Log.d(TAG, "sended to wear: [" + buffer.toString() + "]");
    }

    /**
     * Maps text from describeLockState to a code: 4 for unlocked, 3 for locked, 0 for null or
     * anything else.
     */
    private int lockStateFromStatus(Object status) {
        int lockState = 0;

        if(status == null) return lockState;

        String lockStatus = status.toString();

        // "unlock" must be tested first because "unlocked closed" also contains "locked"; "locked
        // open" falls through to 3.
        if(lockStatus.contains("unlock")) {
            lockState = 4;   // unlocked
        } else if(lockStatus.contains("locked")) {
            lockState = 3;    // locked
        }

        return lockState;
    }

    /**
     * Yields "locked open", "unlocked closed" and the other two combinations. On a missing key it
     * returns null instead.
     */
    private String describeLockState(JSONObject json) {
        String status;

        try {
            boolean locked = json.getBoolean("lockedUI");
            String lockedString = locked ? "locked" : "unlocked";

            boolean opened = json.getBoolean("opened");
            String openedString = opened ? "open" : "closed";

            status = (lockedString + " " + openedString);
        }
        catch(JSONException e) {
            Log.w(TAG, e.getMessage());
            status = null;
        }

        return status;
    }

    /**
     * params[0] is the command word; each following element is a site id whose beacons go under
     * the key "beaconinfo" plus the id.
     */
    private void sendBeaconInfo(String[] params) {
        try {
            DataHandler dh = DataHandler.getInstance();

            PutDataMapRequest putDataRequest = PutDataMapRequest.create("/myport_beacons");
            DataMap dataMap = putDataRequest.getDataMap();

            int siteId;

            for(int i = 1; i < params.length; i++) {
                // A non-numeric id throws out of the loop into the outer catch, so nothing is sent
                // for the whole request.
                siteId = Integer.parseInt(params[i]);

                try {
                    HashMap<iBeaconKey, IBeaconEntity> beaconList = dh.getBeacons(siteId);
                    dataMap.putString("beaconinfo" + siteId, buildBeaconInfo(siteId, beaconList));
                }
                catch (Exception e) {
                    // A site whose beacon lookup throws is skipped, and the other sites are still
                    // included.
                    Log.d(TAG, "no beacons for site " + siteId + " exc:" + e.getMessage());
                }
            }

            dataMap.putLong("timestamp", new Date().getTime());
            // Beacon info, the beacon site list and cloud cards all use "/myport_beacons", so a
            // later put replaces the item an earlier one stored there.
            sendDataRequest(putDataRequest);
            sendDataMapToWear(dataMap);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    private void sendDataRequest(PutDataMapRequest request) {
        PutDataRequest putDataReq = request.asPutDataRequest();
        // Urgent puts are synced right away instead of being batched.
        putDataReq.setUrgent();
        com.google.android.gms.wearable.Wearable.getDataClient(this).putDataItem(putDataReq)
                .addOnSuccessListener(this);
    }

    private void sendLockState(int state, String lockTID) {
        if(lockDataRequest == null) {
            lockDataRequest = PutDataMapRequest.create("/lock");
        }

        DataMap dataMap = lockDataRequest.getDataMap();
        // State is -1 when polling gave up, 0 when a fetch failed or its response lacked tid, and
        // otherwise the lockStateFromStatus code.
        dataMap.putInt("state", state);
        dataMap.putString("locktid", lockTID);

        sendDataRequest(lockDataRequest);
    }

    private class LockStatusPollTask extends TimerTask {
        private final SiteEntity site;
        private final String lockTID;

        public LockStatusPollTask(SiteEntity site, String lockTID) {
            this.site = site;
            this.lockTID = lockTID;
        }


        @Override
        public void run() {
            // Runs on the Timer thread; fetches happen on runs 1 to 10, and the 11th run sends -1
            // and stops rescheduling, roughly 22 seconds after the command.
            pollCount++;
            if (pollCount > 10) {
                sendLockState(-1, lockTID);
            }
            else {
                try {
                    CloudApi.fetchLockState(Long.parseLong(lockTID), site.getSiteId(), new CloudApi.ResultCallback() {
                        @Override
                        public void onResult(Object data, boolean ok) {
                            JSONObject resp = ApiResponse.asJsonObject(ok, data);

                            if(ok)
                            {
                                try {
                                    String status = describeLockState(resp);
                                    // The tid from the response, not the requested one, is sent
                                    // back.
                                    String tid = resp.getString("tid");

                                    // The response may arrive after later runs have raised the
                                    // counter, so the counter is checked again here and reported
                                    // as -1 past ten.
                                    if(pollCount > 10) {
                                        sendLockState(-1, tid);
                                    } else {
                                        sendLockState(lockStateFromStatus(status), tid);
                                    }

                                    return;
                                }
                                catch (Exception e) {
                                    Log.e(TAG, e.getMessage());
                                }
                            }

                            // Reached when the call failed or reading tid threw; sends state 0
                            // with a null lock id.
                            sendLockState(0, null);
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage());
                }

                // Rescheduled whatever the fetched state or any exception above, so polling
                // continues until the counter passes ten.
                pollTimer.schedule(new LockStatusPollTask(site, lockTID), 2000);
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        // Payload bytes are decoded with the platform default charset.
        String payload = new String(messageEvent.getData());
        String path = messageEvent.getPath();

        Log.d(TAG, "Wear onMessageReceived [path: " + path + ", payload: " + payload + "]");
        // Any exception from a handler, including parse errors, is logged here and the message is
        // dropped.
        try {
            if(path.equals("/lock")) {
                handleLockFromWear(payload);
            } else if(path.equals("/myport_info")) {
                sendInfoToWear();
            } else if(path.equals("/myport_beacons")) {
                handleBeaconsMessage(payload);
            } else if(path.equals("/myport_sites")) {
                handleSitesMessage();
            } else if(path.equals("/sonnerie_data")) {
                handleSonnerieData(payload);
            } else if(path.equals("/myport_config")) {
                handleConfigFromWear(payload);
            } else {
                Log.w(TAG, "invalid path received: " + path);
            }

        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    private void sendSites() {
        // Builds "id|name#" per site, e.g. sites 12 Home and 15 Office give "12|Home#15|Office#";
        // nothing is sent when there are no sites.
        StringBuffer sitenamestring = new StringBuffer();

        List<SiteEntity> sites = DataHandler.getInstance().getSiteList();

        for (SiteEntity s : sites) {
            int siteId = s.getSiteId();

            sitenamestring.append(siteId);
            sitenamestring.append("|");
            sitenamestring.append(s.getName());
            sitenamestring.append("#");
        }

        if (sitenamestring.length() > 0) {
            PutDataMapRequest putDataRequest = PutDataMapRequest
                    .create("/myport_sites");
            DataMap dataMap = putDataRequest.getDataMap();
            dataMap.putString("sitenames", sitenamestring.toString());
            dataMap.putLong("timestamp", new Date().getTime());

            sendDataRequest(putDataRequest);
            sendDataMapToWear(dataMap);
        }
    }

    private void sendBeaconSiteIds() {

        StringBuffer sitenamestring = new StringBuffer();

        List<SiteEntity> sites = DataHandler.getInstance().getSiteList();

        for (SiteEntity s : sites) {
            int siteId = s.getSiteId();

            try {
                // Only sites with a non-empty beacon map are listed, as "id|", e.g. "12|15|"; a
                // site whose lookup throws is skipped.
                Map<?, ?> beacons = DataHandler.getInstance().getObjectsMapForKey(DataHandler.DATA_TYPE_IBEACONS, siteId);

                // send siteid only if beaconinfo is available for sending
                if(beacons != null && beacons.size() > 0) {
                    sitenamestring.append(siteId);
                    sitenamestring.append("|");
                }
            }
            catch (Exception e) {
                Log.d(TAG, "NO Beacon Info for Site: " + siteId);
            }
        }

        // Sends nothing when no site has beacons.
        if (sitenamestring.length() > 0) {
            PutDataMapRequest putDataRequest = PutDataMapRequest
                    .create("/myport_beacons");
            DataMap dataMap = putDataRequest.getDataMap();
            dataMap.putString("sites", sitenamestring.toString());
            dataMap.putLong("timestamp", new Date().getTime());
            sendDataRequest(putDataRequest);
            sendDataMapToWear(dataMap);
        }
    }

    /**
     * Collects cloud cards for site ids params[1] onward into one shared DataMap; cards cached on
     * the phone go out together at the end of run, while each server-fetched card triggers its own
     * put of everything collected so far.
     */
    private class CloudCardSyncThread extends Thread {

        private final String[] params;
        private PutDataMapRequest putDataRequest;
        private DataMap dataMap;
        private final DataHandler dataHandler;

        public CloudCardSyncThread(String[] params) {
            this.params = params;
            AppPreferences.getInstance(getApplicationContext()).getPtCloudToken();
            this.dataHandler = DataHandler.getInstance();
        }

        @Override
        public void run() {

            // Created on each run; the fetch callbacks below keep writing into this same map after
            // run returns.
            putDataRequest = PutDataMapRequest.create("/myport_beacons");
            dataMap = putDataRequest.getDataMap();
            String siteId;

            for (int i = 1; i < params.length; i++) {

                try {
                    siteId = params[i];
                    String card = getCloudCardFromPhone(siteId);

                    if (card == null) {
                        //request card to server and after send it to the wear device
                        CloudApi.fetchCloudCard(Integer.parseInt(siteId), 720, new CloudApi.ResultCallback() {
                            @Override
                            public void onResult(Object data, boolean ok) {

                                JSONObject cloudData = ApiResponse.asJsonObjectChecked(ok, data, true);

                                if (cloudData != null) {
                                    try {
                                        String expiredMinutes = cloudData.getString("expiredMinutes");
                                        // Validity counts from the moment the response arrives,
                                        // e.g. expiredMinutes "720" ends 43,200,000 ms later.
                                        long expMinutes = Integer.parseInt(expiredMinutes) * 60 * 1000;
                                        long endValid = new Date().getTime() + expMinutes;
                                        String card = cloudData.getString("card");
                                        String svId = cloudData.getString("siteid");

                                        // The key uses the site id mapped back from the server's
                                        // siteid field rather than the loop's id.
                                        int siteId = dataHandler.svId2siteId(svId);

                                        dataMap.putString("cloudcard" + siteId, card + "|c|" + endValid);

                                        // Re-sends the whole map, cached cards included, each time
                                        // a fetched card arrives; a failed or unreadable fetch
                                        // sends nothing for that site.
                                        sendBeaconData();

                                    } catch (Exception e) {
                                        //dont send card
                                    }
                                }
                            }
                        });

                        Log.d(TAG, "Cloudcard for siteId: " + siteId + " not on phone, load from server");
                    } else {
                        dataMap.putString("cloudcard" + siteId, card);
                        Log.d(TAG, "Cloudcard for siteId: " + siteId + " is on phone");
                    }

                } catch (Exception e) {
                    Log.w(TAG, e.getMessage());
                }
            }

            // Skipped when every card still awaits the server and no callback has arrived yet;
            // those callbacks send the map themselves.
            if (!dataMap.isEmpty()) sendBeaconData();
        }

        private void sendBeaconData() {
            dataMap.putLong("timestamp", new Date().getTime());
            sendDataRequest(putDataRequest);
            sendDataMapToWear(dataMap);
        }
    }

    @Override
    public void onSuccess(DataItem dataItem) {
        // Only logs; a failed put has no listener.
        Log.d(TAG, "Sending dataItem was successful: " + dataItem);
    }

    @Override
    public void onPeerConnected(Node connectedNode) {
        // Only logs the peer; nothing is pushed to the wearable on connect.
        super.onPeerConnected(connectedNode);

        String id = connectedNode.getId();
        String name = connectedNode.getDisplayName();

        Log.d(TAG, "Connected peer name & ID: " + name + "|" + id);
    }
}
