/*
 * Frozen trigger whose value is the result code whose name equals the property, set before start
 * so it is stored silently and keyed independently of any beacon.
 */
package app.beacon.trigger;

import calls.ResultCodes;
import expression.Value;

public class ConstPropertyTriggerValue extends BeaconTriggerValue {

    public ConstPropertyTriggerValue() {
        freeze();
    }

    public boolean evaluate(String property) {
        buildKeyIndependent("ConstValueProperty", property);
        for (int k = ResultCodes.MIN_CODE; k <= ResultCodes.MAX_CODE; k++) {
            if (property.equals(ResultCodes.nameOf(k))) {
                setValue(new Value(k));
                break;
            }
        }
        return !getValue().isNone();
    }
}
