/*
 * Keeps the known beacons in two maps: ordinary beacons under a BeaconKey copy of their ids, and
 * one synthetic beacon per site under its site id. loadBeaconDb parses a JSON document and passes
 * each entry of its "action" and "applyAction" members to caller-given callbacks, which are held
 * only for the length of that call. addBeacon replaces any stored beacon with the same ids and
 * then tells the listener, so setListener must be called first. Lookups return null for unset or
 * missing keys, and clearSite hands each beacon of a site to a callback before dropping it.
 */
package beacon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import logging.AppLog;

public class BeaconDbManager {
    public interface JsonCallback {
        void onJson(JSONObject bj);
    }

    public interface BeaconCallback {
        void onBeacon(Beacon b);
    }

    public interface LoadFlags { }

    /**
     * Notified of each beacon that addBeacon stores; it must be set through setListener before the
     * first add.
     */
    private BeaconCallback addListener;

    private final Map<BeaconKey, Beacon> beaconsByKey;
    /**
     * Site beacons from getOrCreateBeacon, keyed by site id; they are never placed in
     * beaconsByKey, so findBeacon does not return them.
     */
    private final Map<Integer, Beacon> beaconsBySite;

    /**
     * Set only while loadBeaconDb runs and null at other times.
     */
    private JsonCallback actionCallback;
    private JsonCallback applyCallback;

    private final String TAG = "BeaconDbManager";

    public BeaconDbManager() {
        AppLog.log(TAG, "BeaconDbManager::created");
        this.beaconsByKey = new HashMap();
        this.beaconsBySite = new HashMap<>();
    }

    public void addBeacon(Beacon beacon) {
        if (beacon == null) {
            return;
        }
        // Beacon inherits BeaconKey.equals, so this finds any stored beacon with the same site and
        // beacon ids, not only this object, and removeBeacon then drops that entry.
        if (this.beaconsByKey.containsValue(beacon)) {
            AppLog.log(this.TAG, "BeaconDbManager::add substitude="+beacon.getLabel());
            this.removeBeacon(beacon);
        }
        AnalyticsTracker.trackFeatureProperty(Feature.BEACONS, Feature.EventProperty.BEACON_ID, beacon.getSiteId()+"+"+beacon.getBeaconId());
        AppLog.log(this.TAG, "BeaconDbManager::add "+beacon.getLabel());
        // A separate key object snapshots the ids, so a later update() or set() on the beacon does
        // not change the hash of the stored key.
        BeaconKey k = new BeaconKey(beacon.getSiteId(), beacon.getBeaconId());
        this.beaconsByKey.put(k, beacon);
        this.addListener.onBeacon(beacon);
    }

    public Beacon getOrCreateBeacon(int siteId) {
        if (!this.beaconsBySite.containsKey(siteId)) {
            Beacon b = new Beacon();
            b.addService(new Service2(BeaconUtils.typeSite));
            b.addService(new Service2(BeaconUtils.typeSiteBackground));
            // Beacon id -1 differs from the unset id 0, so the site beacon counts as known
            // whenever siteId is non-zero.
            b.set(siteId, BeaconUtils.unsetLong);
            this.beaconsBySite.put(siteId, b);
        }
        return this.beaconsBySite.get(siteId);
    }

    public void clearAll() {
        AppLog.log(this.TAG, "BeaconDbManager::clear");
        this.beaconsByKey.clear();
        this.beaconsBySite.clear();
    }

    public void clearSite(int siteId, BeaconCallback callback) {
        AppLog.log(this.TAG, "BeaconDbManager::clear siteId="+siteId);
        for (Iterator<Map.Entry<BeaconKey, Beacon>> it = this.beaconsByKey.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<BeaconKey, Beacon> entry = it.next();
            Beacon b = entry.getValue();
            if (b.getSiteId() != siteId) {
                continue;
            }
            // The callback sees each beacon of the site before it is removed.
            if (callback != null) {
                callback.onBeacon(b);
            }
            // Removing through the iterator avoids ConcurrentModificationException, so every
            // entry of the site is cleared.
            it.remove();
        }

        // A site beacon's site id equals its map key, so at most one entry can match here.
        for (Map.Entry<Integer, Beacon> entry : this.beaconsBySite.entrySet()) {
            Beacon b = entry.getValue();
            if (b.getSiteId() != siteId) {
                continue;
            }
            if (callback != null) {
                callback.onBeacon(b);
            }
            this.beaconsBySite.remove(entry.getKey());
            // The loop must stop once the map has been modified, as iterating on would throw
            // ConcurrentModificationException.
            break;
        }
    }

