/*
 * Keeps a ring of recent requests for beacon events 1 and 2, and signals characteristic 6 to the
 * listener each time a session closes. track writes each such event to the next slot and counts
 * events while a session is open. A session closes after a fixed count or, through resetIfIdle,
 * once its timer expires. The scans run from newest to oldest.
 */
package tracking;

import app.ble.CharacteristicListener;
import beacon.Beacon;
import beacon.BeaconKey;
import calls.ResultCodes;
import expression.ItemRing;
import timing.TimedValue;

public class SessionTracker {

    private CharacteristicListener listener;
    private final ItemRing cache;
    private int count;
    private final TimedValue holdTimer;

    /**
     * Closes the session. setListener must have been called first, since unlike stop this does not
     * check for null.
     */
    private void resetTracking() {
        this.listener.onCharacteristicChanged(6, null,null);
        this.holdTimer.setFlag(false);
        this.count = 0;
    }

    public SessionTracker() {
        this.count = 0;
        this.cache = new ItemRing(TrackingConfig.bufferSize, this);
        this.holdTimer = new TimedValue((long) TrackingConfig.sessionTimeoutSeconds * 1000L);
    }

    /**
     * Walks back through this key's event-1 requests, expecting site values that step one at a
     * time from start toward target; any other value ends the search with false. With start 2 and
     * target 4, the newest values must read 2, 3, 4 for true, while 2, 2 stops at the second 2. A
     * start equal to target succeeds on the first match.
     */
    public boolean reachedLevel(final BeaconKey key, int start, int target) {
        final int[] levels = new int[]{start};
        int direction = levels[0] < target ? 1 : -1;
        final boolean[] found = new boolean[]{false};
        final int step = direction;
        this.cache.scanBackward(new ItemRing.Filter() {
            public boolean accepts(Object item) {
                TrackingRequest r = (TrackingRequest)item;
                if (!r.matchesKey(key)) {
                    return true;
                } else if (1 != r.getLevel()) {
                    return true;
                } else if (r.getSite() != levels[0]) {
                    return false;
                } else if (levels[0] == target) {
                    found[0] = true;
                    return false;
                } else {
                    int[] array = levels;
                    array[0] = array[0] + step;
                    return true;
                }
            }
        });
        return found[0];
    }

    public void resetIfIdle() {
        if (this.holdTimer.isSet() && this.holdTimer.getFlag() && this.holdTimer.isExpired()) {
            this.resetTracking();
        }

    }

    public String getPendingState() {
        // Clears pending flags while scanning, and stops at the first request that was not
        // pending.
        this.cache.scanBackward(new ItemRing.Filter() {
            public boolean accepts(Object item) {

                return ((TrackingRequest)item).consumePending("[");
            }
        });
        return "";
    }

    public void setListener( CharacteristicListener listener) {
        this.listener = listener;
    }

    public void track(final Beacon beacon, final int event, int level) {
        final BeaconKey key = beacon;
        if (event == 1|| event == 2 ) {
            final TrackingRequest[] first = new TrackingRequest[]{null};
            final TrackingRequest[] second = new TrackingRequest[]{null};
            if (ResultCodes.INVALID != level) {
                this.cache.scanBackward(new ItemRing.Filter() {
                    public boolean accepts(Object v) {
                        TrackingRequest r = (TrackingRequest)v;
                        if (!r.matchesKey(key) || event != r.getLevel()) {
                            return true;
                        } else {
                            if (first[0] == null) {
                                first[0] = r;
                                return true;
                            } else {
                                second[0] = r;
                                return false;
                            }
                        }
                    }
                });
                if (first[0] != null && second[0] != null && level == second[0].getSite()) {
                    first[0].isRecent();
                }
            }

            ((TrackingRequest)this.cache.next()).set(beacon, event, level);
            // The opening event isn't counted; with the default buffer of 4096, the session closes
            // when the count reaches 1024.
            if (this.holdTimer.isSet() && this.holdTimer.getFlag()) {
                ++this.count;
                if (TrackingConfig.bufferSize / 4 <= this.count) {
                    this.resetTracking();

                }
            } else {
                this.holdTimer.setFlag(true);
            }
        }

    }

    public void stop() {
        if (this.listener != null) {
            this.listener.onCharacteristicChanged(6, null,null);

        }
        this.holdTimer.reset();
    }

    public void start()
    {

    }
}
