package sounds

import android.media.RingtoneManager
import android.net.Uri

/**
 * Sounds of incoming call notifications.
 */
class NotificationSounds {
    companion object {
        /** The phone's default ringtone. */
        fun soundUri(): Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    }
}
