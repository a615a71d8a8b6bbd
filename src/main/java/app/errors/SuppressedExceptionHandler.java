package app.errors;

import kotlin.jvm.internal.Intrinsics;

import platform.PlatformCompat;

public class SuppressedExceptionHandler extends PlatformCompat {
    @Override
    public void recordSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");

        // Throwable.addSuppressed throws IllegalArgumentException when both arguments are the same
        // object.
        cause.addSuppressed(exception);
    }
}
