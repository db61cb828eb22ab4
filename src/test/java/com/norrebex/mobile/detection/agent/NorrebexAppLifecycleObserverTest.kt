/*
 * Checks that the app lifecycle observer tells its listeners when the app leaves and comes back.
 * One Robolectric activity is stopped and restarted while the process lifecycle runs under the
 * androidx start-up provider.
 */
package com.norrebex.mobile.detection.agent

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.startup.InitializationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NorrebexAppLifecycleObserverTest {
    @Test
    fun listenersHearTheAppLeaveAndComeBack() {
        val heard = mutableListOf<String>()
        // The listener is added before the provider starts, so no event can be missed.
        NorrebexAppLifecycleObserver.listeners += object : NorrebexAppLifecycleObserver.LifecycleListener {
            override fun onForeground() { heard += "foreground" }
            override fun onBackground() { heard += "background" }
        }
        // the system starts the manifest's start-up provider, which starts ProcessLifecycleOwner
        Robolectric.setupContentProvider(InitializationProvider::class.java, "uc.unicredit.plugin.example.androidx-startup")
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // the first start only arms the observer
        assertEquals(emptyList<String>(), heard)
        screen.pause().stop()
        // The process lifecycle reports background only a short while after the last activity
        // stops, so the looper is advanced one second to let that delayed event run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.start().resume()
        // Runs the foreground callback posted on resume before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // Each event is heard once, with background before foreground.
        assertEquals(listOf("background", "foreground"), heard)
    }
}
