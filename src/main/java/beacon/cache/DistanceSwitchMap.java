/*
 * Maps ProximityState Close, Far and OutOfRange by ordinal to case numbers 1, 2 and 3; other
 * constants read 0.
 */
package beacon.cache;

import app.access.ProximityState;

public final class DistanceSwitchMap {
    public static final int[] WhenMappings = new int[ProximityState.values().length];

    static {
        WhenMappings[ProximityState.Close.ordinal()] = 1;
        WhenMappings[ProximityState.Far.ordinal()] = 2;
        WhenMappings[ProximityState.OutOfRange.ordinal()] = 3;
    }
}
