/*
 * Ties together a beacon database, a beacon scanner and a master service. The constructor feeds
 * beacons loaded by the database into the scanner and sends scanner notifications on as navigation
 * events. start adds listeners for actions, executed actions and site changes, starts the scanner,
 * creates the service if there is none and schedules refresh on a thread pool; stop reverses this
 * and resets the per-run flags. updateBeaconDb reloads a site only when the SHA-256 hex of its
 * token differs from the one stored, and clears that site's old beacons first. The public action
 * methods go through executeAction, which finds the beacon and either passes the service to the
 * caller or reports a result code.
 */
package app.beacon;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.model.IBeaconEntity;
import com.brilanex.mobile.myport.model.iBeaconKey;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;

import beacon.Beacon;
import beacon.BeaconKey;
import beacon.BeaconUtils;
import beacon.BeaconDbManager;
import beacon.Service2;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import calls.ResultCodes;
import calls.BeaconStateListener;

import expression.Value;

import app.cards.CardsManager;

import app.navigation.NavigationManager;

import app.notification.AppNotifications;

import logging.AppLog;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.beacon2.BeaconAction;

import org.json.JSONObject;

public class BeaconManager {
    /**
     * Start retry budget: -1 means no start is pending. start sets it to 5 only when it is
     * negative, so a restart from retryStart keeps the lowered count, and stop(false) sets it back
     * to -1.
     */
    private int startRetry = -1;
    private BeaconDbManager beaconDb;
    private BeaconManagerMaster beaconService;

    private BeaconStateListener beaconScanner;
    private boolean busy = false;
    /**
     * Makes a type 3 notification send tracking values at most once per run; stop clears it so the
     * next run sends them again.
     */
    private boolean trackingValuesSent = false;
    /**
     * Maps a site id to the SHA-256 hex of the last token loaded for it, so updateBeaconDb can
     * skip a reload when the token has not changed.
     */
    private Map<Integer, String> siteHashes = new HashMap<Integer, String>();

    /**
     * Non-null only between start and stop; while it is set, a later start does not schedule a
     * second refresh loop.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Created once, on the first start that creates a service, and reused after releaseService
     * unregisters it.
     */
    AppNotificationsReceiver notificationReceiver;

    /**
     * The scanner and the manager share one database. Access and info notifications go straight to
     * NavigationManager, while all other notification types pass through onBeaconNotification.
     */
    public BeaconManager(CardsManager cardsManager) {
        beaconDb = new BeaconDbManager();
        beaconScanner = new BeaconStateListener(beaconDb, cardsManager);
        beaconDb.setListener(this::onBeaconLoaded);
        beaconScanner.setAccessNotificationHandler(NavigationManager::accessNotificationEvent);
        beaconScanner.setInfoNotificationHandler(NavigationManager::infoNotificationEvent);
        beaconScanner.setNotificationHandler((type, beaconKey, data) -> onBeaconNotification(type, beaconKey, data));
    }

    /**
     * Resets the scanner's state without calling its stop, so the service and scheduler keep
     * running.
     */
    private void stopScanner() {
        if (beaconScanner != null) beaconScanner.reset();
    }

    /**
     * Driven by modeStartFailedEvent. startRetry below zero means no start is pending, so the
     * event is ignored. Starting from 5, failures bring the counter to 4, 3, 2 and 1, each time
     * restarting with stop(true), which keeps the counter. The fifth failure reaches 0, stops for
     * good and posts beaconsStoppedEvent.
     */
    private void retryStart() {
        if (startRetry < 0) {
            AppLog.info("BeaconManager", "BeaconManager::startFailedQueued");
            return;
        }

        startRetry--;
        if (startRetry == 0) {
            AppLog.info("BeaconManager", "BeaconManager::startFailedQueued");

            stop(false);
            AppNotifications.postEventNoEntity(AppNotifications.beaconsStoppedEvent, BeaconManager.class.getSimpleName(), null);
        } else {
            AppLog.info("BeaconManager", "BeaconManager::startFailedQueued retry, startRetry=" + startRetry);

            stop(true);
            if (startRetry > 0) {
                AppLog.info("BeaconManager", "BeaconManager::startFailedQueued start again, startRetry=" + startRetry);
                start();
            } else {
                AppLog.info("BeaconManager", "BeaconManager::startFailedQueued skip start again");
            }
        }
    }

