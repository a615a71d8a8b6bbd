/*
 * Door states with integer codes, plus two translators: fromRawDoorState maps RawDoorState codes
 * and fromValue maps RawLockState codes. The two code sets differ, so the caller must pick the
 * translator that fits the source. For example, raw opened is 2 while DoorState.Opened is 3.
 */
package app.access;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum DoorState {
    NotDetermined(0),
    Closed(1),
    Opening(2),
    Opened(3),
    Closing(4),
    Stopped(7);

    public static final DoorStateCompanion Companion = new DoorStateCompanion(null);
    private final int value;
    private static final DoorState[] VALUES;

    static {
        VALUES = values();
    }

    DoorState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public final static DoorState[] getValues() {
        return VALUES;
    }

    public final static class DoorStateCompanion {
        private DoorStateCompanion() {
        }

        public /* synthetic */ DoorStateCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Translate raw door state to the door state.
         *
         * @param value Raw door state
         * @return Door state
         */
        public final DoorState fromRawDoorState(int value) {
            // Only raw 1 and raw 2 are recognised; 0 and any other value give NotDetermined.
            return value == RawDoorState.Closed.getValue() ? Closed :
                    value == RawDoorState.Opened.getValue() ? Opened : NotDetermined;
        }

        /**
         * Translate lock state to the door state.
         *
         * @param value Lock state
         * @return Door state
         */
        public final DoorState fromValue(int value) {
            DoorState doorState = null;
            DoorState[] doorStates = getValues();
            int localCollectionSize = doorStates.length;
            int i = 0;

            while (true) {
                DoorState obj;
                if (i < localCollectionSize) {
                    obj = doorStates[i];
                    if (obj.getValue() != value) {
                        i++;
                        continue;
                    }
                    doorState = obj;
                }
                break;
            }
            // Checked after the search because Locking (5) and Locked (6) have no DoorState
            // constant and would otherwise fall to NotDetermined.
            if (value == RawLockState.Locking.getValue() || value == RawLockState.Locked.getValue()) {
                return Closed;
            }

            // Example: 3 gives Opened, 7 gives Stopped, 6 gives Closed and 9 gives NotDetermined.
            return doorState != null ? doorState : NotDetermined;
        }
    }
}
