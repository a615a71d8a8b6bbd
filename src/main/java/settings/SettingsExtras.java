package settings;

/** The app flags the phone sends in /myport_info, also the extras of the "settings-action" broadcast. */
public final class SettingsExtras {
    public static final String SONNERIE_KEY = "VisitorCallNotification";
    public static final String ELEVATOR_KEY = "ElevatorCall";
    public static final String LOCKS_KEY = "LocksComplication";

    private SettingsExtras() {
    }
}