    private void updateBeaconDb(String token, int siteId) {
        if (beaconDb == null) {
            AppLog.info("BeaconManager", "BeaconManager::updateBeaconDbQueued !m_beaconDb siteId=" + siteId);
            return;
        }

        // Only the digest is kept, in siteHashes, and it is compared against the digest of the
        // next token for the same site.
        String hash = BeaconUtils.sha256Hex(token);

        // For example, two calls for site 7 with the same token: the first reloads, the second
        // returns here. A different token, or any call after stop has cleared the map, reloads
        // again.
        if (siteHashes.containsKey(siteId) && hash.equals(siteHashes.get(siteId))) {
            AppLog.info("BeaconManager", "BeaconManager::updateBeaconDbQueued already done siteId=" + siteId + " " + hash);
            return;
        }

        AppLog.info("BeaconManager", "BeaconManager::updateBeaconDbQueued siteId=" + siteId + " " + hash);

        // The hash is stored before loading finishes, and the failure path does not remove it, so
        // the same token is skipped later even if this load fails.
        siteHashes.put(siteId, hash);
        // Old beacons are cleared from the database, and notifyBeaconChanged removes each of them
        // from the scanner; the scanner then drops the whole site before the new load starts.
        beaconDb.clearSite(siteId, this::notifyBeaconChanged);
        beaconScanner.removeSite(siteId);
        // A successful or failed load is passed to the scanner through onSiteSynced or
        // onSiteSyncFailed, both bound to this siteId.
        beaconDb.loadBeaconDb(token, siteId, new ActionCallbackHolder(this), (object) -> onSiteSynced(siteId, object), (object) -> onSiteSyncFailed(siteId, object));
        beaconScanner.requestSiteUpdate(siteId, (object) -> onSiteRemoteUpdate(siteId, object));
    }

    /**
     * The receiver is unregistered only when a service exists, which matches start registering it
     * only when it creates a service.
     */
    private void releaseService() {
        if (beaconService != null) {
            if (notificationReceiver != null) Application.getInstance().unregisterReceiver(notificationReceiver);
            beaconService.destroy();
            beaconService = null;
        }
    }

    /**
     * For each executeAction call, exactly one of these two methods runs, synchronously, inside
     * that call.
     */
    private interface ActionCallback {
        void execute(BeaconManagerMaster service);
        void onFailure(int errorCode);
    }

    @SuppressLint("DefaultLocale")
    private void executeAction(String actionName, int siteId, long beaconId, ActionCallback callback) {
        if (beaconDb == null) {
            AppLog.error("BeaconManager", String.format("no beaconDb action=%s", actionName));
            callback.onFailure(ResultCodes.beaconNotFound);
            return;
        }

        Beacon beacon = beaconDb.findBeacon(siteId, beaconId);
        if (beacon == null) {
            AppLog.info("BeaconManager", String.format("beacon=%d was not found siteId=%d action=%s", beaconId, siteId, actionName));
            callback.onFailure(ResultCodes.beaconNotFound);
            return;
        }

        // The master type is checked first, so a beacon with both service types takes this branch
        // and fails after its analytics are tracked.
        if (beacon.hasServiceType(BeaconUtils.typeMaster)) {
            AnalyticsTracker.trackFeatureProperty(Feature.BEACONS, Feature.EventProperty.BEACON_ACTION_MASTER, actionName);
            for (Service2 s : beacon.getServices()) {
                AnalyticsTracker.trackFeatureProperty(Feature.BEACONS, Feature.EventProperty.MASTER_SERVICES, s.getName());
            }
            callback.onFailure(ResultCodes.serviceUnavailable);
        } else if (beacon.hasServiceType(BeaconUtils.typeSlave)) {
            AnalyticsTracker.trackFeatureProperty(Feature.BEACONS, Feature.EventProperty.BEACON_ACTION_SLAVE, actionName);
            for (Service2 s : beacon.getServices()) {
                AnalyticsTracker.trackFeatureProperty(Feature.BEACONS, Feature.EventProperty.SLAVE_SERVICES, s.getName());
            }
            if (beaconService != null) {
                callback.execute(beaconService);
            } else {
                AppLog.warning("BeaconManager", String.format("!master action=%s beacon=%s", actionName, beacon.getLabel()));
                callback.onFailure(ResultCodes.serviceUnavailable);
            }
        } else {
            AppLog.error("BeaconManager", String.format("not supported beacon=%s", beacon.getLabel()));
            callback.onFailure(ResultCodes.notSupported);
        }
    }

