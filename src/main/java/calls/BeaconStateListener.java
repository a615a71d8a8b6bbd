package calls;

import app.beacon2.BeaconAction;
import app.beacon2.BeaconActionManager;
import app.ble.CharacteristicListener;
import app.cards.AccessCard;
import app.cards.CardsManager;
import app.navigation.NavigationManager;
import beacon.Beacon;
import beacon.BeaconDbManager;
import beacon.BeaconKey;
import beacon.BeaconUtils;
import expression.Value;
import logging.AppLog;
import tracking.TrackingConfig;
import tracking.TrackingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scan and rule state of the beacon engine. It keeps what the readings tell of each beacon
 * (distance level, RSSI, when last heard), feeds them to the tracking and to the beacon rules,
 * takes each site's rules from its beacon database, and reports beacon changes to the app.
 */
public class BeaconStateListener {
    private static final String TAG = "BeaconStateListener";

    // a beacon unheard for a third of the beacon timeout is very far, for the whole timeout gone
    private static final long LOST_MILLIS = ResultCodes.beaconTimeout * 1000L / 3;
    private static final long GONE_MILLIS = ResultCodes.beaconTimeout * 1000L;
    // readings that the probability of a beacon's level is taken from
    private static final int HISTORY_SIZE = 8;

    private final BeaconDbManager beaconDb;
    private final CardsManager cards;
    private final TrackingManager tracking;
    private final BeaconActionManager actions;
    private final State state = new State();
    // the beacons the database has, keyed by site and beacon id
    private final Map<BeaconKey, Beacon> beacons = new HashMap<>();
    // the beacons heard since the last reset
    private final Map<BeaconKey, BeaconState> states = new HashMap<>();

    private CharacteristicListener notificationHandler;
    private CharacteristicListener accessNotificationHandler;
    private CharacteristicListener infoNotificationHandler;
    private boolean started = false;

    public BeaconStateListener(BeaconDbManager beaconDb, CardsManager cards) {
        this.beaconDb = beaconDb;
        this.cards = cards;
        this.tracking = new TrackingManager();
        this.actions = new BeaconActionManager(cards);
        // requests of the trigger values and of the tracking go out as beacon notifications
        tracking.setCharacteristicListener(this::onEvent);
        actions.setEventSender(this::onEvent);
        tracking.addLevelListener(this, this::onFloorChanged);
    }

    private static BeaconKey keyOf(Beacon beacon) {
        return new BeaconKey(beacon.getSiteId(), beacon.getBeaconId());
    }

    private void onEvent(int type, BeaconKey beaconKey, String data) {
        CharacteristicListener handler = notificationHandler;
        if (handler != null) {
            handler.onCharacteristicChanged(type, beaconKey, data);
        }
    }

    /**
     * Card store events (0 removed, 1 set, 2 closed) with the card's site and type.
     */
    private void onCardEvent(int event, AccessCard card) {
        CharacteristicListener handler = accessNotificationHandler;
        if (!started || handler == null) {
            return;
        }
        if (card == null) {
            handler.onCharacteristicChanged(event, null, null);
        } else {
            handler.onCharacteristicChanged(event, new BeaconKey(card.getSiteId(), BeaconUtils.unsetId), String.valueOf(card.getType()));
        }
    }

    /**
     * The tracked floor of a site, as "floor" info; without a floor once it has expired.
     */
    private void onFloorChanged(int siteId, Value floor) {
        CharacteristicListener handler = infoNotificationHandler;
        if (handler == null) {
            return;
        }
        try {
            JSONObject info = new JSONObject();
            info.put(NavigationManager.NOTIFICATION_TYPE_KEY, "floor");
            info.put(NavigationManager.SITE_ID_KEY, siteId);
            if (floor != null && floor.isValid()) {
                info.put(NavigationManager.floorKey, floor.asLong());
            }
            handler.onCharacteristicChanged(3, new BeaconKey(siteId, BeaconUtils.unsetId), info.toString());
        } catch (JSONException e) {
            AppLog.w(TAG, "onFloorChanged " + e.getMessage());
        }
    }

    public void setNotificationHandler(CharacteristicListener handler) {
        notificationHandler = handler;
    }

    public void setAccessNotificationHandler(CharacteristicListener handler) {
        accessNotificationHandler = handler;
    }

    public void setInfoNotificationHandler(CharacteristicListener handler) {
        infoNotificationHandler = handler;
    }

    public State getState() {
        return state;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        AppLog.info(TAG, "BeaconStateListener::start");
        started = true;
        tracking.start();
        actions.start();
        cards.addListener(this, this::onCardEvent);
    }

    public synchronized void stop() {
        AppLog.info(TAG, "BeaconStateListener::stop");
        started = false;
        states.clear();
        tracking.stop();
    }

