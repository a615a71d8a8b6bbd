/*
 * Filters transition maps, keeping only origins that lead somewhere other than themselves.
 */
package app.floors;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.access.Location;

public final class TransitionUtils {
    // Drops origins without targets and origins whose only target is themselves.
    public static final Map<Location, List<Location>> pruneTransitions(Map<Location, ? extends List<Location>> transitions) {
        // Example: {A: [], B: [B], C: [C, D]} becomes {C: [C, D]}; the LinkedHashMap keeps
        // surviving origins in input order.
        Map<Location, List<Location>> it = new LinkedHashMap<>();
        for (Map.Entry<Location, ? extends List<Location>> entry : transitions.entrySet()) {
            if (entry.getValue().isEmpty() || TransitionUtils.isOnlyChoice(entry.getKey(), entry.getValue())) {
                continue;
            }
            it.put(entry.getKey(), entry.getValue());
        }
        return it;
    }

    /**
     * True only for a one-element list holding item; [A, A] has size 2 and gives false.
     */
    public static final boolean isOnlyChoice(Location item, List<Location> list) {
        return list.size() == 1 && list.contains(item);
    }
}
