/*
 * Creates, deduplicates and stores trigger values, and pushes card events and beacon range updates
 * to them. createFromJson reads a predicate, optional beaconId and arguments and hands them to
 * createFunctionValue, while createPropertyValue works from a property name. Both try a fixed
 * sequence of trigger types, keep the first that accepts the input, and pass it through register,
 * which returns any stored value with the same key and starts new ones. Values live in a key map
 * for lookup and a newest-first list for dispatch; clearBeacon removes them from both by site id.
 */
package app.beacon.trigger;

import app.beacon2.BeaconConstants;
import app.cards.AccessCard;
import app.cards.CardsManager;
import app.device.DeviceEventTriggerValue;
import app.general.GeneralTriggerValue;
import app.proximity.AlertBase;
import app.proximity.trigger.ProximityTriggerValue;
import app.proximity2.ProximityFilter;
import app.settings2.SimpleTriggerValue;
import app.signal.SignalTriggerValue;
import app.state.StateTriggerValue;
import beacon.Beacon;
import beacon.BeaconKey;
import beacon.BeaconUtils;
import logging.AppLog;
import tracking.TrackingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconTriggerValueManager {

    // region -- member variables --

    private final Map<String,BeaconTriggerValue> valuesByKey;
    /**
     * Newest first, since register inserts at index 0; dispatch follows this order.
     */
    private final ArrayList<BeaconTriggerValue> valuesInOrder;
    // endregion member variables

    public BeaconTriggerValueManager() {
        AppLog.log("BeaconTriggerValueManager", "BeaconTriggerValueManager::create");
        valuesByKey = new HashMap<>();
        valuesInOrder = new ArrayList<>();
    }

    public BeaconTriggerValue register(BeaconTriggerValue value) {
        // A null probe result passes straight through, so callers can register the outcome of a
        // failed lookup.
        if (value == null) {
            return value;
        }
        String key = value.getKey();
        // On a duplicate key the stored instance wins and the new one is dropped without being
        // started, so callers must use the returned value, not the one they passed in.
        if (valuesByKey.containsKey(key)) {
            return valuesByKey.get(key);
        }
        valuesByKey.put(key, value);
        valuesInOrder.add(0, value);
        // Started only after it is stored, so a value set while probing reaches callbacks now.
        value.start();
        return value;
    }

    public void clearBeacon(int siteId) {
        // Iterates from the end so remove(i) only shifts elements already visited.
        for (int i = valuesInOrder.size() - 1; i >= 0; --i) {
            BeaconTriggerValue value = valuesInOrder.get(i);
            // matchesBeacon compares the site only; values without beaconInfo are kept.
            if (!value.matchesBeacon(siteId)) {
                continue;
            }
            AppLog.log("BeaconTriggerValueManager", "BeaconTriggerValueManager::Clear delete " + value.getKey());
            valuesByKey.remove(value.getKey());
            valuesInOrder.remove(i);
        }
    }

    public BeaconTriggerValue createFunctionValue(String predicate, ArrayList<String> arguments, BeaconKey info, TrackingManager tracking, CardsManager cards, BeaconConstants.BeaconCallbacks callbacks) {
        BeaconTriggerValue result = null;
        // Each probe is built and asked in turn; the first handler that returns true wins and
        // later types are never built, so this order decides which type owns a predicate several
        // could accept.
        if (result == null) {
            ProximityFilter probe = new ProximityFilter();
            if (probe.handleValue(predicate, arguments, info)) {
                result = probe;
            }
        }
        if (result == null) {
            AlertBase probe = new AlertBase();
            if (probe.handleApproach(predicate, arguments, info, tracking)) {
                result = probe;
            }
        }
        if (result == null) {
            DeviceEventTriggerValue probe = new DeviceEventTriggerValue();
            if (probe.handleEvent(predicate, arguments, info, cards, callbacks)) {
                result = probe;
            }
        }
        if (result == null) {
            StateTriggerValue probe = new StateTriggerValue();
            if (probe.handleState(predicate, arguments, callbacks)) {
                result = probe;
            }
        }

        // May swap result for an equal-keyed value already registered.
        result = register(result);
        if (result == null) {
            AppLog.log("BeaconTriggerValueManager", "BeaconTriggerValueManager::CreateFunctionValue unknown " + predicate);
        }
        return result;
    }

    public BeaconTriggerValue createFromJson(JSONObject arg, Beacon beacon, TrackingManager tracking, CardsManager cardsManager, BeaconConstants.BeaconCallbacks callbacks) {
        BeaconTriggerValue result = null;

        // A missing or JSON-null predicate yields null before anything is created.
        if (arg.isNull("predicate")) {
            return result;
        }

        String predicate = arg.optString("predicate", "");
        // Both ids default to the given beacon; a beaconId field overrides only the beacon id.
        BeaconKey beaconInfo = new BeaconKey(beacon.getSiteId(), beacon.getBeaconId());

        if (!arg.isNull("beaconId")) {
            long beaconId = arg.optLong("beaconId", BeaconUtils.unsetId);
            // If beaconId is present but equals unsetId, the whole trigger is rejected and null
            // is returned.
            if (BeaconUtils.unsetId == beaconId) {
                return result;
            }
            beaconInfo.setBeaconId(beaconId);
        }

        ArrayList<String> arguments = null;
        // Absent or null arguments give an empty list, so argument-count checks see size 0 rather
        // than null.
        if (!arg.isNull("arguments")) {
            final JSONArray jsonArgs = arg.optJSONArray("arguments");
            arguments = new ArrayList<>();
            for (int i = 0; i < jsonArgs.length(); i++) {
                // optString turns non-string elements into their text form, so a number 3 becomes
                // "3".
                arguments.add(jsonArgs.optString(i));
            }
        } else {
            arguments = new ArrayList<>();
        }

        return createFunctionValue(predicate, arguments, beaconInfo, tracking, cardsManager, callbacks);
    }

    public BeaconTriggerValue createPropertyValue(String property, Beacon beaconInfo, TrackingManager tracking, CardsManager cards, BeaconConstants.BeaconCallbacks callbacks) {
        BeaconTriggerValue result = null;
        // Probes receive this copy of the beacon's site and beacon ids rather than the Beacon
        // itself.
        BeaconKey pattern = new BeaconKey(beaconInfo.getSiteId(), beaconInfo.getBeaconId());

        if (result == null) {
            // Tried first: a property matching a result code name becomes a frozen constant,
            // whatever the beacon.
            ConstPropertyTriggerValue probe = new ConstPropertyTriggerValue();
            if (probe.evaluate(property)) {
                result = probe;
            }
        }
        if (result == null) {
            ProximityFilter probe = new ProximityFilter();
            if (probe.handleDistance(property, pattern)) {
                result = probe;
            }
        }
        if (result == null) {
            DeviceEventTriggerValue probe = new DeviceEventTriggerValue();
            if (probe.handleEventProperty(property, pattern, cards, callbacks)) {
                result = probe;
            }
        }
        if (result == null) {
            ProximityTriggerValue probe = new ProximityTriggerValue();
            if (probe.handleProximity(property, pattern, tracking, callbacks)) {
                result = probe;
            }
        }
        if (result == null) {
            SimpleTriggerValue probe = new SimpleTriggerValue();
            if (probe.register(property, callbacks)) {
                result = probe;
            }
        }
        if (result == null) {
            SignalTriggerValue probe = new SignalTriggerValue();
            if (probe.handleSignal(property, pattern, callbacks)) {
                result = probe;
            }
        }
        if (result == null) {
            GeneralTriggerValue probe = new GeneralTriggerValue();
            if (probe.handleGeneral(property, pattern, callbacks)) {
                result = probe;
            }
        }
        if (result == null) {
            StateTriggerValue probe = new StateTriggerValue();
            if (probe.handleStateProperty(property, pattern, callbacks)) {
                result = probe;
            }
        }

        result = register(result);
        if (result == null) {
            AppLog.log("BeaconTriggerValueManager", "BeaconTriggerValueManager::CreatePropertyValue unknown " + property);
        }
        return result;
    }

    public void dispatchEvent(int event, AccessCard card) {
        // Iterates a copy so handlers can register or clear values without disturbing the loop.
        ArrayList<BeaconTriggerValue> items = new ArrayList<>(valuesInOrder);
        for (Object item : items) {
            if (item instanceof DeviceEventTriggerValue) {
                ((DeviceEventTriggerValue) item).onCardEvent(event, card);
            }
        }
    }

    public void dispatchRangeUpdate(Beacon beacon, int distance, int heading) {
        ArrayList<BeaconTriggerValue> items = new ArrayList<>(valuesInOrder);
        for (Object item : items) {
            // AlertBase is tested first, so an item that is an AlertBase never reaches the
            // ProximityFilter branch.
            if (item instanceof AlertBase) {
                ((AlertBase) item).onPositionUpdate(beacon, distance, heading);
            } else if (item instanceof ProximityFilter) {
                ((ProximityFilter) item).applyFilter(beacon, distance, heading);
            }
        }
    }

    /**
     * Only logs; each value starts on its own inside register.
     */
    public void start() {
        AppLog.log("BeaconTriggerValueManager", "BeaconTriggerValueManager::start");
    }
}
