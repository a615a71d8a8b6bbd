/*
 * Maps each action to a fixed integer code and back. The companion's fromValue scans the cached
 * VALUES array in declaration order and falls back to None when no constant carries the code, so
 * callers never get null from it.
 */
package com.brilanex.mobile.sdk.api.ble;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ActionType {
    None(0),
    Lift(1),
    Lock(2),
    DestinationHash(3);

    public static final ActionTypeCompanion Companion = new ActionTypeCompanion(null);
    /**
     * Built once, so getValues and fromValue share one array instead of calling values(), which
     * returns a new copy on every call.
     */
    private static final ActionType[] VALUES = values();
    private final int value;

    public static final class ActionTypeCompanion {
        private ActionTypeCompanion() {
        }

        public /* synthetic */ ActionTypeCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ActionType fromValue(int value) {
            ActionType actionType;
            ActionType[] values = ActionType.getValues();
            int length = values.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    actionType = null;
                    break;
                }
                actionType = values[i];
                if (actionType.getValue() == value) {
                    break;
                }
                i++;
            }
            ActionType found = actionType;
            // Example: fromValue(2) returns Lock, while fromValue(7) or fromValue(-1) finds
            // nothing and returns None.
            return found == null ? ActionType.None : found;
        }
    }

    private ActionType(int i) {
        this.value = i;
    }

    public static final ActionType[] getValues() {
        return VALUES;
    }

    public final int getValue() {
        return this.value;
    }
}
