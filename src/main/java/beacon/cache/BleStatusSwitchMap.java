/*
 * Builds, once when the class loads, a table from each listed BeaconActionResult constant to a
 * fixed int case label, so a switch can run on WhenMappings[result.ordinal()] with constant case
 * values.
 */
package beacon.cache;

import com.brilanex.mobile.sdk.api.ble.BeaconActionResult;

public final class BleStatusSwitchMap {
    /**
     * Indexed by BeaconActionResult ordinal, so lookups stay correct if the enum order changes. Each listed
     * constant gets a distinct case number from 1 to 23. Any constant added later and not listed
     * here keeps the default 0.
     */
    public static final int[] WhenMappings = new int[BeaconActionResult.values().length];

    static {
        // Case numbers follow the order of these assignments, not the enum's declared order, so
        // NotStarted maps to 1 wherever it is declared; the table length comes from values() at
        // load time, so every ordinal is a valid index.
        WhenMappings[BeaconActionResult.NotStarted.ordinal()] = 1;
        WhenMappings[BeaconActionResult.InProgressChunks.ordinal()] = 2;
        WhenMappings[BeaconActionResult.MoreResponseAvailable.ordinal()] = 3;
        WhenMappings[BeaconActionResult.FailedBusy.ordinal()] = 4;
        WhenMappings[BeaconActionResult.FailedNotFound.ordinal()] = 5;
        WhenMappings[BeaconActionResult.FailedServiceNotFound.ordinal()] = 6;
        WhenMappings[BeaconActionResult.FailedResponse.ordinal()] = 7;
        WhenMappings[BeaconActionResult.BadResponse.ordinal()] = 8;
        WhenMappings[BeaconActionResult.BadActionId.ordinal()] = 9;
        WhenMappings[BeaconActionResult.Incompatible.ordinal()] = 10;
        WhenMappings[BeaconActionResult.BadCommandId.ordinal()] = 11;
        WhenMappings[BeaconActionResult.NotSupported.ordinal()] = 12;
        WhenMappings[BeaconActionResult.UnknownSender.ordinal()] = 13;
        WhenMappings[BeaconActionResult.BadChunk.ordinal()] = 14;
        WhenMappings[BeaconActionResult.InProgress.ordinal()] = 15;
        WhenMappings[BeaconActionResult.Success.ordinal()] = 16;
        WhenMappings[BeaconActionResult.Canceled.ordinal()] = 17;
        WhenMappings[BeaconActionResult.Failed.ordinal()] = 18;
        WhenMappings[BeaconActionResult.FailedTimeout.ordinal()] = 19;
        WhenMappings[BeaconActionResult.BadPayload.ordinal()] = 20;
        WhenMappings[BeaconActionResult.TemporaryNotAvailable.ordinal()] = 21;
        WhenMappings[BeaconActionResult.BadRecipient.ordinal()] = 22;
        WhenMappings[BeaconActionResult.BadParam.ordinal()] = 23;
    }
}
