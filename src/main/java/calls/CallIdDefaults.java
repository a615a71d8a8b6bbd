package calls;

/**
 * Call ids of the SIP library.
 */
public final class CallIdDefaults {
    /** No call: the library's invalid id. */
    public static final int NO_CALL_ID = -1;

    private CallIdDefaults() {
    }
}
