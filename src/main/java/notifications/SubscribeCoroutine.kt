package notifications

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consume

suspend fun <T> subscribe(flow: ReceiveChannel<T>, collector: (T) -> Unit) {
    // consume cancels the channel once the loop ends or collector throws.
    flow.consume {
        for (item in this) {
            collector(item)
        }
    }
}

/**
 * Coroutine body for launch: hands every value of the subscription to the callback.
 */
class SubscribeCoroutine<T>(
    private val subscription: ReceiveChannel<T>,
    private val callback: (T) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = subscribe(subscription, callback)
}
