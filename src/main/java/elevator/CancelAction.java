/*
 * Wraps a coroutine receive channel in a no-argument Kotlin function, so invoking the function
 * cancels that channel and returns Unit.
 */
package elevator;

import kotlinx.coroutines.channels.ReceiveChannel;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

public final class CancelAction extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {

    final ReceiveChannel channel;

    public CancelAction(ReceiveChannel channel) {
        // Arity zero matches Function0, which takes no arguments.
        super(0);
        this.channel = channel;
    }

    public final void cancelChannel() {
        // Cancels the held channel; invoke() calls this before returning Unit.INSTANCE.
        this.channel.cancel(null);
    }

    @Override
    public Unit invoke() {
        cancelChannel();
        return Unit.INSTANCE;
    }
}
