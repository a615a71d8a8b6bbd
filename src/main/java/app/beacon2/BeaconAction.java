/*
 * Models one beacon action bound to a site and target, which notifies its listener when a trigger
 * reports a true value while the action is enabled. Being enabled requires that the action is
 * started, has a listener and a true primary state, and that the delay flag is clear; a
 * non-repeatable action also needs the last-executed flag clear. Peer executions, failures and the
 * externally polled onTimer set or clear these timer flags. Each such change runs through
 * updateEnabled, which re-tries the triggers when the action turns enabled. configure must run
 * before updateKey, because the key is built from the fields it sets.
 */
package app.beacon2;

import beacon.BeaconUtils;
import beacon.Service2;
import expression.Value;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import logging.AppLog;
import timing.TimedValue;
import trigger.BeaconTrigger;

public class BeaconAction {
    private int siteId = BeaconUtils.unsetSiteId;
    private long target = BeaconUtils.unsetId;

    private boolean repeatable = false;
    private Set<Service2> scopes;

    private String actionName;
    private BeaconListener listener;
    private boolean started = false;

    /**
     * Gate driven by the primary trigger through setState; it starts true, so an action without a
     * primary trigger is gated only by its timer flags.
     */
    private Value state = new Value(true);

    /**
     * While this flag is set, isEnabled returns false; the interval is 31000 ms, replaced by
     * clearSeconds in configure for non-repeatable actions or by setDelay.
     */
    private final TimedValue delayTimer = new TimedValue((long)BeaconConstants.delaySeconds * 1000L, false);
    /**
     * Flag set by a clear-type failure and cleared on each fire; interval 2 s (2000 ms), and
     * onTimer clears it together with the delay flag.
     */
    private final TimedValue clearTimer = new TimedValue((long)BeaconConstants.targetPollSeconds * 1000L, false);
    /**
     * Marks this action, or a same-key peer, as executed; a non-repeatable action stays disabled
     * while it is set, and onTimer resets it after 151000 ms.
     */
    private final TimedValue lastExecutedTimer = new TimedValue((long)BeaconConstants.lastExecutedSeconds * 1000L, false);

    private String key;
    /**
     * Cached text from describe; an empty value means it is rebuilt on the next call.
     */
    private String description = "";
    private final Map<String, Value> states = new HashMap<>();
    private final ArrayList<BeaconTrigger> triggers = new ArrayList<>();

    /**
     * Package-private; its values update state through setState instead of firing the action.
     */
    BeaconTrigger primaryTrigger;

    /**
     * True for any name except the three request-card and disabled-beep actions; onPeerExecuted
     * only lets such peers change the last-executed flag.
     */
    public static boolean isPlainAction(String actionName) {
        return !actionName.equals(BeaconConstants.requestCardSafelyAction) && !actionName.equals(BeaconConstants.requestCardAction) && !actionName.equals(BeaconConstants.disabledBeepAction);
    }

    public static boolean isElevatorCall(String actionName) {
        return actionName.equals(BeaconConstants.callElevatorAction) || actionName.equals(BeaconConstants.callElevatorBleAction);
    }

    /**
     * False for the six card, elevator, door and disabled-beep names, true for all others.
     */
    public static boolean isUnrestrictedAction(String actionName) {
        return !actionName.equals(BeaconConstants.publishCardAction) && !actionName.equals(BeaconConstants.publishSafeCardAction) && !actionName.equals(BeaconConstants.callElevatorAction) && !actionName.equals(BeaconConstants.callElevatorBleAction) && !actionName.equals(BeaconConstants.unlockDoorAction) && !actionName.equals(BeaconConstants.disabledBeepAction);
    }


    public int getSiteId() {
        return siteId;
    }

    public long getTarget() {
        return target;
    }

    public Set<Service2> getScopes() {
        return scopes;
    }


    private String siteLabel;
    public void setSiteLabel(String label) {siteLabel = label;}

    /**
     * Invalid values are dropped, so getStateFor reports the key as noneValue instead of returning
     * a stored invalid value.
     */
    public void putState(String key, Value value) {
        if (!value.isValid()) {
            return;
        }
        states.put(key, value);
    }

    /**
     * After start the trigger is wired to tryFire at once; before start, start does the wiring.
     */
    public void addTrigger(BeaconTrigger trigger) {
        triggers.add(trigger);
        if (started) {
            trigger.setListener(this::tryFire);
        }
    }

