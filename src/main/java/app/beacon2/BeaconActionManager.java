/*
 * Builds BeaconAction objects from JSON rules for a beacon, keeps them in a list and passes their
 * firing on to registered listeners. A rule either names a template through applyAction, which is
 * looked up in BeaconActionTemplateManager and built recursively, or is parsed directly into type,
 * target, repeatability, triggers, delay and parameters. Listeners arrive through the
 * BeaconCallbacks methods, keyed by an owner object. start() must run before actions start:
 * actions created earlier are started then, later ones at creation, and updateActionsById does
 * nothing until then.
 */
package app.beacon2;

import beacon.Beacon;
import beacon.BeaconDbManager;
import beacon.BeaconKey;
import app.ble.CharacteristicListener;
import app.beacon.trigger.BeaconTriggerValueManager;
import app.cards.AccessCard;
import app.cards.CardConstants;
import app.cards.CardsManager;
import expression.Value;
import tracking.TrackingManager;
import trigger.BeaconTrigger;
import triggers.TriggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import logging.AppLog;

public class BeaconActionManager implements BeaconConstants.BeaconCallbacks {
    private final BeaconTriggerValueManager scheduler;
    private final CardsManager runtime;
    private final BeaconActionTemplateManager templateManager;
    private final ArrayList<BeaconAction> actions;
    /**
     * Each of these maps holds one callback per owner object, so putting again under the same
     * owner replaces the earlier callback, and HashMap iteration calls listeners in no fixed
     * order.
     */
    private final Map<Object, BeaconConstants.ExecutionCallback> eventListeners;
    private final Map<Object, BeaconAction.BeaconListener> triggerListeners;
    private final Map<Object, BeaconAction.BeaconVisitor> actionListeners;
    private final Map<Object, BeaconConstants.ActionRunnable> tickers;

    private CharacteristicListener eventSender;
    /**
     * Only start() sets this, and nothing here clears it, so stop() leaves the manager marked as
     * started.
     */
    private boolean started = false;

    public BeaconActionManager(CardsManager cardsManager) {
        this.runtime = cardsManager;
        this.templateManager = new BeaconActionTemplateManager();
        this.eventListeners = new HashMap<>();
        this.scheduler = new BeaconTriggerValueManager();
        this.triggerListeners = new HashMap<>();
        this.actionListeners = new HashMap<>();
        this.tickers = new HashMap<>();
        this.actions = new ArrayList<>();
    }

