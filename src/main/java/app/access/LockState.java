/*
 * Lock states with integer codes, and a companion whose fromValue finds the constant whose code
 * equals the given one.
 */
package app.access;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum LockState {

    NotDetermined(0),
    Locked(1),
    Unlocked(2);

    public static final LockStateCompanion Companion = new LockStateCompanion(null);
    private final int value;
    private static final LockState[] VALUES;

    static {
        VALUES = values();
    }

    LockState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public final static LockState[] getValues() {
        return VALUES;
    }

    public final static class LockStateCompanion {
        private LockStateCompanion() {
        }

        public /* synthetic */ LockStateCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Linear search over the cached values: 1 gives Locked, 2 gives Unlocked, and an unmatched
         * code such as 5 gives NotDetermined.
         */
        public final LockState fromValue(int i) {
            LockState[] lockStates = getValues();

            LockState lockState = null;
            int intermediate = lockStates.length;
            for (int i2 = 0; i2 < intermediate; i2++) {
                LockState obj = lockStates[i2];
                if (obj.getValue() == i) {
                    lockState = obj;
                    break;
                }
            }
            return lockState != null ? lockState : NotDetermined;
        }
    }


}