    /**
     * Forgets the beacons heard so far, so that the next readings announce them again.
     */
    public synchronized void reset() {
        AppLog.info(TAG, "BeaconStateListener::reset beacons=" + states.size());
        states.clear();
    }

    /**
     * The periodic tick: tracking timeouts, the rules' timers, and beacons that fell silent.
     */
    public synchronized void refresh() {
        if (!started) {
            return;
        }
        tracking.checkTimeouts();
        // runs the tickers of the trigger values and the timers of the actions
        actions.stop();

        long now = System.currentTimeMillis();
        for (BeaconState beaconState : new ArrayList<>(states.values())) {
            long silence = now - beaconState.lastHeard;
            if (silence >= GONE_MILLIS) {
                states.remove(keyOf(beaconState.beacon));
                announceGone(beaconState);
            } else if (silence >= LOST_MILLIS && beaconState.level > ResultCodes.VERY_FAR) {
                onLost(beaconState);
            }
        }
    }

    /**
     * A reading of a beacon: proximity is its level (ResultCodes.FAR, NEAR, IMMEDIATE).
     */
    public synchronized void onProximityChanged(Beacon beacon, int proximity, int rssi) {
        if (!started || beacon == null) {
            return;
        }
        BeaconKey key = keyOf(beacon);
        BeaconState beaconState = states.get(key);
        if (beaconState == null) {
            beaconState = new BeaconState(beacon);
            states.put(key, beaconState);
            NavigationManager.postRssiChanged(beacon, 1, rssi, 0);
        }
        int previous = beaconState.level;
        beaconState.addReading(proximity, rssi);

        NavigationManager.postRssiChanged(beacon, 0, rssi, beaconState.probability());
        tracking.onBeacon(beacon, 3, proximity);
        actions.scheduleTimer(beacon, 3, proximity);
        if (proximity != previous) {
            // 1: coming closer, 2: going away
            tracking.onBeacon(beacon, proximity > previous ? 1 : 2, proximity);
            NavigationManager.postRssiDistanceChanged(beacon, 3, proximity);
        }
    }

    private void onLost(BeaconState beaconState) {
        Beacon beacon = beaconState.beacon;
        AppLog.info(TAG, "BeaconStateListener::lost " + beacon.getLabel());
        beaconState.level = ResultCodes.VERY_FAR;
        NavigationManager.postRssiChanged(beacon, 5, beaconState.rssi, 0);
        tracking.onBeacon(beacon, 4, ResultCodes.OUT_OF_RANGE);
        actions.scheduleTimer(beacon, 4, ResultCodes.OUT_OF_RANGE);
        tracking.onBeacon(beacon, 2, ResultCodes.VERY_FAR);
        NavigationManager.postRssiDistanceChanged(beacon, 3, ResultCodes.VERY_FAR);
    }

    private void announceGone(BeaconState beaconState) {
        Beacon beacon = beaconState.beacon;
        AppLog.info(TAG, "BeaconStateListener::gone " + beacon.getLabel());
        if (beaconState.level > ResultCodes.VERY_FAR) {
            tracking.onBeacon(beacon, 4, ResultCodes.OUT_OF_RANGE);
            actions.scheduleTimer(beacon, 4, ResultCodes.OUT_OF_RANGE);
        }
        NavigationManager.postRssiChanged(beacon, 4, 0, 0);
        NavigationManager.postRssiDistanceChanged(beacon, 4, ResultCodes.OUT_OF_RANGE);
    }

    /**
     * A beacon the database took in gets the actions of the templates that apply to it.
     */
    public synchronized void addBeacon(Beacon beacon) {
        beacons.put(keyOf(beacon), beacon);
        actions.applyTemplates(beacon, tracking);
    }

    public synchronized void removeBeacon(Beacon beacon) {
        BeaconKey key = keyOf(beacon);
        beacons.remove(key);
        actions.clearActions(beacon);
        BeaconState beaconState = states.remove(key);
        if (beaconState != null) {
            announceGone(beaconState);
        }
    }

    /**
     * Drops the site's rules and tracking before its beacon database is loaded again; its beacons
     * stay known and get the new rules in onSiteUpdated.
     */
    public synchronized void removeSite(int siteId) {
        AppLog.info(TAG, "BeaconStateListener::removeSite siteId=" + siteId);
        actions.clearSite(siteId);
        tracking.removeAll(siteId);
    }

    /**
     * An "action" entry of the site's beacon database: a rule template.
     */
    public synchronized void onSiteLoaded(int siteId, JSONObject template) {
        actions.addTemplate(siteId, template);
    }

    /**
     * An "applyAction" entry of the site's beacon database: which beacons a template applies to.
     */
    public synchronized void onSiteLoadFailed(int siteId, JSONObject applyRule) {
        actions.addApply(siteId, applyRule);
    }

