package app.coroutine;

import cd.b0_2;
import cd.p_2;
import cd.q_2;

import fd.d_2;

import gd.b_2;

import kotlinx.coroutines.internal.g_2;

import callbacks.l_2;

public final class CoroutineUtils {
    public static void resumeWithError(d_2 continuation, Throwable e) {
        resumeAndRethrow(continuation, e);
    }

    /**
     * Resumes the continuation with a failure built from e, then throws e. The catch sends it
     * through rethrowUnchecked, so checked throwables escape without being declared or wrapped.
     */
    private static void resumeAndRethrow(d_2<?> continuation, Throwable e) {
        try {
            p_2.a_2 companion = p_2.f;
            continuation.h(p_2.a(q_2.a(e)));
            throw e;
        }
        catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * A failure while starting is reported to siblingContinuation, not to completion.
     */
    public static void startCoroutineSafely(d_2<? super b0_2> completion, d_2<?> siblingContinuation) {
        try {
            d_2 intercepted = b_2.b(completion);
            p_2.a_2 companion = p_2.f;
            g_2.c(intercepted, p_2.a(b0_2.a), null, 2, null);
        }
        catch (Throwable throwable) {
            resumeWithError(siblingContinuation, throwable);
        }
    }

    public static <R, T> void startCoroutineCancellable(nd.p_2<? super R, ? super d_2<? super T>, ? extends Object> block, R receiver, d_2<? super T> completion, l_2<? super Throwable, b0_2> onCancellation) {
        try {
            d_2 intercepted = b_2.b(b_2.a(block, receiver, completion));
            p_2.a_2 companion = p_2.f;
            g_2.b(intercepted, p_2.a(b0_2.a), onCancellation);
        }
        catch (Throwable throwable) {
            // Here the failure goes to the same completion that was being started.
            resumeWithError(completion, throwable);
        }
    }

    // Bit 4 of the mask means onCancellation was left out and defaults to null.
    public static void startCoroutineCancellableWithDefaults(nd.p_2 block, Object receiver, d_2 completion, l_2 onCancellation, int mask, Object unused) {
        // E.g. mask 5 also drops onCancellation, because only the 4 bit is tested. The last
        // parameter is ignored.
        startCoroutineCancellable(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    /**
     * The cast is erased, so the throwable is rethrown as is. The return type only lets callers
     * write "throw"; the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
