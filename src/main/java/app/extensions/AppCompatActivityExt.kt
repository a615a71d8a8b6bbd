package app.extensions

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

/**
 * A zero or negative delayMillis makes delay return at once, so the action still runs.
 */
fun AppCompatActivity.actionWithDelay(delayMillis: Long, action: () -> Unit) {
    with(lifecycleScope) {
        // Waits on a background dispatcher, then runs the action in the lifecycle scope.
        launchWhenStarted {
            withContext(Dispatchers.IO) {
                delay(delayMillis)
            }
            // Runs only after the withContext block returns, that is, once the delay has elapsed.
            action()
        }
    }
}
