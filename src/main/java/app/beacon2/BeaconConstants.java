package app.beacon2;

import beacon.BeaconKey;
import expression.Value;
import timing.TimedValue;

public class BeaconConstants {
    // The amount of time a successfully executed action will be blocked from re-execution.
    public static double delaySeconds = 31;

    // Blocking delay used instead of delaySeconds for actions that are not repeatable.
    public static double clearSeconds = 11;

    // The amount of time after an action has been executed after which the lastExecuted flag is reset.
    public static double lastExecutedSeconds = 151;

    /**
     * Interval of BeaconAction's clear timer, 2 s.
     */
    public static double targetPollSeconds = 2;

    public static String publishCardAction = "publishCard";
    public static String publishSafeCardAction = "publishSafeCard";
    public static String callElevatorAction = "callElevator";
    public static String callElevatorBleAction = "callElevatorBle";
    public static String unlockDoorAction = "unlockDoor";
    public static String requestCardSafelyAction = "requestCardSafely";
    public static String requestCardAction = "requestCard";
    public static String disabledBeepAction = "disabledBeep";

    /**
     * Codes passed to BeaconAction.onFailed. 0 only clears the executed flag; 1 also starts the
     * clear timer.
     */
    public static int failureTypeDelay = 0;
    public static int failureTypeClear = 1;

    public static String siteScopeKey = "siteScope";
    public static String failedUiKey = "failedUi";
    public static String expirationKey = "expiration";
    public static String predefinedKey = "predefined";

    /**
     * Any other type, or null, returns -1, as does an empty string.
     */
    public static long toMillis(Object duration) {
        if (duration instanceof String s) {
            return parseDuration(s);
        } else if (duration instanceof Integer i) {
            return TimedValue.intToLong(i);
        } else if (duration instanceof Float f) {
            return TimedValue.floatToLong(f);
        } else if (duration instanceof Double d) {
            return TimedValue.doubleToLong(d);
        }
        return -1;
    }

    // Accepts an ms, s, m or h suffix; a bare number is read as milliseconds.
    private static long parseDuration(String duration) {
        int len = duration.length();
        if (len == 0) return -1;

        // Only digits are kept, so "90s" parses as 90. A string with no digits throws
        // NumberFormatException.
        long result = Long.parseLong(duration.replaceAll("[^0-9]", ""));
        // The result is in seconds, truncated: "2m" gives 120, "1h" gives 3600, and "1500ms" or a
        // bare "1500" gives 1.
        return (long) (2 < len && duration.startsWith("ms", len - 2) ? result / 1000.0
                : 1 < len && duration.startsWith("s", len - 1) ? result
                : 1 < len && duration.startsWith("m", len - 1) ? result * 60.0
                : 1 < len && duration.startsWith("h", len - 1) ? result * 3600.0
                : result / 1000.0);
    }

    public interface ExecutionCallback {
        void onExecuted(String actionName, int siteId, long target, Value request);
    }

    public interface BeaconCallbacks {
        void onError(int type, BeaconKey key);
        void onBeaconEvent(Object value, ExecutionCallback callback);
        void onAttach(Object trigger, BeaconAction.BeaconListener listener);
        void onDetach(Object trigger);
        void onRun(Object context, ActionRunnable action);
    }

    public interface ActionRunnable {
        void run();
    }

    public interface GateStateCallback {
        void onGateState(Value state);
    }

}