    /**
     * Peers on another site are ignored. A non-repeatable action takes the flag from a plain peer:
     * true when the keys match, false otherwise. A repeatable action only sets its delay flag when
     * the peer is also repeatable and has the same key.
     */
    public void onPeerExecuted(BeaconAction beaconAction) {
        if (getSiteId() != beaconAction.getSiteId()) return;
        if (!repeatable) {
            if (isPlainAction(beaconAction.getName())) {
                setLastExecuted(Objects.equals(key, beaconAction.key));
            }
        } else if (beaconAction.repeatable && Objects.equals(key, beaconAction.key)) {
            AppLog.log("BeaconAction", "BeaconAction::onExecuted set delay = " + key + " delay" + delayTimer.getInterval());
            delayTimer.setFlag(true);
        }
    }

    /**
     * A delay failure clears the last-executed flag, and a clear failure also sets the clear flag;
     * other types are ignored. Running through updateEnabled lets the action fire again if this
     * enables it.
     */
    public void onFailed(int type) {
        AppLog.log("BeaconAction", "BeaconAction::onFailed type = " + type + " " + describe());
        StateChange suppress;

        if (type == BeaconConstants.failureTypeDelay) {
            suppress = () -> setLastExecuted(false);
        } else if (type == BeaconConstants.failureTypeClear) {
            suppress = () -> {
                        setLastExecuted(false);
                        clearTimer.setFlag(true);
            };
        } else return;

        updateEnabled(suppress);
    }

    /**
     * A timer counts only when it is set, flagged and expired. Either the delay or the clear timer
     * expiring clears both flags; for example, 31 s after a repeatable action fires, this call
     * clears the delay flag and updateEnabled re-tries the triggers.
     */
    public void onTimer() {
        boolean delay = delayTimer.isSet() && delayTimer.getFlag() && delayTimer.isExpired();
        boolean clear = clearTimer.isSet() && clearTimer.getFlag() && clearTimer.isExpired();
        boolean lastExecuted = lastExecutedTimer.isSet() && lastExecutedTimer.getFlag() && lastExecutedTimer.isExpired();

        if (delay || clear || lastExecuted) {
            AppLog.log("BeaconAction", "BeaconAction::onTimer " + key + "delayExpired=" + delay + " clearDelay=" + clear + " lastExecutedExpired=" + lastExecuted);
            updateEnabled(() -> {
                        if (delay || clear) {
                            delayTimer.setFlag(false);
                            clearTimer.setFlag(false);
                        }
                        if (lastExecuted) {
                            setLastExecuted(false);
                        }
            });
        }
    }

    // Sets last executed TimedValue and logs reported changes.
    public void setLastExecuted(boolean newValue) {
        boolean oldValue = lastExecutedTimer.getFlag();
        if (oldValue != newValue) {
            AppLog.log("BeaconAction", "BeaconAction::onExecuted setLastExecuted  " + newValue + " [" + describe() + "]");
        }
        lastExecutedTimer.setFlag(newValue);
        // Cleared because describe reports the executed flag.
        description = "";
    }

    /**
     * Example: unlockDoor on site 5 with a target below hashMask and no siteScope state gives
     * "unlockDoor#5#<target>"; callElevator gives "callElevator#5", because a missing siteScope
     * defaults to true for elevator calls. Targets not below hashMask never get a suffix.
     */
    public void updateKey() {
        // Reset first so repeated calls rebuild the key rather than appending to it.
        key = "";
        key += actionName + "#" + siteId;

        if (BeaconUtils.hashMask.compareTo(BigInteger.valueOf(target)) > 0) {
            Value v = getStateFor(BeaconConstants.siteScopeKey);
            boolean siteScope = v.isValid() && v.asBool() || (!v.isValid() && isElevatorCall(actionName));
            if (!siteScope) {
                key += "#" + target;
            }
        }
    }

    /**
     * Built once and reused until setLastExecuted empties the cache; the target and its MAC form
     * appear only for targets below hashMask.
     */
    public String describe() {
        if (description.isEmpty()) {
            description += actionName;
            description += " siteId=" + siteId;
            if (BeaconUtils.hashMask.compareTo(BigInteger.valueOf(target)) > 0) {
                description += " target=" + target + " : " + BeaconUtils.longToMac(target);
            }
            if (repeatable) {
                description += " repeatable";
            }
            if (lastExecutedTimer.resolveFlag(false)) {
                description += " executed";
            }
            for (Map.Entry<String, Value> entry : states.entrySet()) {
                description += " " + entry.getKey() + ":" + entry.getValue();
            }
        }
        return description;
    }