    private void onBeaconLoaded(Beacon beacon) {
        beaconScanner.addBeacon(beacon);
    }

    /**
     * The receiver is registered only for modeStartFailedEvent, so the event name, intent and
     * params are not read.
     */
    private void onAppNotification(String event, Intent intent, Object params) {
        retryStart();
    }

    /**
     * Passed to clearSite as a per-beacon callback, so each cleared beacon also leaves the
     * scanner.
     */
    private void notifyBeaconChanged(Beacon beacon) {
        beaconScanner.removeBeacon(beacon);
    }

    private void onSiteSynced(int siteId, JSONObject json) {
        beaconScanner.onSiteLoaded(siteId, json);
    }

    private void onSiteSyncFailed(int siteId, JSONObject object) {
        beaconScanner.onSiteLoadFailed(siteId, object);
    }

    /**
     * getOrCreateBeacon makes sure a remote update has a beacon to apply to, even for a site that
     * has none loaded yet.
     */
    private void onSiteRemoteUpdate(int siteId, JSONObject payload) {
        Beacon beacon = beaconDb.getOrCreateBeacon(siteId);
        beaconScanner.onSiteUpdated(beacon, payload);
    }

    /**
     * Turns a scanner action into a bleActionEvent payload with the site, target, key, name,
     * description, parsed states, floor and zone.
     */
    private void onBeaconAction(BeaconAction action) {

        JSONObject actionParams = new JSONObject();
        try {
            Set<Map.Entry<String, Value>> attributes = action.getStates().entrySet();

            for (Map.Entry<String, Value> entry : attributes) {
                // States whose parsed value is null are left out of the extra object.
                if (NavigationManager.parseValue(entry.getValue()) != null)
                    actionParams.put(entry.getKey(), NavigationManager.parseValue(entry.getValue()));
            }

            // Floor and zone keep their unset values unless the target is below hashMask and is
            // found in the database; targets at or above hashMask are never looked up.
            long floorId = BeaconUtils.unsetLongMask;
            long zoneId = BeaconUtils.unsetLong;
            if (BeaconUtils.hashMask.compareTo(BigInteger.valueOf(action.getTarget())) > 0) {
                Beacon foundBeacon = beaconDb.findBeacon(action.getSiteId(), action.getTarget());
                if (foundBeacon == null) {
                    AppLog.info("BeaconManager", "BeaconManager::onBeaconAction beacon was not found");
                } else {
                    floorId = foundBeacon.getFloor();
                    zoneId = foundBeacon.getZone();
                }
            }

            JSONObject args = new JSONObject();
            args.put(NavigationManager.SITE_ID_KEY, action.getSiteId());
            args.put(NavigationManager.beaconIdKey, action.getTarget());
            args.put(NavigationManager.keyKey, action.getKey());
            args.put(NavigationManager.nameKey, action.getName());
            args.put(NavigationManager.textKey, action.describe());
            args.put(NavigationManager.extraKey, actionParams);
            args.put(NavigationManager.floorKey, floorId);
            args.put(NavigationManager.zoneKey, zoneId);

            AppNotifications.postEvent(NavigationManager.bleActionEvent, args);
        } catch (Exception e) {
            AppLog.exception("BeaconManager", "onBeaconAction", e);
        }
    }

    /**
     * Apart from types 3 and 6, every type is forwarded with the data it came with.
     */
    private void onBeaconNotification(int type, BeaconKey beaconKey, String data) {
        String beaconStateData = data;

        // type 3 sends the tracking values once and is not forwarded; type 6 forwards the current beacon states
        if (type == 3) {
            if (trackingValuesSent || beaconScanner == null) {
                return;
            }

            trackingValuesSent = true;

            AppLog.info("BeaconManager", "BeaconManager::onBeaconNotification TrackingValues");
            AnalyticsTracker.trackFeature(Feature.BEACONS, "Tracking Values");

            beaconScanner.getState().sendTrackingValues();
            return;

        } else if (type == 6) {
            if (beaconScanner == null) return;
            beaconStateData = beaconScanner.getState().getBeaconStates();
            // An empty states string means nothing is posted for type 6.
            if (beaconStateData.isEmpty()) return;
        }

        NavigationManager.postBeaconNotification(type, beaconKey, beaconStateData, BeaconManager.class.getSimpleName());
    }

