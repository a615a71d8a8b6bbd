/*
 * Overrides the Kotlin runtime's addSuppressed hook: it rejects null arguments and then records
 * the exception as suppressed on the cause through Throwable.addSuppressed.
 */
package app.errors;

import kotlin.jvm.internal.Intrinsics;

import kotlin.internal.PlatformImplementations;

public class SuppressedExceptionHandler extends PlatformImplementations {
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");

        cause.addSuppressed(exception);
    }
}