    /**
     * Answers with the site's id and its site-wide templates, as loaded so far.
     */
    public void requestSiteUpdate(int siteId, BeaconDbManager.JsonCallback callback) {
        JSONObject payload = new JSONObject();
        synchronized (this) {
            JSONArray templates = new JSONArray();
            actions.queryTemplates(siteId, template -> templates.put(template));
            try {
                payload.put(NavigationManager.SITE_ID_KEY, siteId);
                payload.put("templates", templates);
            } catch (JSONException e) {
                AppLog.w(TAG, "requestSiteUpdate " + e.getMessage());
                return;
            }
        }
        callback.onJson(payload);
    }

    /**
     * Puts the site-wide templates of the payload on the site's beacon, and the site's templates on
     * its known beacons.
     */
    public synchronized void onSiteUpdated(Beacon siteBeacon, JSONObject payload) {
        int siteId = payload.optInt(NavigationManager.SITE_ID_KEY, siteBeacon == null ? BeaconUtils.unsetSiteId : siteBeacon.getSiteId());
        if (siteBeacon == null) {
            siteBeacon = beaconDb.getOrCreateBeacon(siteId);
        }
        actions.clearActions(siteBeacon);
        JSONArray templates = payload.optJSONArray("templates");
        if (templates != null) {
            for (int i = 0; i < templates.length(); i++) {
                JSONObject template = templates.optJSONObject(i);
                if (template != null) {
                    actions.createAction(siteBeacon, template, tracking);
                }
            }
        }
        for (Beacon beacon : beacons.values()) {
            if (beacon.getSiteId() == siteId) {
                actions.clearActions(beacon);
                actions.applyTemplates(beacon, tracking);
            }
        }
        AppLog.info(TAG, "BeaconStateListener::onSiteUpdated siteId=" + siteId);
    }

    /**
     * Fired actions, before the executed-action listeners hear of them.
     */
    public synchronized void addActionListener(Object owner, BeaconAction.BeaconVisitor listener) {
        actions.addActionListener(owner, listener);
    }

    public synchronized void addExecutedActionListener(Object owner, BeaconAction.BeaconListener listener) {
        actions.onAttach(owner, listener);
    }

    /**
     * A value the app sets, for a site and beacon, or none of them.
     */
    public synchronized void setValue(String key, int siteId, long beaconId, Value value) {
        actions.notifyEvent(key, siteId, beaconId, value);
    }

    /**
     * An action that could not be carried out: type is BeaconConstants.failureTypeDelay or
     * failureTypeClear, actionKey the action's key.
     */
    public synchronized void updateTrackingValue(int type, String actionKey) {
        actions.updateActionsById(type, actionKey);
    }

    public class State {

        public void sendTrackingValues() {
            synchronized (BeaconStateListener.this) {
                tracking.reportAll();
            }
        }

        /**
         * The heard beacons as a JSON array with their RSSI and level, empty when there are none.
         */
        public String getBeaconStates() {
            synchronized (BeaconStateListener.this) {
                JSONArray array = new JSONArray();
                for (BeaconState beaconState : states.values()) {
                    JSONObject json = NavigationManager.beaconToJson(beaconState.beacon);
                    try {
                        json.put(NavigationManager.RSSI_KEY, beaconState.rssi);
                        json.put(NavigationManager.RSSI_DISTANCE_KEY, beaconState.level);
                    } catch (JSONException e) {
                        continue;
                    }
                    array.put(json);
                }
                return array.length() == 0 ? "" : array.toString();
            }
        }

        public void addSiteChangedListener(Object owner, TrackingConfig.SiteListener listener) {
            synchronized (BeaconStateListener.this) {
                tracking.addSiteListener(owner, listener);
            }
        }
    }

    private static class BeaconState {
        final Beacon beacon;
        final int[] levels = new int[HISTORY_SIZE];
        int count = 0;
        int level = ResultCodes.OUT_OF_RANGE;
        int rssi = 0;
        long lastHeard;

        BeaconState(Beacon beacon) {
            this.beacon = beacon;
        }

        void addReading(int level, int rssi) {
            levels[count % HISTORY_SIZE] = level;
            count++;
            this.level = level;
            this.rssi = rssi;
            lastHeard = System.currentTimeMillis();
        }

        /**
         * The share of the recent readings, in percent, that gave the current level.
         */
        int probability() {
            int size = Math.min(count, HISTORY_SIZE);
            if (size == 0) {
                return 0;
            }
            int same = 0;
            for (int i = 0; i < size; i++) {
                if (levels[i] == level) {
                    same++;
                }
            }
            return same * 100 / size;
        }
    }
}
