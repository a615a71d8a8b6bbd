/*
 * Fronts the three trackers, feeding each beacon event to the site, session and level trackers in
 * that order. It also passes timeout checks, reports and removals out to them. checkTimeouts and
 * reportAll work only when called, and nothing here schedules them. Listeners are registered here,
 * but stop clears the site and level listeners, so they must be added again after a restart.
 */
package tracking;

import app.ble.CharacteristicListener;
import beacon.Beacon;
import logging.AppLog;

public class TrackingManager {
    private final SessionTracker sessionTracker;
    private final LevelTracker levelTracker;
    private final SiteTracker siteTracker;

    public void addLevelListener(Object owner, TrackingConfig.LevelListener listener) {
        this.levelTracker.addListener(owner, listener);
    }

    public void addSiteListener(Object owner, TrackingConfig.SiteListener listener) {
        this.siteTracker.addListener(owner, listener);
    }

    public void checkTimeouts() {
        this.levelTracker.expireAll();
        this.sessionTracker.resetIfIdle();
        this.siteTracker.resetIfExpired();
    }

    public void removeAll(int siteId) {
        this.levelTracker.removeState(siteId);
        this.siteTracker.removeState(siteId);
    }

    public TrackingManager() {
        this.sessionTracker = new SessionTracker();
        this.levelTracker = new LevelTracker();
        this.siteTracker = new SiteTracker();
    }

    public SessionTracker getSessionTracker() {
        return this.sessionTracker;
    }

    public String getPendingState() {
        return this.sessionTracker.getPendingState();
    }

    public void onBeacon(Beacon beacon, int event, int value) {
        this.siteTracker.update(beacon, event, value);
        this.sessionTracker.track(beacon, event, value);
        this.levelTracker.update(beacon, event, value);
    }

    public void reportAll() {
        this.siteTracker.reportIfActive();
        this.levelTracker.reportAll();
    }

    public void setCharacteristicListener(CharacteristicListener listener) {
        this.sessionTracker.setListener(listener);
    }

    /**
     * The trackers' start methods have empty bodies, so this only logs.
     */
    public void start() {
        AppLog.log("TrackingManager", "TrackingManager::start");
        this.sessionTracker.start();
        this.levelTracker.start();
        this.siteTracker.start();

    }

    /**
     * Site state is cleared, level states are kept with their listeners removed, and the session
     * tracker signals characteristic 6 if it has a listener.
     */
    public void stop() {
        AppLog.log("TrackingManager", "TrackingManager::stop");
        this.siteTracker.clearAll();
        this.levelTracker.clearListeners();
        this.sessionTracker.stop();
    }
}
