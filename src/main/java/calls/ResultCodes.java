package calls;

/**
 * Constants shared by the BLE side: action result codes, proximity levels, ride modes, tracking
 * markers, timeouts and the floor range of the call register.
 */
public final class ResultCodes {

    private ResultCodes() {
    }

    // Action results. 0 is success, errors are negative (a reader replies with a signed byte in
    // the same code space), positive codes are not errors.
    public static final int OK = 0;
    public static final int IN_PROGRESS = 1;
    public static final int CARD_REQUEST_PENDING = 2;
    public static final int FAILED = -1;
    public static final int NOT_FOUND = -2;
    public static final int NOT_READY = -3;
    public static final int NO_CARD = -4;
    public static final int BLUETOOTH_OFF = -5;
    public static final int NOT_ALLOWED = -6;
    public static final int PUBLISH_FAILED = -7;
    public static final int MALFORMED = -8;
    public static final int beaconNotFound = -9;
    public static final int serviceUnavailable = -10;
    public static final int notSupported = -11;

    // The range of the result codes above, for nameOf().
    public static final int MIN_CODE = notSupported;
    public static final int MAX_CODE = CARD_REQUEST_PENDING;

    // Proximity levels, on the scale of NavigationManager.rssiDistanceName (0 NotAvailable,
    // 1 VeryFar, 2 Far, 3 Proximity, 4 Close): the closer, the higher.
    public static final int OUT_OF_RANGE = 0;
    public static final int VERY_FAR = 1;
    public static final int FAR = 2;
    public static final int NEAR = 3;
    public static final int IMMEDIATE = 4;

    // Least level a proximity trigger ("far", "proximity", "close") asks for.
    public static final int PROXIMITY_FAR = FAR;
    public static final int PROXIMITY_NEAR = NEAR;
    public static final int PROXIMITY_CLOSE = IMMEDIATE;
    // Not a level: the trigger reports the level itself.
    public static final int DISTANCE = -1;

    // Ride modes (RideInfo): the beacon's distance on the same scale.
    public static final int INITIAL = 0;
    public static final int FINISHED = 1;
    public static final int STARTED = 3;
    public static final int RUNNING = 4;

    // Tracking: no site or level yet (below every real one), and a level without history.
    public static final int UNSET = -1;
    public static final int INVALID = -2;

    // Timeouts in seconds.
    public static final long TIMEOUT = 10;
    public static final long beaconTimeout = 30;
    public static final int DEFAULT_TIMEOUT = 30;
    public static final int TIMEOUT_SECONDS = 30;

    // Floors of the call register: the ground floor and one bit per floor above it.
    public static final int GROUND_FLOOR = 0;
    public static final int FIRST_FLOOR = 1;
    public static final int LAST_FLOOR = 8;
    public static final int FIRST_DOWN_FLOOR = GROUND_FLOOR;
    public static final int FLOOR_COUNT = LAST_FLOOR + 1;

    /**
     * Call register events: 1 call registered, 2 call cleared, 3 floor changed.
     */
    public interface EventSink {
        void onEvent(int event, int floor);
    }

    public static boolean isError(int code) {
        return code < OK;
    }

    public static boolean isFailure(int code) {
        return isError(code);
    }

    public static boolean isSuccess(int code) {
        return OK == code;
    }

    public static boolean isPending(int code) {
        return IN_PROGRESS == code;
    }

    /**
     * The name of a result code, or null for any other value.
     */
    public static String nameOf(int code) {
        switch (code) {
            case OK: return "OK";
            case IN_PROGRESS: return "IN_PROGRESS";
            case CARD_REQUEST_PENDING: return "CARD_REQUEST_PENDING";
            case FAILED: return "FAILED";
            case NOT_FOUND: return "NOT_FOUND";
            case NOT_READY: return "NOT_READY";
            case NO_CARD: return "NO_CARD";
            case BLUETOOTH_OFF: return "BLUETOOTH_OFF";
            case NOT_ALLOWED: return "NOT_ALLOWED";
            case PUBLISH_FAILED: return "PUBLISH_FAILED";
            case MALFORMED: return "MALFORMED";
            case beaconNotFound: return "beaconNotFound";
            case serviceUnavailable: return "serviceUnavailable";
            case notSupported: return "notSupported";
            default: return null;
        }
    }

    /**
     * A short text for a result code, for messages to the user.
     */
    public static String describeError(int code) {
        switch (code) {
            case OK: return "no error";
            case IN_PROGRESS: return "in progress";
            case CARD_REQUEST_PENDING: return "the badge is being requested";
            case FAILED: return "the request failed";
            case NOT_FOUND:
            case beaconNotFound: return "the reader was not found";
            case NOT_READY: return "not ready yet";
            case NO_CARD: return "no badge available";
            case BLUETOOTH_OFF: return "Bluetooth is off";
            case NOT_ALLOWED: return "the reader does not allow this";
            case PUBLISH_FAILED: return "the badge could not be sent";
            case MALFORMED: return "the reader sent an unexpected answer";
            case serviceUnavailable: return "the reader's service is not available";
            case notSupported: return "the reader is not supported";
            default: return "error " + code;
        }
    }

    public static String getMessage(int code) {
        return describeError(code);
    }
}
