/*
 * Starts suspend blocks directly in the calling thread, without dispatching, and delivers their
 * outcome. startCoroutine runs a receiver block against a completion and turns a thrown exception
 * or an immediate return into a resumeWith call. A block that suspends resumes the completion
 * itself later. runScoped runs a block as the body of a ScopeCoroutine and turns its immediate
 * result into that coroutine's completed state. It returns COROUTINE_SUSPENDED while the block or
 * children are still running, and rethrows a failure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverFromStackFrame
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// Runs the block at once in the calling thread, with the completion's thread context installed
fun <R, T> (suspend R.() -> T).startCoroutine(
    receiver: R, completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // The context is installed only around the synchronous start, and the finally block puts
        // the caller's thread context back even when the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A failure during start goes to the completion, not to the caller of startCoroutine.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (value === COROUTINE_SUSPENDED) return
    @Suppress("UNCHECKED_CAST")
    actualCompletion.resumeWith(Result.success(value as T))
}

internal fun <T, R> ScopeCoroutine<T>.runScoped(receiver: R, block: suspend R.() -> T): Any? {
    val coroutine = this

    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
    } catch (e: Throwable) {
        // An exception thrown before the first suspension becomes an exceptional result, so it
        // takes the same completion path as a normal return.
        CompletedExceptionally(e)
    }

    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

    val state = coroutine.makeCompletingOnce(result)

    return when {
        // Children still running keep the scope open, so the caller sees a suspension and is
        // resumed when they finish.
        state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
        state is CompletedExceptionally -> {
            val exception = state.cause
            val continuation = coroutine.uCont
            // attach the caller's frames to the exception when stack trace recovery is on
            throw if (RECOVER_STACK_TRACES && continuation is CoroutineStackFrame) {
                recoverFromStackFrame(exception, continuation)
            } else {
                exception
            }
        }
        else -> state.unboxState()
    }
}