    /**
     * A non-repeatable action gets the 11000 ms clear interval instead of the 31000 ms default.
     */
    public void configure(int siteId, long target, Set<Service2> scopes, boolean repeatable, String actionName) {
        this.siteId = siteId;
        this.target = target;
        this.scopes = scopes;
        this.repeatable = repeatable;
        this.actionName = actionName;

        if (!repeatable) {
            delayTimer.setInterval((long) BeaconConstants.clearSeconds * 1000L);
        }
    }

    public boolean isValid() {
        return !(BeaconUtils.unsetSiteId == siteId || BeaconUtils.unsetId == target || actionName.isEmpty() || triggers.isEmpty());

    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return actionName;
    }

    public void setListener(BeaconListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first call has an effect; the primary trigger feeds setState, and every other
     * trigger feeds tryFire.
     */
    public void start() {
        if (started) return;
        started = true;

        if (primaryTrigger != null) {
            primaryTrigger.setListener(this::setState);
            primaryTrigger.start();
        }
        for (BeaconTrigger trigger : triggers) {
            trigger.setListener(this::tryFire);
            trigger.start();
        }
    }

    /**
     * Compares by reference, so a distinct but equal Value still passes through updateEnabled.
     */
    private void setState(Value newState) {
        if (state != newState) {
            updateEnabled(() -> {state = newState;});
        }
    }
    public void setDelay(long millis) {
        delayTimer.setInterval(millis);
    }

    /**
     * Before start, the listener is wired by start.
     */
    public void setPrimaryTrigger(BeaconTrigger trigger) {
        state.reset();
        primaryTrigger = trigger;
        if (started) {
            trigger.setListener(this::setState);
        }
    }

    /**
     * Returns false for a false value or a disabled action. On firing, it sets the delay flag to
     * block an immediate re-fire and clears the clear flag before notifying the listener; true
     * lets updateEnabled stop at the first trigger that fired.
     */
    private boolean tryFire(Value newState) {
        if (!newState.asBool()) return false;

        if (!isEnabled()) return false;
        AppLog.log("BeaconAction", "BeaconAction::OnTriggerFired " + describe());
        delayTimer.setFlag(true);
        clearTimer.setFlag(false);
        listener.onFired(this);
        return true;
    }

    /**
     * Checks in order: started and listener present, primary state true, delay flag clear, then
     * the last-executed flag unless repeatable.
     */
    private boolean isEnabled() {
        if (!started || listener == null) return false;
        if (!state.asBool()) return false;
        if (delayTimer.getFlag()) return false;
        return repeatable || !lastExecutedTimer.getFlag();
    }

    /**
     * Before start, the change only runs and is logged, since isEnabled is false then. After
     * start, a false-to-true transition walks the triggers in insertion order and fires on the
     * first one whose current state is true.
     */
    private void updateEnabled(StateChange action) {
        if (!started) {
            boolean oldEnabled = isEnabled();
            AppLog.log("BeaconAction", "BeaconAction::UpdateEnabled !started= " + oldEnabled + " [" + key + ", " + siteLabel + "]");
            action.run();
            return;
        }
        boolean oldEnabled = isEnabled();
        action.run();
        boolean newEnabled = isEnabled();
        if (oldEnabled != newEnabled) {
            AppLog.log("BeaconAction", "BeaconAction::UpdateEnabled enabled= " + newEnabled + " [" + key + ", " + siteLabel + "]");
            if (!oldEnabled && newEnabled) {
                for (BeaconTrigger trigger : triggers) {
                    if (tryFire(trigger.getState())) {
                        break;
                    }
                }
            }
        }
    }

    public Map<String, Value> getStates() {
        return states;
    }

    private Value getStateFor(String key) {
        return states.containsKey(key) ? states.get(key) : Value.noneValue();
    }

    /**
     * Compares site and target only, not the action name.
     */
    public boolean matchesKey(int siteId, long target) {
        return this.siteId == siteId && this.target == target;
    }


    public interface BeaconVisitor {
        void visit(BeaconAction beaconAction);
    }

    /**
     * Receives onFired from tryFire after the timer flags are updated.
     */
    public interface BeaconListener {
        void onFired(BeaconAction beaconAction);
    }

    /**
     * The state mutation that updateEnabled runs between its two isEnabled checks.
     */
    @FunctionalInterface public interface StateChange {
        void run();
    }
}
