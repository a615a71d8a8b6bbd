/*
 * Ties a beacon scanner, a store of access cards and elevator actions together and links them to
 * app-wide JSON events. start builds a CardsManager, then a BeaconManager and NavigationActions
 * that use it, replaces the position tracker, starts a periodic tick that drops expired cards and
 * registers five receivers. stop shuts these down in turn and clears the fields. Incoming events
 * add, remove or refresh cards and beacon data, pass property changes on, or trigger requests for
 * notifications. The static post methods turn beacon and card data into JSON events.
 */
package app.navigation;

import android.content.Intent;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.IBeaconEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.model.iBeaconKey;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.beacon.BeaconManager;
import app.beacon.BeaconManagerMaster;
import app.cards.AccessCard;
import app.cards.CardConstants;
import app.cards.CardsManager;
import app.lifecycle.AppStateManager;
import app.notification.AppNotifications;
import beacon.Beacon;
import beacon.BeaconKey;
import beacon.BeaconUtils;
import beacon.Service2;
import calls.ResultCodes;
import expression.Value;
import positioning.PositionTracker;
import logging.AppLog;
import timing.TimedValue;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationManager {

    /**
     * Field names for the JSON payloads that this class builds and sends.
     */
    public static String beaconIdKey = "beaconId";
    public static String nameKey = "name";
    public static String textKey = "text";
    public static String typeKey = "type";
    public static String expiredKey = "expired";
    public static String keyKey = "key";
    public static String extraKey = "extra";
    public static String floorKey = "floor";
    public static String zoneKey = "zone";
    public static String hwKey = "hw";
    public static String servicesKey = "services";

    /**
     * Event names for AppNotifications. start also listens on beaconNotificationEvent, so payloads
     * sent by postBeaconNotification come back into beaconNotificationReceiver.
     */
    public static String modeStartFailedEvent = "BleModeStartFailed";
    public static String rssiChangedEvent = "BleRssiChanged";
    public static String rssiDistanceChangedEvent = "BleRssiDistanceChanged";
    public static String bleActionEvent = "BleAction";
    public static String bleActionExecutedEvent = "BleActionExecuted";
    public static String siteChangedEvent = "BleSiteChanged";
    public static String beaconNotificationEvent = "BleBeaconNotification";
    public static String accessNotificationEvent = "BleAccessNotification";
    public static String infoNotificationEvent = "BleInfoNotification";

    public static String RSSI_KEY = "rssi";
    public static String PROBABILITY_KEY = "probability";
    public static String NOTIFICATION_TYPE_KEY = "notificationType";
    public static String RSSI_DISTANCE_KEY = "rssiDistance";
    public static String SITE_ID_KEY = "siteId";

    private static final String TAG = "NavigationManager";

    /**
     * Created on the first start and closed and cleared by stop. Receivers and the tick check it
     * for null and return early until start has run.
     */
    private CardsManager cloudClient;
    private BeaconManager beaconManager;
    private NavigationActions elevatorActions;
    private PositionTracker positionTracker;

    /**
     * Runs notifyClientTick at a fixed rate. It is created once by start and shut down and cleared
     * by stop.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Handles cloudCardEvent. The payload is a JSON string with card, expiredMinutes, siteId or
     * siteid, and type, and invalid JSON is dropped silently.
     */
    AppNotificationsReceiver cardReceiver =
            new AppNotificationsReceiver(new AppNotificationsReceiver.NotificationCallback() {
        @Override
        public void onNotification(String action, Intent intent, Object data) {
            JSONObject json = null;
            try {
                json = new JSONObject((String) data);
            } catch (JSONException jex) {
                return;
            }
            String identifier = json.optString("card", "");
            double timeout = json.optDouble("expiredMinutes", 0.0);
            int siteId = json.optInt("siteId", BeaconUtils.unsetSiteId);
            String name = json.optString("type", "");
            // Drops the payload when the card identifier is empty or when expiredMinutes is zero
            // or negative.
            if (identifier == null || identifier.isEmpty() || 0.0 >= timeout) {
                AppLog.log(TAG, "NavigationManager::onCloudCardNotification unexprected data " + json.toString());
                return;
            }
            // When there is no numeric siteId, the site is found instead from the string under the
            // lower-case key "siteid". If no site matches, the card is dropped.
            if (BeaconUtils.unsetSiteId == siteId) {
                DataEntity site = DataHandler.getInstance().findSiteWithSvid(json.optString("siteid", ""));
                if (site == null) {
                    AppLog.log(TAG, "NavigationManager::onCloudCardNotification unexprected data !site " + json.toString());
                    return;
                }
                siteId = site.getSiteId();
            }
            // A type of "safe" maps to SITE_ONE. Any other type, including a missing one, maps to
            // SITE_TWO.
            int type = CardConstants.SITE_TWO;
            if ("safe".equals(name)) {
                type = CardConstants.SITE_ONE;
            }
            boolean inForeground = AppStateManager.getInstance().isInForeground();
            if (cloudClient == null) {
                return;
            }
            // The cast truncates to whole minutes, so 2.9 becomes 2. The duration is then limited
            // to Integer.MAX_VALUE milliseconds.
            long milliseconds = Math.min(TimedValue.minutesToMillis(
                    Math.min((long) timeout, Integer.MAX_VALUE)), Integer.MAX_VALUE);
            cloudClient.addCard(siteId, type, identifier, (int) milliseconds, inForeground);
            // While the app is in the background, a SITE_ONE card is also updated as a SITE_TWO
            // card with the same identifier and duration.
            if (!inForeground && CardConstants.SITE_ONE == type) {
                cloudClient.updateCard(siteId, CardConstants.SITE_TWO, identifier, (int) milliseconds, true);
            }
        }
    });

    /**
     * Handles cloudCardClearEvent. With no siteId every card is cleared; otherwise the card of
     * that site and type is removed, and the type defaults to SITE_THREE.
     */
    AppNotificationsReceiver siteReceiver =
            new AppNotificationsReceiver(new AppNotificationsReceiver.NotificationCallback() {
        @Override
        public void onNotification(String action, Intent intent, Object data) {
            if (data == null) {
                return;
            }
            JSONObject json = null;
            try {
                json = new JSONObject((String) data);
            } catch (JSONException jex) {
                return;
            }
            int siteId = json.optInt("siteId", BeaconUtils.unsetSiteId);
            int type = json.optInt("type", CardConstants.SITE_THREE);
            // The field is read once, so the null check and the call both use the same reference
            // even if stop clears the field in between.
            CardsManager tempClient = cloudClient;
            if (tempClient == null) {
                return;
            }
            if (BeaconUtils.unsetSiteId == siteId) {
                tempClient.clearCards();
            } else {
                tempClient.removeCard(siteId, type);
            }
        }
    });

    /**
     * Handles beaconDbEvent by loading value into the beacon database of the given site. optInt
     * returns 0 when "siteid" is missing.
     */
    AppNotificationsReceiver dataReceiver =
            new AppNotificationsReceiver(new AppNotificationsReceiver.NotificationCallback() {
        @Override
        public void onNotification(String action, Intent intent, Object data) {
            JSONObject json = null;
            try {
                json = new JSONObject((String) data);
            } catch (JSONException jex) {
                return;
            }
            int siteId = json.optInt("siteid");
            String value = json.optString("value", "");
            if (BeaconUtils.unsetSiteId != siteId && !value.isEmpty()) {
                beaconManager.refreshBeaconDb(value, siteId);
            }
        }
    });

    /**
     * Handles propertyChangedEvent and passes the changed property on to the beacon manager.
     */
    AppNotificationsReceiver backgroundReceiver =
            new AppNotificationsReceiver(new AppNotificationsReceiver.NotificationCallback() {

        // Writes into one-element arrays, because a lambda cannot assign the enclosing method's
        // local variables.
        private static void store(String[] names, int[] ids, long[] timestamps,
                                  Object[] values, String name, int id, long timestamp, Object value) {
            names[0] = name;
            ids[0] = id;
            timestamps[0] = timestamp;
            values[0] = value;
        }

        @Override
        public void onNotification(String action, Intent intent, Object data) {
            if (data == null) {
                return;
            }
            String[] name = new String[1];
            Object[] pvalue = new Object[1];
            int[] recordId = new int[1];
            long[] timestamp = new long[1];
            try {
                // If the dispatcher calls back more than once, each call overwrites slot 0, so the
                // last property wins.
                AppNotifications.dispatchJsonEvent(new JSONObject((String) data),
                        (nam, id, ts, val) -> {
                    store(name, recordId, timestamp, pvalue, nam, id, ts, val);
                });
            } catch (JSONException jex) {
                jex.printStackTrace();
            }

            // Only a backgroundMode change sent by AppStateManager counts here. A false value,
            // meaning the app left background mode, confirms the cards.
            if (intent.hasExtra("sender")
                    && intent.getExtras().getString("sender")
                        .equals(AppStateManager.class.getSimpleName())
                    && "backgroundMode".equals(name[0])) {
                if (!((Boolean) pvalue[0]) && cloudClient != null) {
                    cloudClient.notifyConfirmed();
                }
            }

            // The value goes on as 1 or 0. Any exception, such as a failed cast when no Boolean
            // was stored, is swallowed and the setting is not passed on.
            if (beaconManager != null) {
                try {
                    beaconManager.updateSetting(name[0], recordId[0], timestamp[0],
                            ((Boolean) pvalue[0]) ? 1 : 0);
                } catch (Exception ex) {
                    // ignored
                }
            }
        }
    });

    /**
     * Handles beaconNotificationEvent by its notificationType: 4 requests site notifications, 5
     * requests access notifications for a site and beacon, 2 asks the cards manager to go active,
     * and 1 saves the background mode and requests application value notifications. Any other type
     * is ignored.
     */
    AppNotificationsReceiver beaconNotificationReceiver =
            new AppNotificationsReceiver(new AppNotificationsReceiver.NotificationCallback() {
        @Override
        public void onNotification(String action, Intent intent, Object data) {
            JSONObject json = null;
            try {
                json = new JSONObject((String) data);
            } catch (JSONException jex) {
                return;
            }
            int messageId = json.optInt(NOTIFICATION_TYPE_KEY);

            switch (messageId) {
            case 4:
                int siteId = json.optInt(SITE_ID_KEY, DataEntity.c_entityNoSiteId);
                DataHandler.getInstance().requestSiteNotifications(siteId);
                break;

            case 5:
                siteId = json.optInt(SITE_ID_KEY, DataEntity.c_entityNoSiteId);
                // optInt reads the id as an int, and it is then widened to long.
                long beaconId = json.optInt(beaconIdKey, BeaconUtils.unsetId);
                DataHandler.getInstance().requestAccessNotifications(siteId, beaconId);
                break;

            case 2:
                if (!cardsRequested) {
                    cardsRequested = true;
                    cardsRequested = false;
                    if (cloudClient != null) {
                        AnalyticsTracker.trackFeature(Feature.BEACONS, "Request Cards");
                        AppLog.log(TAG, "onBeaconNotification RequestCards");
                        cloudClient.notifyActive();
                    }
                }
                break;

            case 1:
                if (!applicationValueRequested) {
                    applicationValueRequested = true;
                    AppLog.log(TAG, "NavigationManager::onBeaconNotification RequestApplicationValue");
                    applicationValueRequested = false;
                    AppStateManager.getInstance().saveBackgroundMode();
                    DataHandler.getInstance().requestApplicationValueNotifications();
                }
                break;
            }
        }
    });

    /**
     * Guards for the type 1 and type 2 requests. stop resets both.
     */
    private boolean applicationValueRequested = false;
    private boolean cardsRequested = false;

    public NavigationManager() {
    }

    /**
     * Maps the Bool, Int and String kinds to Boolean, Long and String. Any other kind gives null.
     */
    public static Object parseValue(Value pvalue) {
        if (pvalue.getKind() == Value.ValueType.Bool) {
            boolean value = pvalue.asBool();
            return Boolean.valueOf(value);
        } else if (pvalue.getKind() == Value.ValueType.Int) {
            long svalue = pvalue.asLong();
            return Long.valueOf(svalue);
        } else if (pvalue.getKind() == Value.ValueType.String) {
            String value = pvalue.toString();
            return value;
        } else if (pvalue.getKind() == Value.ValueType.String) {
            UUID key = UUID.fromString(pvalue.toString());
            return key;
        }
        return null;
    }

    /**
     * Callback from findFirstCard. With no card the caller gets NO_CARD. Otherwise the caller gets
     * IN_PROGRESS first, and then the same callback goes to beaconManager.publishCard, so it may
     * receive more results later.
     */
    private void onCardPublished(int siteId, long beaconId,
                                 BeaconManagerMaster.ResultCallback external,
                                 boolean available, byte[] cardValue, String cardIdentifier) {
        if (!available) {
            AppLog.log(TAG, "NavigationManager::publishCard no card"
                    + " siteId=" + siteId + " beaconId=" +  beaconId);
            external.onResult(ResultCodes.NO_CARD);
            return;
        }
        AppLog.log(TAG, "NavigationManager::publishCard inProgress"
                + " siteId=" + siteId + " beaconId=" + beaconId);
        external.onResult(ResultCodes.IN_PROGRESS);
        beaconManager.publishCard(cardIdentifier, siteId, beaconId, external);
    }

    /**
     * Listener target for the cards manager. postAccessNotification writes its first argument into
     * notificationType, so the site id ends up in that field.
     */
    private void publishCardInfo(int siteId, AccessCard card) {
        postAccessNotification(siteId, card);
    }

    /**
     * Runs on a scheduler thread. It reads the field once into a local so that stop clearing it
     * cannot break the call.
     */
    private void notifyClientTick() {
        CardsManager tempClient = cloudClient;
        if (tempClient != null) {
            tempClient.removeExpired();
        }
    }

    /**
     * Sends the event with requester as the sender. Site and beacon ids are added only when a
     * beacon is given, and text only when it is not null. If any step fails, nothing is sent.
     */
    public static void postBeaconNotification(
            int messageId, BeaconKey beacon, String text, String requester) {
        AppLog.log(TAG, "NavigationManager::postBeaconNotification");
        JSONObject json = new JSONObject();
        try {
            json.put(NOTIFICATION_TYPE_KEY, messageId);
            if (beacon != null) {
                AppLog.log(TAG, "NavigationManager::postBeaconNotification id=" + beacon.getBeaconId());
                json.put(SITE_ID_KEY, beacon.getSiteId());
                json.put(beaconIdKey, beacon.getBeaconId());
            }
            if (text != null) {
                json.put(textKey, text);
            }
            AppNotifications.sendEventFrom(beaconNotificationEvent, requester, json);
        } catch (Exception jex) {
            // ignore
        }
    }

    /**
     * Scanner handler for access notifications, posted to accessNotificationEvent in the same
     * shape as postBeaconNotification.
     */
    public static void accessNotificationEvent(int type, BeaconKey beacon, String text) {
        JSONObject json = new JSONObject();
        try {
            json.put(NOTIFICATION_TYPE_KEY, type);
            if (beacon != null) {
                json.put(SITE_ID_KEY, beacon.getSiteId());
                json.put(beaconIdKey, beacon.getBeaconId());
            }
            if (text != null) {
                json.put(textKey, text);
            }
        } catch (Exception jex) {
            // ignore
        }
        // The send is outside the try, so a payload that was only partly filled is still sent.
        AppNotifications.sendEvent(accessNotificationEvent, json);
    }

    /**
     * Scanner handler for info notifications. The data is already a JSON string (for example a
     * "lift" status) and is posted unchanged to infoNotificationEvent.
     */
    public static void infoNotificationEvent(int type, BeaconKey beacon, String data) {
        // A null data string sends nothing.
        if (data != null) {
            AppNotifications.sendEvent(infoNotificationEvent, data);
        }
    }

    /**
     * State 5 is only logged. For other states the beacon's JSON gets the state, RSSI and
     * probability added before it is sent.
     */
    public static void postRssiChanged(Beacon beacon, int state, int rssi, int probability) {
        if (5 == state) {
            AppLog.log(TAG, "NavigationManager::postRssiChanged advertising lost " + beacon.describe());
            return;
        }
        try {
            JSONObject details = beaconToJson(beacon);
            details.put(NOTIFICATION_TYPE_KEY, state);
            details.put(RSSI_KEY, rssi);
            details.put(PROBABILITY_KEY, probability);
            AppNotifications.sendEvent(rssiChangedEvent, details);
        } catch (Exception jex) {
            // ignore
        }
    }

    /**
     * Sends the beacon's JSON with the state and distance band added. Any failure, including in
     * the log line, is swallowed.
     */
    public static void postRssiDistanceChanged(Beacon beacon, int state, int rssiDistance) {
        try {
            AppLog.log(TAG, "NavigationManager::postRssiDistanceChanged type=" + state
                    + " distance=" + rssiDistance + " beacon floor=" + beacon.getFloor());
            JSONObject details = beaconToJson(beacon);
            details.put(NOTIFICATION_TYPE_KEY, state);
            details.put(RSSI_DISTANCE_KEY, rssiDistance);
            AppNotifications.sendEvent(rssiDistanceChangedEvent, details);
        } catch (Exception jex) {
            // ignore
        }
    }

    /**
     * Expects a non-negative distance. Values 0 to 4 index the table, so 3 gives "Proximity", and
     * 7 falls back to "NotAvailable".
     */
    public static String rssiDistanceName(int distance) {
        final String[] distances = new String[] { "NotAvailable", "VeryFar", "Far",
                "Proximity", "Close"};
        if (distance < distances.length) {
            return distances[distance];
        }
        return distances[0];
    }

    /**
     * Builds the shared beacon payload: site and beacon ids, the key text from toString, the
     * label, floor, zone, hardware type and an array of service names. A failed put leaves that
     * field and any later fields out.
     */
    public static JSONObject beaconToJson(Beacon beacon) {
        JSONObject details = new JSONObject();
        JSONArray services = new JSONArray();
        for (Service2 service: beacon.getServices()) {
            services.put(service.getName());
        }
        try {
            details.put(SITE_ID_KEY, beacon.getSiteId());
            details.put(beaconIdKey, beacon.getBeaconId());
            details.put(keyKey, beacon.toString());
            details.put(nameKey, beacon.getLabel());
            details.put(floorKey, beacon.getFloor());
            details.put(zoneKey, beacon.getZone());
            details.put(hwKey, beacon.getType());
            details.put(servicesKey, services);
        } catch (Exception jex) {
            // ignore
        }
        return details;
    }

    /**
     * Each managed object is created only when its field is null, in order, because BeaconManager
     * takes the cards manager and NavigationActions takes both. The scanner is started and given
     * the entities on every call, and the five receivers are registered each time.
     */
    public void start(String cards, Map<iBeaconKey, IBeaconEntity> entities, boolean inactive) {
        if (cloudClient == null) {
            cloudClient = new CardsManager();

            cloudClient.onStart();
            // Saved cards are loaded only when the string is not null and not empty.
            if (cards != null && 0 < cards.length()) {
                cloudClient.loadCards(cards);
            }

            NavigationManager self = this;
            CardConstants.CardListener listener =
                    (int siteId, AccessCard card) -> {self.publishCardInfo(siteId, card);};
            cloudClient.addListener(this, listener);
        }
        if (beaconManager == null) {
            beaconManager = new BeaconManager(cloudClient);
        }

        beaconManager.start();
        beaconManager.setBeaconEntities(entities);

        if (elevatorActions == null) {
            elevatorActions = new NavigationActions(beaconManager, cloudClient);
            elevatorActions.register();
        }
        // the tracker of an earlier start is stopped, so that its receiver does not stay registered
        if (positionTracker != null) {
            positionTracker.stop();
        }
        // A new tracker is created on every start and uses the application context.
        positionTracker = new PositionTracker();
        positionTracker.start(Application.getAppContext());
         if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(5);
            NavigationManager self = this;
            Runnable tick = () -> {self.notifyClientTick();};
            // The first tick runs at once. After that the period is ResultCodes.TIMEOUT divided by
            // three in seconds, using integer division, so a TIMEOUT of 30 gives a tick every 10
            // seconds.
            scheduler.scheduleAtFixedRate(tick, 0, (int) ResultCodes.TIMEOUT / 3, TimeUnit.SECONDS);
        }

        AppNotifications.registerReceiver(AppNotifications.cloudCardEvent, cardReceiver);
        AppNotifications.registerReceiver(AppNotifications.cloudCardClearEvent, siteReceiver);
        AppNotifications.registerReceiver(AppNotifications.beaconDbEvent, dataReceiver);
        AppNotifications.registerReceiver(AppNotifications.propertyChangedEvent, backgroundReceiver);
        AppNotifications.registerReceiver(beaconNotificationEvent, beaconNotificationReceiver);
    }

    /**
     * Starts scanning only when a beacon manager and its service exist. Otherwise it does nothing.
     */
    public void activateBle() {
        if (beaconManager != null && beaconManager.getService() != null) {
            beaconManager.getService().startScanning(true);
        }
    }

    /**
     * The scheduler stops first, so no new tick starts. Next the receivers are unregistered, so no
     * event can reach managers that are being torn down. The cards manager is closed last, after
     * the beacon manager and actions that were built on it.
     */
    public void stop() {
        AppLog.log(TAG, "NavigationManager::stop");
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }

        AppNotifications.unregisterReceiver(cardReceiver);
        AppNotifications.unregisterReceiver(siteReceiver);
        AppNotifications.unregisterReceiver(dataReceiver);
        AppNotifications.unregisterReceiver(backgroundReceiver);
        AppNotifications.unregisterReceiver(beaconNotificationReceiver);

        if (beaconManager != null) {
            beaconManager.stop(true);
            beaconManager = null;
        }
        if (elevatorActions != null) {
            elevatorActions.unregister();
            elevatorActions = null;
        }

        if (cloudClient != null) {
            cloudClient.close();
            cloudClient = null;
        }
        if (positionTracker != null) {
            positionTracker.stop();
            positionTracker = null;
        }

        // Resets the flags so that a later start begins from the same state as a new instance.
        applicationValueRequested = false;
        cardsRequested = false;
    }

    /**
     * Passes the call on asynchronously. Before start, or after stop, it only logs.
     */
    public void callElevator(long siteId, long groupId, long elevatorId,
            int floor, long beaconId) {
        if (elevatorActions == null) {
            AppLog.log(TAG, "NavigationManager::callElevatorBle !m_actions");
            return;
        }
        elevatorActions.callElevatorAsync(siteId, groupId, elevatorId,
                floor, beaconId);
    }

    public BeaconManager getBeaconManager() {
        return beaconManager;
    }

    public CardsManager getCloudClient() {
        return cloudClient;
    }

    /**
     * A null value is ignored. start must have run, because beaconManager is used without a check.
     */
    public void setSiteValue(String value, int siteId) {
        if (value == null) {
            return;
        }
        beaconManager.refreshBeaconDb(value, siteId);
    }

    /**
     * Writes accessGroupId into the notificationType field. The payload is sent even if filling it
     * failed part way.
     */
    public void postAccessNotification(int accessGroupId, AccessCard card) {
        JSONObject json = new JSONObject();
        try {
            json.put(NOTIFICATION_TYPE_KEY, accessGroupId);
            json.put(SITE_ID_KEY, card.getSiteId());
            json.put(typeKey, card.getType());
            json.put(textKey, card.getData());
            json.put(expiredKey, card.getExpiry());

        } catch (Exception jex) {
            // ignore
        }
        AppNotifications.sendEvent(accessNotificationEvent, json);
    }

    /**
     * Before start, or after stop, the callback gets NOT_READY. Otherwise the three card types are
     * passed in the order SITE_ONE, SITE_TWO, SITE_THREE, and onCardPublished reports the outcome.
     */
    public void publishCard(int siteId, long beaconId, BeaconManagerMaster.ResultCallback callback) {
        if (cloudClient == null || beaconManager == null) {
            AppLog.log(TAG, "NavigationManager::publishCard not ready"
                + " siteId=" + siteId + " beaconId=" + beaconId);
            callback.onResult(ResultCodes.NOT_READY);
            return;
        }
        ArrayList<Integer> cardTypes = new ArrayList<>();
        cardTypes.add(CardConstants.SITE_ONE);
        cardTypes.add(CardConstants.SITE_TWO);
        cardTypes.add(CardConstants.SITE_THREE);

        NavigationManager self = this;
        cloudClient.findFirstCard(siteId, cardTypes,
                (boolean isAvailable, byte[] cardValue, String cardIdentifier)
                        -> self.onCardPublished(siteId, beaconId, callback,
                            isAvailable, cardValue, cardIdentifier));
    }

    /**
     * Resets the scanner and marks the cards manager active. Each step is skipped when its manager
     * has not been created.
     */
    public void requestNotifications() {
        AppLog.log(TAG, "NavigationManager::requestNotifications");
        if (beaconManager != null) {
            beaconManager.resetScanner();
        }

        if (cloudClient != null) {
            cloudClient.notifyActive();
        }
    }

    /**
     * Pauses or resumes the elevator actions. Before start, or after stop, it only logs.
     */
    public void skipActions(boolean skip) {
        if (elevatorActions != null) {
            AppLog.log(TAG, "NavigationManager::skipActions " + skip);
            elevatorActions.setPaused(skip);
        } else {
            AppLog.log(TAG, "NavigationManager::skipActions !m_actions " + skip);
        }
    }
}
