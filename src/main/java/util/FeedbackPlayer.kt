/*
 * Marks a finished scan with a sound resource and a 150 ms vibration, each only when its flag is
 * set.
 */
package util

import android.content.Context
import android.media.MediaPlayer
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * The sound and vibration that mark a finished scan.
 */
object FeedbackPlayer {
    private const val VIBRATION_MS = 150L

    fun play(context: Context, sound: Int, acoustic: Boolean, haptic: Boolean) {
        if (acoustic) {
            // create gives null when the sound can't be prepared, and then nothing plays;
            // otherwise the player releases itself once playback ends.
            MediaPlayer.create(context, sound)?.apply {
                setOnCompletionListener { it.release() }
                start()
            }
        }
        if (haptic) {
            // Without a vibrator service nothing vibrates.
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
            vibrator?.vibrate(VibrationEffect.createOneShot(VIBRATION_MS, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }
}
