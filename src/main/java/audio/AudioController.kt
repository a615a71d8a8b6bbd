package audio

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import sound.TransferControl
import vibration.VibrationPatterns

/**
 * Rings for an incoming call, with the ringtone and vibration, from start until stop.
 */
class AudioController(context: Context, private val ringtone: TransferControl) {
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

    fun start() {
        ringtone.play()
        // Index 0: the pattern repeats from its start until cancelled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createWaveform(VibrationPatterns.pattern(), 0))
        } else {
            @Suppress("DEPRECATION")
            vibrator?.vibrate(VibrationPatterns.pattern(), 0)
        }
    }

    fun stop() {
        ringtone.stop()
        vibrator?.cancel()
    }
}
