package app.beacon;

import beacon.BeaconUtils;

/**
 * Service bits of a beacon's status reply: bit n (value 1 << n) stands for service type n + 1,
 * as BeaconManagerMaster.BeaconInfo.startKnown packs them.
 */
public class ServiceTypes {

    private static final int MAX_BIT_TYPE = 7;

    /**
     * The service type of a single bit, or typeNone for zero, several bits or a bit past type 7.
     */
    public static int fromServiceBit(int bit) {
        if (bit <= 0 || Integer.bitCount(bit) != 1) {
            return BeaconUtils.typeNone;
        }
        int type = Integer.numberOfTrailingZeros(bit) + 1;
        return type <= MAX_BIT_TYPE ? type : BeaconUtils.typeNone;
    }
}
