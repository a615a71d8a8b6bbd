/*
 * Java-side helpers for starting Kotlin coroutines and failing them. The two start methods
 * intercept a continuation so that it runs on its dispatcher. They then resume it with Unit
 * through the cancellable resume path. If starting throws, they route the exception to a
 * continuation through resumeWithError. That path resumes the continuation with a failed Result
 * and then rethrows the same throwable unchecked, so the caller's stack still sees it.
 */
package app.coroutine;

import kotlin.Unit;
import kotlin.Result;
import kotlin.ResultKt;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.jvm.functions.Function1;

public final class CoroutineUtils {
    /**
     * Never returns normally; the continuation is resumed with a failure and the throwable then
     * propagates to the caller.
     */
    public static void resumeWithError(Continuation continuation, Throwable e) {
        resumeAndRethrow(continuation, e);
    }

    private static void resumeAndRethrow(Continuation<?> continuation, Throwable e) {
        try {
            Result.Companion companion = Result.Companion;
            // The failure is delivered first, so the coroutine observes the error even though the
            // same exception is thrown again below.
            continuation.resumeWith(ResultKt.createFailure(e));
            throw e;
        }
        catch (Throwable throwable) {
            // Anything thrown inside the try, including an exception from resumeWith itself, is
            // rethrown, never swallowed.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Starts the coroutine whose completion is given; if dispatching fails, the error is reported
     * to siblingContinuation rather than to completion.
     */
    public static void startCoroutineSafely(Continuation<? super Unit> completion, Continuation<?> siblingContinuation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(completion);
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
        }
        catch (Throwable throwable) {
            resumeWithError(siblingContinuation, throwable);
        }
    }

    public static <R, T> void startCoroutineCancellable(kotlin.jvm.functions.Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion, Function1<? super Throwable, Unit> onCancellation) {
        try {
            // Builds a fresh coroutine from block with the receiver, so that completion gets the
            // block's final result.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
        }
        catch (Throwable throwable) {
            // Start-up failures are reported to the same completion that would have received the
            // block's result.
            resumeWithError(completion, throwable);
        }
    }

    // Bit 4 of the mask means onCancellation was left out and defaults to null.
    public static void startCoroutineCancellableWithDefaults(kotlin.jvm.functions.Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object unused) {
        // For example, mask 5 still has the 4 bit set, so null is passed; mask 3 leaves it clear,
        // so the given onCancellation is kept.
        startCoroutineCancellable(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    /**
     * Generic erasure makes the cast unchecked, so a checked throwable is thrown without being
     * declared. The RuntimeException return type lets callers write throw rethrowUnchecked(...),
     * which marks the call as ending the method even though it never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