    /**
     * Posts bleActionExecutedEvent with the same identity fields as onBeaconAction, but without
     * extra, floor or zone.
     */
    private void onExecutedAction(BeaconAction action) {
        try {
            JSONObject args = new JSONObject();
            args.put(NavigationManager.SITE_ID_KEY, action.getSiteId());
            args.put(NavigationManager.beaconIdKey, action.getTarget());
            args.put(NavigationManager.keyKey, action.getKey());
            args.put(NavigationManager.nameKey, action.getName());
            args.put(NavigationManager.textKey, action.describe());

            AppNotifications.postEvent(NavigationManager.bleActionExecutedEvent, args);
        } catch (Exception e) {
            AppLog.exception("BeaconManager", "onExecutedAction", e);
        }
    }

    private void onSiteChanged(int siteId) {
        try {
            JSONObject args = new JSONObject();
            args.put(NavigationManager.SITE_ID_KEY, siteId);

            AppNotifications.postEvent(NavigationManager.siteChangedEvent, args);
        } catch (Exception e) {
            AppLog.exception("BeaconManager", "onSiteChanged", e);
        }
    }

    /**
     * Called by the scheduler thread. Being synchronized with stop means releaseService cannot set
     * beaconService to null between the check and onTimer.
     */
    public synchronized void refresh() {
        if (beaconScanner != null) {
            beaconScanner.refresh();
        }
        if (beaconService != null) {
            beaconService.onTimer();
        }
    }

    @SuppressLint("DefaultLocale")
    public void requestPublicDestinations(int siteId, long source, BeaconManagerMaster.DestinationsCallback callback) {
        AppLog.info("BeaconManager", String.format("publicDestinations siteId=%d beaconId=%d", siteId, source));

        executeAction("publicDestinations", siteId, source, new ActionCallback() {
            @Override
            public void execute(BeaconManagerMaster service) {
                service.publicDestinations(siteId, source, callback);
            }

            @Override
            public void onFailure(int errorCode) {
                callback.onFailure(errorCode);
            }
        });
    }

    /**
     * A failure is reported through onResult with the code from executeAction, the same callback
     * that a sent command uses.
     */
    public void publishCard(String card, int siteId, long source, BeaconManagerMaster.ResultCallback callback) {
        AppLog.info("BeaconManager", "BeaconManager::publishCard siteId=" + siteId + " beaconId=" + source + " " + card);

        executeAction("publishCard", siteId, source, new ActionCallback() {
            @Override
            public void execute(BeaconManagerMaster service) {
                service.sendCommand(card, siteId, source, callback);
            }

            @Override
            public void onFailure(int errorCode) {
                callback.onResult(errorCode);
            }
        });
    }

