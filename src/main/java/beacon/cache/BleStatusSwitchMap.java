package beacon.cache;

import com.brilanex.mobile.sdk.api.ble.BleStatus;

public final class BleStatusSwitchMap {
    /**
     * Indexed by BleStatus ordinal, so lookups stay correct if the enum order changes. Each listed
     * constant gets a distinct case number from 1 to 23. Any constant added later and not listed
     * here keeps the default 0.
     */
    public static final int[] WhenMappings = new int[BleStatus.values().length];

    static {
        WhenMappings[BleStatus.NotStarted.ordinal()] = 1;
        WhenMappings[BleStatus.InProgressChunks.ordinal()] = 2;
        WhenMappings[BleStatus.MoreResponseAvailable.ordinal()] = 3;
        WhenMappings[BleStatus.FailedBusy.ordinal()] = 4;
        WhenMappings[BleStatus.FailedNotFound.ordinal()] = 5;
        WhenMappings[BleStatus.FailedServiceNotFound.ordinal()] = 6;
        WhenMappings[BleStatus.FailedResponse.ordinal()] = 7;
        WhenMappings[BleStatus.BadResponse.ordinal()] = 8;
        WhenMappings[BleStatus.BadActionId.ordinal()] = 9;
        WhenMappings[BleStatus.Incompatible.ordinal()] = 10;
        WhenMappings[BleStatus.BadCommandId.ordinal()] = 11;
        WhenMappings[BleStatus.NotSupported.ordinal()] = 12;
        WhenMappings[BleStatus.UnknownSender.ordinal()] = 13;
        WhenMappings[BleStatus.BadChunk.ordinal()] = 14;
        WhenMappings[BleStatus.InProgress.ordinal()] = 15;
        WhenMappings[BleStatus.Success.ordinal()] = 16;
        WhenMappings[BleStatus.Canceled.ordinal()] = 17;
        WhenMappings[BleStatus.Failed.ordinal()] = 18;
        WhenMappings[BleStatus.FailedTimeout.ordinal()] = 19;
        WhenMappings[BleStatus.BadPayload.ordinal()] = 20;
        WhenMappings[BleStatus.TemporaryNotAvailable.ordinal()] = 21;
        WhenMappings[BleStatus.BadRecipient.ordinal()] = 22;
        WhenMappings[BleStatus.BadParam.ordinal()] = 23;
    }
}
