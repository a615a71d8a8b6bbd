package beacon;

/**
 * Converts loosely typed JSON values: an Integer or a dotted string becomes a long id, and a
 * pattern string becomes bytes.
 */
public class ValueParser {
    public static long toLong(Object value) {
        // Any other type, including null, yields 0, the unset id.
        long numVal = BeaconUtils.unsetId;
        if (value instanceof Integer) {
            numVal = ((Integer)value).longValue();
        } else if (value instanceof String) {
            numVal = BeaconUtils.macToLong((String)value);
        }
        return numVal;
    }

    public static byte[] toBytes(Object value) {
        // A non-string value gives an empty array, the same result as a malformed pattern.
        byte[] ret = new byte[0];
        if (value instanceof String) {
            ret = BeaconUtils.patternToBytes((String)value);
        }
        return ret;
    }
}