    public void start() {
        AppLog.info("BeaconManager", "BeaconManager::start");

        // A fresh start gets five attempts; a restart from retryStart leaves the current count as
        // it is.
        if (startRetry < 0) startRetry = 5;

        beaconScanner.addActionListener(this, this::onBeaconAction);
        beaconScanner.addExecutedActionListener(this, this::onExecutedAction);
        beaconScanner.getState().addSiteChangedListener(this, this::onSiteChanged);

        beaconScanner.start();
        if (beaconService == null) {
            beaconService = new BeaconManagerMaster(beaconDb, beaconScanner);

            if (notificationReceiver == null) {
                notificationReceiver = new AppNotificationsReceiver(this::onAppNotification);
            }
            // The receiver routes modeStartFailedEvent to retryStart. It is registered once per
            // created beaconService, and releaseService unregisters it.
            Application.getInstance().registerReceiver(notificationReceiver, AppNotifications.createIntentFilter(NavigationManager.modeStartFailedEvent));
        }

        // Runs on every start, whether the service was just created or already existed.
        beaconService.start();

        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(5);
            // First run is immediate, then every beaconTimeout/3 seconds, with integer division;
            // for example, a timeout of 30 gives a refresh every 10 seconds.
            scheduler.scheduleAtFixedRate(this::refresh, 0, (int) ResultCodes.beaconTimeout / 3, TimeUnit.SECONDS);
        }
    }

    public void resetScanner() {
        if (!busy) {
            busy = true;
            busy = false;
            stopScanner();
        }
    }

    /**
     * With retry true, startRetry is kept so retryStart can keep counting down; with false, any
     * pending retry is dropped.
     */
    public synchronized void stop(boolean retry) {
        AppLog.info("BeaconManager", "BeaconManager::stop keepRetry=" + retry);

        if (scheduler != null) {
            // shutdown stops future refresh runs, and setting the field to null lets the next
            // start build a new pool.
            scheduler.shutdown();
            scheduler = null;
        }
        if (!retry) startRetry = -1;
        releaseService();
        if (beaconScanner != null) beaconScanner.stop();
        busy = false;
        trackingValuesSent = false;
        // After stop, the stored hashes are cleared, so the next updateBeaconDb reloads each site.
        siteHashes.clear();
    }

    /**
     * Only takes effect while a service exists; if not, the setting is dropped.
     */
    public void updateSetting(String key, int siteId, long beaconId, int value) {
        if (beaconService != null) applyValue(key, siteId, beaconId, value);
    }

    public void applyValue(String key, int siteId, long beaconId, Object value) {

        if (beaconScanner != null && value instanceof Integer) {
            Integer intValue = (Integer)value;
            String type = "" + intValue;
            if (!type.isEmpty()) {
                switch (type){
                    case "c":
                        beaconScanner.setValue(key, siteId, beaconId, new Value(intValue > 1));
                        break;
                    case "i":
                        beaconScanner.setValue(key, siteId, beaconId, new Value(intValue.intValue()));
                        break;
                }
            }
        }

        // The service gets the setting whatever happened in the scanner branch above: a Boolean
        // becomes a boolean Value and an Integer becomes an int Value.
        if (beaconService != null) {
            Value newValue = value instanceof Boolean ? new Value(((Boolean)value).booleanValue()) : new Value(((Integer)value).intValue());
            beaconService.onSettingChanged(key, siteId, beaconId, newValue);
        }
    }

    /**
     * Public entry to updateBeaconDb, so a repeated token for the same site does not trigger a
     * reload.
     */
    public void refreshBeaconDb(String token, int siteId) {
        updateBeaconDb(token, siteId);
    }

    /**
     * Ignored when start has not created a service or stop has released it.
     */
    public void setBeaconEntities(Map<iBeaconKey, IBeaconEntity> beacons) {
        if (beaconService != null) beaconService.setEntities(beacons);
    }

    /**
     * Returns null when the database is missing, as well as when the beacon is not found.
     */
    public void findBeacon(int siteId, long beaconId, BeaconDbManager.BeaconCallback callback) {
        // The callback is always invoked synchronously. It receives null when the beacon is
        // unknown.
        callback.onBeacon(beaconDb == null ? null : beaconDb.findBeacon(siteId, beaconId));
    }

    /**
     * Elevator call requests are routed through executeAction, so they are sent only to a slave
     * beacon while a service is running.
     */
    public void requestElevatorCall(long startFloor, long finalFloor, long userId, int siteId, long beaconId, BeaconManagerMaster.LockCallback callback) {
        AppLog.info("BeaconManager", "BeaconManager::elevatorCall siteId=" + siteId + " beaconId=" + beaconId + " userId=" + userId + " destination=[" + startFloor + " : " + finalFloor + "]");

        executeAction("elevatorCall", siteId, beaconId, new ActionCallback() {
            @Override
            public void execute(BeaconManagerMaster service) {
                service.sendLockCommand(startFloor, finalFloor, userId, siteId, beaconId, callback);
            }

            @Override
            public void onFailure(int errorCode) {
                // A failure reaches onLockResult with the code from executeAction, 0xFF as the
                // second argument and null as the third.
                callback.onLockResult(errorCode, 0xFF, null);
            }
        });
    }

    /**
     * Null before the first start and after any stop.
     */
    public BeaconManagerMaster getService() {
        return beaconService;
    }

    /**
     * Does nothing if there is no scanner; otherwise the site and name are passed on unchanged.
     */
    public void updateTrackingValue(int siteId, String trackingValueName) {
        if (beaconScanner != null) beaconScanner.updateTrackingValue(siteId, trackingValueName);
    }
}
