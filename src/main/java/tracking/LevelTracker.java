/*
 * Tracks each site's current floor from beacon events and tells listeners when it changes or times
 * out. update routes a beacon to its site's state, which is created on first use. Every state
 * shares this tracker's listener map, so listeners added later also reach existing sites.
 * expireAll clears floors whose timer ran out, reportAll repeats still-valid ones, and states stay
 * until removeState drops them.
 */
package tracking;

import beacon.Beacon;
import beacon.BeaconUtils;
import calls.ResultCodes;
import expression.Value;
import logging.AppLog;
import timing.TimedReference;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LevelTracker {
    /**
     * Keyed by owner, so adding again for the same owner replaces that owner's listener.
     */
    private final Map<Object, TrackingConfig.LevelListener> listeners = new HashMap<>();
    private final Map<Integer, LevelState> states = new HashMap<>();

    private LevelState getOrCreateState(int siteId) {
        if (this.states.containsKey(siteId)) {
            return this.states.get(siteId);
        } else {
            LevelState levelState = new LevelState(siteId, this.listeners);
            this.states.put(siteId, levelState);
            return levelState;
        }
    }

    public void addListener(Object owner, TrackingConfig.LevelListener levelListener) {
        this.listeners.put(owner, levelListener);
    }

    public void expireAll() {
        Iterator<Map.Entry<Integer, LevelState>> iterator = this.states.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<Integer, LevelState> entry = iterator.next();
            entry.getValue().notifyExpired();
        }

    }

    public void removeState(int siteId) {
        this.states.remove(siteId);
    }

    public void update(Beacon beacon, int event, int level) {
        this.getOrCreateState(beacon.getSiteId()).onEvent(beacon, event, level);
    }

    public void reportAll() {
        Iterator<Map.Entry<Integer, LevelState>> iterator = this.states.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<Integer, LevelState> entry = iterator.next();
            entry.getValue().notifyCurrent();
        }

    }

    public void start()
    {
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    private static class LevelState {
        private final int trackingId;
        private final Map<Object, TrackingConfig.LevelListener> listeners;
        private final TimedReference levelTimer;
        /**
         * lastTimestamp holds the id of the beacon that set the current reading, and currentLevel
         * holds that reading; both go back to unset when that beacon sends event 4.
         */
        private int currentLevel;
        private long lastTimestamp;

        public LevelState(int trackingId, Map<Object, TrackingConfig.LevelListener> listeners) {
            this.trackingId = trackingId;
            this.listeners = listeners;
            // Converts seconds to milliseconds: the default 420 gives 420000.
            this.levelTimer = new TimedReference((long) TrackingConfig.levelTimeoutSeconds * 1000L);
            this.currentLevel = ResultCodes.UNSET;
            this.lastTimestamp = BeaconUtils.unsetId;
        }

        /**
         * Listeners hear a floor only if it differs from the stored one or the stored one has
         * expired. The map is copied first so a listener may add or remove listeners inside its
         * callback, and the log runs once per listener.
         */
        private void dispatchLevel(long level) {
            boolean changed;
            if (this.levelTimer.isExpired()) {
                changed = true;
            } else {
                check: {
                    long current = this.levelTimer.getReference().asLong();
                    if (current == level) {
                        changed = false;
                        break check;
                    }

                    changed = true;
                }
            }

            if (changed) {
                this.levelTimer.setReference(new Value(level));
                Iterator<Map.Entry<Object, TrackingConfig.LevelListener>> iterator = (new HashMap<>(this.listeners)).entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry<Object, TrackingConfig.LevelListener> entry = iterator.next();

                    TrackingConfig.LevelListener listener = entry.getValue();
                    listener.onLevelChanged(this.trackingId, this.levelTimer.getReference());
                    AppLog.log("TrackingLevel", "TrackingLevel::setLevel isteId=" + this.trackingId + " level=" + level);
                }

            }
        }

        /**
         * Only a floor that was set and has since expired is cleared, and listeners then get an
         * empty Value. This loop uses the live map, so callbacks must not change it.
         */
        public void notifyExpired() {
            if (this.levelTimer.isExpired() && this.levelTimer.isSet()) {
                this.levelTimer.reset();
                Iterator<Map.Entry<Object, TrackingConfig.LevelListener>> iterator = this.listeners.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry<Object, TrackingConfig.LevelListener> entry = iterator.next();
                    entry.getValue().onLevelChanged(this.trackingId, new Value());
                }

            }
        }

        /**
         * Event 3 offers a reading, event 4 withdraws one, and other events are ignored. A reading
         * replaces the held one only if it is not lower or comes from the same beacon. Holding 5
         * from beacon A, a 3 from B is ignored, a 3 from A is taken, and a 7 from B takes over.
         * Listeners get the beacon's floor, not the reading.
         */
        public void onEvent(Beacon beacon, int event, int level) {
            byte kind;
            if (event == 3) {
                kind = 1;
            } else {
                if (event != 4) {
                    return;
                }

                kind = 0;
            }

            if (kind != 0) {
                int current = this.currentLevel;
                if (current > level && this.lastTimestamp != beacon.getBeaconId()) {
                    return;
                }

                long floor = beacon.getFloor();
                this.lastTimestamp = beacon.getBeaconId();
                this.currentLevel = level;
                this.dispatchLevel(floor);
                return;
            }

            // From the holding beacon, event 4 clears the reading but leaves the dispatched floor
            // in place until its timer expires.
            if (this.lastTimestamp != beacon.getBeaconId()) {
                return;
            }

            this.lastTimestamp = BeaconUtils.unsetId;
            this.currentLevel = ResultCodes.UNSET;

        }

        public void notifyCurrent() {
            if (!this.levelTimer.isExpired()) {
                Iterator<Map.Entry<Object, TrackingConfig.LevelListener>> iterator = this.listeners.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry<Object, TrackingConfig.LevelListener> entry = iterator.next();
                    entry.getValue().onLevelChanged(this.trackingId, this.levelTimer.getReference());
                }

            }
        }
    }
}
