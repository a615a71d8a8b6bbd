package triggers;

import app.beacon.trigger.BeaconTriggerValue;
import app.beacon.trigger.BeaconTriggerValueManager;
import app.beacon2.BeaconConstants;
import app.cards.CardsManager;
import beacon.Beacon;
import expression.Evaluator;
import expression.Parser;
import expression.Token;
import logging.AppLog;
import tracking.TrackingManager;
import trigger.BeaconTrigger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the triggers of a beacon rule. A JSON object is a function value
 * ({"predicate", "beaconId", "arguments"}); a string is an expression whose variables are
 * property values of the rule's beacon, e.g. "distance >= 3 and !App.backgroundMode".
 */
public class TriggerFactory {

    /**
     * Null when the spec is of another kind, does not parse, or names a value that is unknown.
     */
    public static BeaconTrigger create(Object spec, BeaconTriggerValueManager values, Beacon beacon, TrackingManager tracking, CardsManager cards, BeaconConstants.BeaconCallbacks callbacks) {
        if (spec instanceof JSONObject) {
            BeaconTriggerValue value = values.createFromJson((JSONObject) spec, beacon, tracking, cards, callbacks);
            return value == null ? null : new BeaconTrigger(value);
        }
        if (spec instanceof String) {
            return createExpression((String) spec, values, beacon, tracking, cards, callbacks);
        }
        AppLog.log("TriggerFactory", "TriggerFactory::create unexpected trigger " + spec);
        return null;
    }

    private static BeaconTrigger createExpression(String expression, BeaconTriggerValueManager values, Beacon beacon, TrackingManager tracking, CardsManager cards, BeaconConstants.BeaconCallbacks callbacks) {
        Parser parser = new Parser(expression);
        if (!parser.parse()) {
            AppLog.log("TriggerFactory", "TriggerFactory::create parse error [" + expression + "]");
            return null;
        }
        Map<String, BeaconTriggerValue> variables = new HashMap<>();
        for (Token token : parser.getOutput()) {
            String name = token.getText();
            if (Token.TokenType.Identifier != token.getType() || Evaluator.isKeyword(name) || variables.containsKey(name)) {
                continue;
            }
            BeaconTriggerValue value = values.createPropertyValue(name, beacon, tracking, cards, callbacks);
            if (value == null) {
                return null;
            }
            variables.put(name, value);
        }
        return new BeaconTrigger(new Evaluator(parser), variables);
    }
}
