/*
 * Turns an error code name into a user-facing message. The static companion's resolve compares the
 * string with the names of three ErrorCode constants and returns the matching string resource, or
 * else the input unchanged.
 */
package app.storage;

import android.content.Context;

import app.access.ErrorCode;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ErrorMessages {

    public static final ErrorResolver companion;

    public static final class ErrorResolver {
        private ErrorResolver() {
        }

        public ErrorResolver(DefaultConstructorMarker marker) {
            this();
        }

        public final String resolve(Context context, String str) {
            // areEqual is null-safe, so a null str matches nothing and null is returned. For
            // example, "TooManyRequests" gives the error_too_many_requests text, while any other
            // name comes back as given.
            return Intrinsics.areEqual(str, ErrorCode.TemporaryNotAvailable.name())
                    ? context.getString(com.brilanex.mobile.myport.R.string.error_temporary_not_available)
                    : Intrinsics.areEqual(str, ErrorCode.TooManyRequests.name())
                    ? context.getString(com.brilanex.mobile.myport.R.string.error_too_many_requests)
                    : Intrinsics.areEqual(str, ErrorCode.Failed.name())
                    ? context.getString(com.brilanex.mobile.myport.R.string.error_call_failed) : str;
        }
    }

    static {
        companion = new ErrorMessages.ErrorResolver(null);
    }
}
