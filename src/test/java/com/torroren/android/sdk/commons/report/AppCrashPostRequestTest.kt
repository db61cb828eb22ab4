/*
 * Checks that crash reports reach the label server's incident endpoint only once a recent session
 * id is stored. It also checks that a report to an address with no listener adds nothing to what
 * the server gets.
 */
package com.torroren.android.sdk.commons.report

import avas.LabelServer
import com.torroren.android.sdk.commons.settings.AvSdkSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppCrashPostRequestTest {
    @Test
    fun crashReportsOfASessionReachTheIncidentEndpoint() {
        val context = RuntimeEnvironment.getApplication()
        val request = AppCrashPostRequest_.getInstance_(context)
        LabelServer(0, false).use { server ->
            // before any scan there is no session to report on: nothing is sent
            request.sendPost(context, "before a scan", 3, server.incidentEndpoint())
            // Sending is not awaited, so this pause lets any post from the first call arrive
            // before the session id is set, where the final check would catch it.
            Thread.sleep(500)
            AvSdkSettings(context).recentSessionId = "9f2c"
            request.sendPost(context, "camera crashed", 3, server.incidentEndpoint())
            request.sendPost(context, "core crashed", 3, server.incidentEndpoint())
            // Nothing listens on port 1 of localhost, so this post can't arrive.
            request.sendPost(context, "nobody listens", 3, "http://localhost:1")
            val end = System.currentTimeMillis() + 10000
            // Polls for up to ten seconds until two posts have come in; comparing sets ignores
            // their order.
            while (server.received().size < 2 && System.currentTimeMillis() < end) Thread.sleep(20)
            // The server records each report as INCIDENT followed by its message.
            assertEquals(setOf("INCIDENT camera crashed", "INCIDENT core crashed"), server.received().toSet())
        }
    }
}