    /**
     * Returns null when the rule has no applyAction or any step throws, and createAction then
     * parses the rule itself. An unknown template id yields null data, the nested createAction
     * throws on it, and the exception is swallowed here, so the rule is then parsed as a plain
     * action. A template whose body has its own applyAction is resolved again through the same
     * path.
     */
    private BeaconAction applyTemplate(Beacon beacon, JSONObject action, TrackingManager tracking) {
        if (action.isNull("applyAction")) {
            return null;
        }
        try {
            String templateId = action.optString("applyAction", "");
            JSONObject template = templateManager.getTemplateData(beacon, templateId);
            return createAction(beacon, template, tracking);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Peers in the list are told first, then the visitors. An action that is still in the list
     * also receives onPeerExecuted for its own firing.
     */
    private void dispatchAction(BeaconAction action) {
        for (BeaconAction a : actions) {
            a.onPeerExecuted(action);
        }
        for (Map.Entry<Object, BeaconAction.BeaconVisitor> entry : this.actionListeners.entrySet()) {
            entry.getValue().visit(action);
        }
    }

    @Override
    public void onBeaconEvent(Object listener, BeaconConstants.ExecutionCallback callback) {
        this.eventListeners.put(listener, callback);
    }

    @Override
    public void onAttach(Object attachHandle, BeaconAction.BeaconListener l) {
        this.triggerListeners.put(attachHandle, l);
    }

    @Override
    public void onDetach(Object attachHandle) {
        this.triggerListeners.remove(attachHandle);
    }

    @Override
    public void onRun(Object owner, BeaconConstants.ActionRunnable r) {
        this.tickers.put(owner, r);
    }

    @Override
    public void onError(int siteId, BeaconKey beaconKey) {
        // Reports the error as a change with a null value; setEventSender must have been called
        // first, or this throws NullPointerException.
        this.eventSender.onCharacteristicChanged(siteId, beaconKey, null);
    }

    /**
     * Any rejected part returns null before the action is added: a missing type, a trigger or
     * predicate the factory could not build, a delay that converts to -1, or a failed isValid.
     * Exceptions are logged and also give null, so only a fully built action is stored.
     */
    public BeaconAction createAction(Beacon beacon, JSONObject actionData, TrackingManager tracking) {
        BeaconAction template = applyTemplate(beacon, actionData, tracking);
        if (template != null) {
            return template;
        }

        BeaconAction action = new BeaconAction();
        try {
            if (actionData.isNull("type")) {
                return null;
            }
            String type = actionData.optString("type", "");
            long beaconId = beacon.getBeaconId();
            long targetId;
            // Without a target, the action targets the beacon it is being created for.
            if (!actionData.isNull("target")) {
                targetId = actionData.optLong("target", 0);
            } else {
                targetId = beaconId;
            }
            boolean repeatable;
            // Without an explicit flag, isUnrestrictedAction decides repeatability from the action
            // type.
            if (!actionData.isNull("repeatable")) {
                repeatable = actionData.optBoolean("repeatable", false);
            } else {
                repeatable = BeaconAction.isUnrestrictedAction(type);
            }
            action.configure(beacon.getSiteId(), targetId, beacon.getServices(), repeatable, type);

            // The enablePredicate is built by the same factory as ordinary triggers, and it is
            // installed as the primary trigger.
            if (!actionData.isNull("enablePredicate")) {
                BeaconTrigger predicateTrigger = TriggerFactory.create(
                        actionData.opt("enablePredicate"),
                        this.scheduler,
                        beacon,
                        tracking,
                        this.runtime,
                        this
                );
                if (predicateTrigger == null) {
                    return null;
                }
                action.setPrimaryTrigger(predicateTrigger);
            }

            if (!actionData.isNull("id")) {
                action.setSiteLabel(actionData.optString("id", ""));
            }
            // A triggers array takes precedence, and a single trigger key is read only when it is
            // absent. One trigger that fails to build drops the whole action, even if earlier ones
            // were already added.
            if (!actionData.isNull("triggers")) {
                for (int i = 0; i < actionData.optJSONArray("triggers").length(); i++) {
                    BeaconTrigger t = TriggerFactory.create(actionData.optJSONArray("triggers").optJSONObject(i), this.scheduler, beacon, tracking, this.runtime, this);
                    if (t == null) {
                        return null;
                    }
                    action.addTrigger(t);
                }
            } else if (!actionData.isNull("trigger")) {
                BeaconTrigger t = TriggerFactory.create(actionData.opt("trigger"), this.scheduler, beacon, tracking, this.runtime, this);
                if (t == null) {
                    return null;
                }
                action.addTrigger(t);
            }
            if (!actionData.isNull("delay")) {
                // -1 marks a delay that could not be converted. Any other result is multiplied by
                // 1000, so a converted value of 5 is stored as 5000.
                long delay = BeaconConstants.toMillis(actionData.opt("delay"));
                if (delay == -1) {
                    return null;
                }
                action.setDelay(delay * 1000);
            }

            if (!actionData.isNull("params")) {
                JSONObject templateArguments = actionData.optJSONObject("params");
                if (templateArguments != null) {
                    Iterator<String> keys = templateArguments.keys();
                    while (keys.hasNext()) {
                        String k = keys.next();
                        // Only String, Integer and Boolean parameters become Value objects. Any
                        // other JSON type, such as a decimal number or a nested object, is stored
                        // as null under its key.
                        action.putState(k, templateArguments.opt(k) instanceof String ? new Value((String) templateArguments.opt(k)) :
                                templateArguments.opt(k) instanceof Integer ? new Value((Integer) templateArguments.opt(k)) :
                                        templateArguments.opt(k) instanceof Boolean ? new Value((Boolean) templateArguments.opt(k)) : null);
                    }
                }
            }

            // The key is computed only after configuration and parameters are set, and
            // updateActionsById later matches actions by this key.
            action.updateKey();
            if (!action.isValid()) {
                return null;
            }

            // dispatchAction runs first, so peers and visitors see the firing before the trigger
            // listeners registered through onAttach.
            action.setListener(new BeaconAction.BeaconListener() {
                @Override
                public void onFired(BeaconAction action) {
                    dispatchAction(action);
                    for (Map.Entry<Object, BeaconAction.BeaconListener> entry : triggerListeners.entrySet()) {
                        entry.getValue().onFired(action);
                    }
                }
            });

            this.actions.add(action);
            AppLog.log("BeaconActionManager", "BeaconActionManager::AddAction " + action.describe());
            // Before start() the action is only stored, and start() starts it later.
            if (this.started) {
                action.start();
            }
            return action;
        } catch (Exception ex) {
            AppLog.log("BeaconActionManager", "BeaconActionManager::AddAction runtime_error " + ex.getMessage());
        }
        return null;
    }

    public boolean addApply(int siteId, JSONObject array) {
        return templateManager.addApply(siteId, array);
    }

    public boolean addTemplate(int siteId, JSONObject rule) {
        return templateManager.addTemplate(siteId, rule);
    }

    public void addActionListener(Object o, BeaconAction.BeaconVisitor c) {
        this.actionListeners.put(o, c);
    }

    /**
     * Drops the site's templates and omit rules, its actions and its scheduler state. The loop
     * runs backwards so that removing by index does not skip the element that shifts into the
     * freed slot.
     */
    public void clearSite(int siteId) {
        templateManager.removeSite(siteId);
        for (int i = this.actions.size() - 1; i >= 0; i--) {
            BeaconAction action = this.actions.get(i);
            if (siteId != action.getSiteId()) {
                continue;
            }
            actions.remove(i);
            AppLog.log("BeaconActionManager", "BeaconActionManager::Clear delete " + action.describe());
        }
        scheduler.clearBeacon(siteId);
    }

    /**
     * Unlike clearSite, this leaves templates and scheduler state in place and removes only
     * actions for which matchesKey holds for this beacon's site and id.
     */
    public void clearActions(Beacon beacon) {
        int siteId = beacon.getSiteId();
        long beaconId = beacon.getBeaconId();
        for (int i = this.actions.size() - 1; i >= 0; i--) {
            BeaconAction action = this.actions.get(i);
            if (action.matchesKey(siteId, beaconId)) {
                this.actions.remove(i);
                AppLog.log("BeaconActionManager", "BeaconActionManager::Clear delete action " + action.describe());
            }
        }
    }

    public void queryTemplates(int siteId, BeaconDbManager.JsonCallback callback) {
        templateManager.collectServiceTemplates(siteId, callback);
    }

    /**
     * Each template the beacon matches becomes an action through createAction, and templates
     * carrying applyAction are resolved again there.
     */
    public void applyTemplates(Beacon beacon, TrackingManager tracking) {
        if (beacon == null || !beacon.isValid()) {
            return;
        }
        templateManager.forEachMatch(beacon, new BeaconActionTemplateManager.TemplateCallback() {
            @Override
            public void onTemplateMatch(JSONObject template) {
                BeaconActionManager.this.createAction(beacon, template, tracking);
            }
        });
    }

    public void scheduleTimer(Beacon beacon, int secs, int interval) {
        scheduler.dispatchRangeUpdate(beacon, secs, interval);
    }

    /**
     * Copies are iterated so that a ticker or onTimer that changes tickers or actions cannot break
     * the loop with ConcurrentModificationException. Tickers are not removed after they run.
     */
    public void stop() {
        Map<Object, BeaconConstants.ActionRunnable> mapCopy = new HashMap<>(this.tickers);
        for (Map.Entry<Object, BeaconConstants.ActionRunnable> ticker : mapCopy.entrySet()) {
            ticker.getValue().run();
        }

        ArrayList<BeaconAction> listCopy = new ArrayList<>(actions);
        for (BeaconAction action : listCopy) {
            action.onTimer();
        }
    }

    public void setEventSender(CharacteristicListener eventsSender) {
        this.eventSender = eventsSender;
    }

    /**
     * The log line is written on every call, but a second call returns before starting anything
     * again. The card listener forwards every card event to the scheduler, with this manager as
     * its owner key.
     */
    public void start() {
        AppLog.log("BeaconActionManager", "BeaconActionManager::Start");
        if (this.started) {
            return;
        }
        this.started = true;
        for (BeaconAction action : actions) {
            action.start();
        }
        this.scheduler.start();
        this.runtime.onStart();
        this.runtime.addListener(this, new CardConstants.CardListener() {
            @Override
            public void onCardEvent(int event, AccessCard accessCard) {
                scheduler.dispatchEvent(event, accessCard);
            }
        });
    }

    /**
     * Every registered execution callback receives the same id, site, event id and value.
     */
    public void notifyEvent(String id, int siteId, long eventId, Value value) {
        for (Map.Entry<Object, BeaconConstants.ExecutionCallback> entry : this.eventListeners.entrySet()) {
            entry.getValue().onExecuted(id, siteId, eventId, value);
        }
    }

    /**
     * Actions whose key equals actionKey get onFailed for the site, found by iterating a copy of
     * the list. Any exception, including one from a null actionKey, is swallowed.
     */
    public void updateActionsById(int siteId, String actionKey) {
        if (!this.started) {
            return;
        }
        try {
            ArrayList<BeaconAction> listCopy = new ArrayList<>(actions);
            for (BeaconAction action : listCopy) {
                if (actionKey.equals(action.getKey())) {
                    action.onFailed(siteId);
                }
            }
        } catch (Exception ignored) {

        }
    }
}
