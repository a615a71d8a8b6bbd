/*
 * Names the analytics events. Each Feature constant holds the event name sent by AnalyticsTracker
 * and the default property key used by trackFeature. Several constants can share one event name
 * and differ only in that default key. EventProperty lists the keys that callers can pass
 * explicitly through trackFeatureProperty.
 */
package app.analytics;

public enum Feature {
    /**
     * The three NAVIGATION_PART constants share the event "Navigation"; for example,
     * trackFeature(NAVIGATION_PART_2, x) sends "Navigation" with {"Navigated to (2)": x}.
     */
    NAVIGATION_PART_1("Navigation", EventProperty.NAVIGATED_TO_PART_1),
    NAVIGATION_PART_2("Navigation", EventProperty.NAVIGATED_TO_PART_2),
    NAVIGATION_PART_3("Navigation", EventProperty.NAVIGATED_TO_PART_3),
    PROFILE("Profile"),
    VISITOR_VOICE_CALL("Visitor Voice Call"),
    REMOTE_DOORS("Remote Doors"),
    VISITOR_TICKETS("Visitor Tickets"),
    TRANSFER("Transfers"),
    SETTINGS("Settings"),
    ELEVATOR_TRAVEL("Elevator Travel"),
    WEAR("Wear"),
    BEACONS("Beacons"),
    REST("REST API"),
    SDK("Public SDK"),
    PRIVATE_ELEVATOR_CALL("Private Elevator Call"),
    PUBLIC_ELEVATOR_CALL("Public Elevator Call"),
    NEARBY_DOORS("Nearby Doors");

    public final String label;
    public final EventProperty property;

    /**
     * A constant built from a label alone defaults to ACTION, so its trackFeature events use the
     * key "Action".
     */
    Feature(String label) {
        this.label = label;
        property = EventProperty.ACTION;
    }

    Feature(String label, EventProperty property) {
        this.label = label;
        this.property = property;
    }

    public enum EventProperty {
        NAVIGATED_TO_PART_1("Navigated to (1)"),
        NAVIGATED_TO_PART_2("Navigated to (2)"),
        NAVIGATED_TO_PART_3("Navigated to (3)"),
        ACTION("Action"),
        BEACON_ACTION_MASTER("Beacon forward action (master)"),
        BEACON_ACTION_SLAVE("Beacon forward action (slave)"),
        ERROR("Error"),
        SOURCE("Source"),
        DURATION("Duration"),
        VALIDATION("Validation"),
        SELECTED_REGION("Selected region"),
        CALENDAR("Calendar option"),
        NAVIGATION_ALLOCATION("Bluetooth navigation"),
        ELEVATOR_ALLOCATIONS_NOTIFICATIONS("Elevator push notifications"),
        DOORS_SORTING("Doors sorting"),
        SHARING("Use sharing dialog"),
        NFC_ACTIONS("NFC actions"),
        SITES_COUNT("Sites count"),
        SELECTED_SITE("Selected site"),
        BEACON_ID("Site ID + Beacon ID"),
        SLAVE_SERVICES("Services (slave)"),
        MASTER_SERVICES("Services (master)"),
        DESTINATION_VOICEOVER("Destination voiceover"),
        USE_SHORT_NAMES("Use short names"),
        USE_CACHE("Use cache"),
        FILTER_BY_SIGNAL_STRENGTH("Filter by signal strength"),
        FAVORITE_DOORS("Favorite doors"),
        UNLOCK_AUTOMATICALLY("Unlock Automatically");

        /**
         * Used verbatim as the key of the single event property, so changing it changes the
         * property name reported for every event that uses it.
         */
        public final String label;

        EventProperty(String label) {
            this.label = label;
        }
    }
}
