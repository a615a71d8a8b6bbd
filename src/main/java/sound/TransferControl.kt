/*
 * Plays the device's default ringtone, fetched once at construction through the application
 * context, and stops it; both calls do nothing when no ringtone resolves.
 */
package sound

import android.content.Context
import android.os.Build
import android.media.Ringtone
import android.media.RingtoneManager
import sounds.NotificationSounds

/**
 * Plays the ringtone of an incoming call until stopped.
 */
class TransferControl(context: Context) {
    private val ringtone: Ringtone? = RingtoneManager.getRingtone(context.applicationContext, NotificationSounds.soundUri())

    fun play() {
        ringtone?.apply {
            // Looping can only be set from Android 9 (API 28) onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                isLooping = true
            }
            if (!isPlaying) {
                play()
            }
        }
    }

    fun stop() {
        ringtone?.stop()
    }
}
