/*
 * Sends without suspending: tries a non-blocking send, blocking the thread only if it fails.
 */
package app.channels

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.runBlocking

inline fun <E> SendChannel<E>.sendBlocking(element: E) {
    if (!trySend(element).isSuccess) {
        runBlocking {
            send(element)
        }
    }
}
