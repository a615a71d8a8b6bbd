package app.device;

import app.beacon.trigger.BeaconTriggerUtil;
import app.beacon.trigger.BeaconTriggerValue;
import app.beacon2.BeaconConstants;
import app.cards.AccessCard;
import app.cards.CardConstants;
import app.cards.CardsManager;
import beacon.BeaconKey;
import expression.Value;

import java.util.ArrayList;

/**
 * Whether the card store holds an active card for the beacon's site: the property "card" takes
 * any type, the function card(type) types up to the given one. Follows the store's card events.
 */
public class DeviceEventTriggerValue extends BeaconTriggerValue {
    private CardsManager cards;
    private int maxType;

    public boolean handleEvent(String predicate, ArrayList<String> arguments, BeaconKey info, CardsManager cards, BeaconConstants.BeaconCallbacks callbacks) {
        if (!BeaconTriggerUtil.matchesArgs("card", 1, predicate, arguments) || !BeaconTriggerUtil.isValid(arguments.get(0))) {
            return false;
        }
        this.beaconInfo = info;
        buildKeyWithArgs("CardValue", predicate, arguments);
        attach(cards, CardConstants.parseType(arguments.get(0)), callbacks);
        return true;
    }

    public boolean handleEventProperty(String property, BeaconKey pattern, CardsManager cards, BeaconConstants.BeaconCallbacks callbacks) {
        if (!property.equals("card")) {
            return false;
        }
        this.beaconInfo = pattern;
        buildKey("CardValueProperty", property);
        attach(cards, CardConstants.MAX_TYPE, callbacks);
        return true;
    }

    private void attach(CardsManager cards, int maxType, BeaconConstants.BeaconCallbacks callbacks) {
        this.cards = cards;
        this.maxType = maxType;
        update();
        // 2: asks the card store to report its active cards
        callbacks.onError(2, beaconInfo);
    }

    /**
     * Card store events: 0 removed, 1 set, 2 store closed.
     */
    public void onCardEvent(int event, AccessCard card) {
        if (event == 2) {
            cards = null;
            update();
        } else if (card != null && beaconInfo.matchesSite(card.getSiteId())) {
            update();
        }
    }

    private void update() {
        boolean available = cards != null && cards.hasCard(beaconInfo.getSiteId(), maxType, true);
        if (getValue().isNone() || getValue().asBool() != available) {
            setValue(new Value(available));
        }
    }
}
