@file:Suppress("DEPRECATION_ERROR")

package elevator

import app.access.JourneyInformation
import app.access.JourneyPublisher
import app.access.JourneyState
import java.util.Calendar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import notifications.Logger

abstract class AbstractIndoorJourney(
    private val journeyTimeoutMillis: Int = 10000 // 10s
) : JourneyPublisher {

    private val logTag = "IndoorJourney"
    /**
     * Each subscriber buffers one update.
     */
    private val updates = BroadcastChannel<JourneyInformation>(1)

    /**
     * Queue of published statuses, sent to the subscribers in order by a single coroutine.
     */
    private val pendingUpdates = Channel<JourneyInformation>(Channel.UNLIMITED).also { pending ->
        GlobalScope.launch {
            pending.consumeEach { updates.send(it) }
        }
    }

    // Subscribes to the journey updates
    override fun observe(callback: (JourneyInformation) -> Unit): () -> Unit {

        // The subscription is opened before publishing, so the new subscriber receives the current
        // status.
        val channel = updates.openSubscription()

        publishStatus()

        GlobalScope.launch {
            channel.consumeEach {
                callback(it)
            }
        }

        return CancelAction(channel)
    }


    // Stops elevator journey from monitoring and assuming canceled
    fun cancel() {
        // A Finished or Canceled journey is left as is, so Canceled is published at most once.
        if (isFinished()) {
            return
        }

        this.getStatus().state = JourneyState.Canceled
        publishStatus()
    }

    protected abstract fun getStatus() : JourneyInformation

    /**
     * Tells whether the journey is already finished or not.
     *
     * @return whether it is or not
     */
    fun isFinished(): Boolean =
        (getStatus().state == JourneyState.Finished || getStatus().state == JourneyState.Canceled)


    /**
     * Starts at construction. Subclasses must call setLastUpdateTime on data; with the default,
     * 10001 ms without an update cancels.
     */
    private var lastUpdateTime = Calendar.getInstance().timeInMillis
    fun checkTimeout() {
        val now = Calendar.getInstance().timeInMillis
        if ((now - lastUpdateTime) > journeyTimeoutMillis) {
            cancel()
        }
    }

    /**
     * Sends a copy of the current status to all subscribers.
     */
    protected fun publishStatus() {
        // Copy the status so subscribers get a snapshot of it
        val statusClone = this.getStatus().let { it.copy(it.state, it.start, it.allocation, it.accessObject) }
        // Statuses are queued and sent by a single coroutine, so they are delivered in order.
        Logger.instance.info(logTag, "publishStatus() - data=[$statusClone]")
        pendingUpdates.offer(statusClone)
    }

    protected fun setLastUpdateTime(timestamp: Long) {
        lastUpdateTime = timestamp
    }

    abstract fun onDataReceived(data: ByteArray)


}