    public Beacon findBeacon(int siteId, long beaconId) {
        return this.findBeaconByKey(new BeaconKey(siteId, beaconId), true);
    }

    public Beacon findBeaconByKey(BeaconKey key, boolean log) {
        // Site id 0 or beacon id 0 means unset; such keys return null without a lookup or a log
        // line.
        if (key.isUnknown()) {
            return null;
        }

        // A Beacon passed as the key also works, since it shares BeaconKey's equals and hashCode.
        if (this.beaconsByKey.containsKey(key)) {
            return this.beaconsByKey.get(key);
        }
        if (log) {
            AppLog.log(this.TAG, "BeaconDbManager::findBeacon not found " + key.toString());
        }
        return null;
    }

    public Beacon findBeaconQuietly(int siteId, long beaconId) {
        return this.findBeaconByKey(new BeaconKey(siteId, beaconId), false);
    }

    public void processBeacons(Object beaconsPossiblyBogus) {
        if (beaconsPossiblyBogus == null) {
            return;
        }
        // Accepts either an array of entries or a single entry, and ignores any other type. Array
        // items that are not objects come back null from optJSONObject, and applyJson skips them.
        if (beaconsPossiblyBogus instanceof JSONArray) {
            JSONArray arr = (JSONArray)beaconsPossiblyBogus;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject bl = arr.optJSONObject(i);
                this.applyJson(bl);
            }
        } else if (beaconsPossiblyBogus instanceof JSONObject) {
            JSONObject bl = (JSONObject)beaconsPossiblyBogus;
            this.applyJson(bl);
        }
    }

    public void applyJson(JSONObject bj) {
        if (bj == null) {
            return;
        }
        // Reached only during loadBeaconDb, while applyCallback is set.
        this.applyCallback.onJson(bj);
    }

    public void actionJson(JSONObject bj) {
        if (bj == null) {
            return;
        }
        this.actionCallback.onJson(bj);
    }

    public void processActions(Object beaconsPossiblyBogus) {
        if (beaconsPossiblyBogus == null) {
            return;
        }
        // Same dispatch as processBeacons, except that each entry goes to the action callback.
        if (beaconsPossiblyBogus instanceof JSONArray) {
            JSONArray arr = (JSONArray)beaconsPossiblyBogus;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject bl = arr.optJSONObject(i);
                this.actionJson(bl);
            }
        } else if (beaconsPossiblyBogus instanceof JSONObject) {
            JSONObject bl = (JSONObject)beaconsPossiblyBogus;
            this.actionJson(bl);
        }
    }

    public boolean loadBeaconDb(String content, int siteId, LoadFlags load, JsonCallback action, JsonCallback apply) {
        boolean ret = false;

        this.actionCallback = action;
        this.applyCallback = apply;

        try {
            JSONObject data = new JSONObject(content);

            // isNull is true both for a missing member and for JSON null. All actions run before
            // any applyAction entry.
            if (!data.isNull("action")) {
                this.processActions(data.opt("action"));
            }

            if (!data.isNull("applyAction")) {
                this.processBeacons(data.opt("applyAction"));
            }
            // True only when parsing and every callback finished without throwing; any exception,
            // including one from a callback, is logged and yields false.
            ret = true;
        } catch (Exception e){
            AppLog.log(this.TAG, "BeaconDbManager::loadBeaconDb parsing error " + e.getMessage());
        }
        // Runs on both paths, so the callbacks never outlive this call.
        this.actionCallback = null;
        this.applyCallback = null;
        return ret;
    }

    public void removeBeacon(Beacon beacon) {
        if (!this.beaconsByKey.containsValue(beacon)) {
            return;
        }
        AppLog.log(this.TAG, "BeaconDbManager::remove");
        BeaconKey toRemove = null;
        // Linear scan for the first entry whose beacon has equal ids; only that one entry is
        // removed.
        for (Map.Entry<BeaconKey, Beacon> entry : this.beaconsByKey.entrySet()) {
            if (entry.getValue().equals(beacon)) {
                toRemove = entry.getKey();
                break;
            }
        }
        if (toRemove != null) {
            this.beaconsByKey.remove(toRemove);
        }
    }

    public void setListener(BeaconCallback listener) {
        this.addListener = listener;
    }
}
