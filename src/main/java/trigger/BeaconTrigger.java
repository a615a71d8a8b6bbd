package trigger;

import app.beacon.trigger.BeaconTriggerValue;
import expression.Evaluator;
import expression.Value;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of a beacon action's trigger: either one trigger value, or an expression over named
 * trigger values. Once started, the listener gets the state again whenever one of the values
 * changes.
 */
public class BeaconTrigger {

    public interface Listener {
        void onStateChanged(Value state);
    }

    private final Map<String, BeaconTriggerValue> values;
    private final Evaluator evaluator;
    private Listener listener;
    private boolean started = false;

    /**
     * A trigger that is the value itself.
     */
    public BeaconTrigger(BeaconTriggerValue value) {
        this.values = new HashMap<>();
        this.values.put(value.getKey(), value);
        this.evaluator = null;
    }

    /**
     * A trigger evaluated from an expression whose variables are the given values, by name.
     */
    public BeaconTrigger(Evaluator evaluator, Map<String, BeaconTriggerValue> values) {
        this.values = new HashMap<>(values);
        this.evaluator = evaluator;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // a value that is already valid calls back at once
        for (BeaconTriggerValue value : values.values()) {
            value.addCallback(this, (sender, v) -> onValueChanged());
        }
    }

    private void onValueChanged() {
        Listener l = listener;
        if (l != null) {
            l.onStateChanged(getState());
        }
    }

    /**
     * A fresh Value each time. A single value that is not known yet gives none.
     */
    public Value getState() {
        if (evaluator == null) {
            return new Value(values.values().iterator().next().getValue());
        }
        // the evaluator changes the values it is given, so it gets copies
        return evaluator.evaluate(name -> {
            BeaconTriggerValue value = values.get(name);
            return value == null ? Value.errorValue() : new Value(value.getValue());
        });
    }
}
