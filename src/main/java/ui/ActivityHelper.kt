package ui

import androidx.appcompat.app.AppCompatActivity

/**
 * Common set-up of the capture screens: an up arrow in the action bar.
 */
object ActivityHelper {
    fun setUp(activity: AppCompatActivity) {
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
