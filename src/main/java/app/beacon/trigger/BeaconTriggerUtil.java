/*
 * Helpers that check whether a name and argument count match a given type, and whether a type
 * string parses to a site.
 */
package app.beacon.trigger;

import app.cards.CardConstants;

import java.util.ArrayList;

public class BeaconTriggerUtil {

    public static boolean matchesArgs(String type, int argCount, String name, ArrayList<String> arguments) {
        return (name.equals(type) && (argCount == arguments.size()));
    }

    public static boolean isValid(String type) {
        int site = CardConstants.parseType(type);
        // Any parsed site other than CardConstants.NO_SITE counts as valid.
        if (CardConstants.NO_SITE != site) {
            return true;
        }
        return false;
    }
}
