/*
 * Tracks which site the device is in from beacon events, and tells listeners the site id, or the
 * unset site id, when it changes or times out. update picks the beacon to follow, updateState
 * records it and stores its site in a timed counter, and fireSite reports that counter.
 * resetIfExpired and removeState clear the stored site, and reportIfActive repeats a still-valid
 * one.
 */
package tracking;

import beacon.Beacon;
import beacon.BeaconUtils;
import calls.ResultCodes;
import logging.AppLog;
import timing.TimedCounter;

import java.util.HashMap;
import java.util.Map;

public class SiteTracker {
    private final Map<Object, TrackingConfig.SiteListener> listeners;
    private int currentSite;
    private final TimedCounter holdTimer;
    private Beacon lastState;

    /**
     * Reports the counter's site, or unsetSiteId when it holds none, and iterates the live
     * listener map.
     */
    private void fireSite() {
        int site;
        if (this.holdTimer.isSet()) {
            site = this.holdTimer.getCount();

        } else {
            site = BeaconUtils.unsetSiteId;
        }

        for (Map.Entry<Object, TrackingConfig.SiteListener> entry : this.listeners.entrySet()) {
            entry.getValue().onSiteChanged(site);
            AppLog.log("TrackingSite", "TrackingSite::Fire " + site);
        }
    }

    private void updateState(Beacon beacon) {
        Beacon previous = this.lastState;
        // a copy of the key: reset() below must not wipe the beacon itself
        this.lastState = new Beacon();
        this.lastState.set(beacon.getSiteId(), beacon.getBeaconId());

        this.holdTimer.setCount(beacon.getSiteId());
        // Listeners hear only a change of site between followed beacons; a new beacon at the same
        // site just stores the same site again.
        if (previous.getSiteId() != this.lastState.getSiteId()) {
            this.fireSite();
        }

    }

    public SiteTracker() {
        this.listeners = new HashMap<>();
        this.holdTimer= new TimedCounter((long) TrackingConfig.siteTimeoutSeconds * 1000L);
        this.currentSite = ResultCodes.UNSET;
        this.lastState = new Beacon();
    }

    public void addListener(Object owner, TrackingConfig.SiteListener listener) {
        this.listeners.put(owner, listener);
    }

    public void resetIfExpired() {
        if (this.holdTimer.isSet() && this.holdTimer.isExpired()) {
            this.holdTimer.reset();
            this.lastState.reset();
            this.currentSite = ResultCodes.UNSET;
            this.fireSite();
        }

    }

    public void removeState(int siteId) {

        if (siteId == this.lastState.getSiteId()) {
            this.lastState.reset();
            this.currentSite = ResultCodes.UNSET;
        }

        if (siteId == this.holdTimer.resolveCount(BeaconUtils.unsetSiteId)) {
            this.holdTimer.reset();
            this.fireSite();

        }
    }

    /**
     * Event 3 is followed when its value is not below the current one or it comes from the
     * followed beacon. Event 4 from the followed beacon drops it, but the stored site stays
     * reported until its timer expires.
     */
    public void update(Beacon beacon, int event, int site) {
        byte kind;
        if (event == 3) {
            kind = 1;
        } else {

            if (event == 4) {
                kind = 0;
            } else {
                return;
            }
        }

        if (kind != 0) {
            int current = this.currentSite;
            if (current <= site || beacon.matchesKey(this.lastState)) {
                this.currentSite = site;
                this.updateState(beacon);

            }
        } else if (beacon.matchesKey(this.lastState)) {
            this.lastState.reset();
            this.currentSite = ResultCodes.UNSET;

        }
    }

    public void reportIfActive() {
        if (!this.holdTimer.isExpired() && this.holdTimer.getCount() !=
                BeaconUtils.unsetSiteId) {
            this.fireSite();

        }
    }

    /**
     * Also drops every listener and fires nothing, so listeners must be added again after stop.
     */
    public void clearAll() {
        this.listeners.clear();
        this.holdTimer.reset();
        this.lastState.reset();
        this.currentSite = ResultCodes.UNSET;

    }

    public void start()
    {

    }
}
