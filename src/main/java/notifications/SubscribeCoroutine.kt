package notifications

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
