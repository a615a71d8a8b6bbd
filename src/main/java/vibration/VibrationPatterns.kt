package vibration

/**
 * Vibration patterns of incoming calls.
 */
class VibrationPatterns {
    companion object {
        /** Off and on times in ms: at once 1 s of vibration, then 1 s pause. */
        fun pattern(): LongArray = longArrayOf(0, 1000, 1000)
    }
}
