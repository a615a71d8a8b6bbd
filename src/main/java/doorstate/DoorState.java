/*
 * Lists door states and converts names and ordinals into them, falling back to UNDEFINED for an
 * empty name or an unknown ordinal.
 */
package doorstate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum DoorState {
    UNDEFINED,
    CLOSED,
    OPENING,
    OPENED,
    CLOSING,
    LOCKING,
    LOCKED,
    STOPPED;

    @NonNull
    public static final Companion companion = new DoorState.Companion(null);

    public static final class Companion
    {
        private Companion()
        {

        }

        public Companion(@Nullable DefaultConstructorMarker $constructor_marker)
        {
            this();
        }

        /**
         * Upper-cases with Locale.ROOT, so "opened" gives OPENED. A non-empty name that matches no
         * constant makes valueOf throw IllegalArgumentException.
         */
        @NonNull
        public final DoorState fromName(@NonNull String name)
        {
            Intrinsics.checkNotNullParameter(name, "name");

            if (name.length() == 0)
            {
                return DoorState.UNDEFINED;
            }

            String uppercase = name.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(uppercase, "(this as java.lang.Strin\u2026.toUpperCase(Locale.ROOT)");
            return DoorState.valueOf(uppercase);
        }

        /**
         * Scans the constants in declaration order, so 3 gives OPENED. Any value outside 0 to 7
         * gives UNDEFINED.
         */
        @NonNull
        public final DoorState fromOrdinal(int ordinal)
        {
            for (DoorState value : DoorState.values())
            {
                if (value.ordinal() == ordinal)
                {
                    DoorState boardState = value;
                    return boardState == null
                            ? DoorState.UNDEFINED
                            : boardState;
                }
            }

            return DoorState.UNDEFINED;
        }
    }
}
