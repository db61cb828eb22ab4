/*
 * Runs whole legacy scan sessions against a LabelServer on loopback. The core is set up with a
 * config that points at that server, and one frame is posted. The main looper is then pumped until
 * the flow delegate reports the awaited end. The recorded events, the result and what the server
 * received show the path taken, over UDP or HTTPS, and a closed server gives a connection failure.
 */
package com.torroren.android.sdk.scan.session.legacy

import android.app.Activity
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import avas.LabelServer
import com.torroren.android.sdk.integration.configs.AvScanConfig
import com.torroren.android.sdk.integration.dtos.AvScanResult
import com.torroren.android.sdk.scan.flow.delegate.ScanFlowDelegate
import com.torroren.avas.dtos.IncidentSection
import com.torroren.avcore.dtos.AuthenticationResult
import com.torroren.avcore.legacy.CoreLegacy.FrameEncoding
import com.torroren.avcore.legacy.CoreLegacy.Viewport
import com.torroren.avcore.legacy.dtos.StateLegacy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A session from setup to its end, through the native core stand-in and the label server on loopback. */
@RunWith(RobolectricTestRunner::class)
class ScanSessionTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Made either by a test before scan or by scan itself, which only creates one when none exists
     * yet.
     */
    private lateinit var server: LabelServer
    private val events = mutableListOf<String>()
    /**
     * Stays null until authenticationCompleted runs, which is what the result-based tests wait
     * for.
     */
    private var result: AvScanResult? = null

    /**
     * Records progress callbacks as strings in events, in the order they arrive; busy state and
     * usability ids are ignored.
     */
    private val flow = object : ScanFlowDelegate {
        override fun findingLabel() { events += "findingLabel" }
        override fun labelDetected() { events += "labelDetected" }
        override fun authenticating(label: String) { events += "authenticating $label" }
        override fun authenticationCompleted(result: AvScanResult) { this@ScanSessionTest.result = result }
        override fun networkBusyStateChanged(isBusy: Boolean, state: StateLegacy?) {}
        override fun connectionFailure() { events += "connectionFailure" }
        override fun showUpdateRequired() { events += "updateRequired" }
        override fun showUsabilityId() {}
        override fun showUnexpectedError(content: String, isUsabilityProblem: Boolean) { events += "error $content" }
    }

    private val config = object : AvScanConfig() {
        override fun apiKey() = "clientkey:test"
        // These are read when the core asks the config, so they need server to be set by then.
        override fun testingEndpoints() = listOf(server.endpoint())
        override fun sessionV10UdpPublicKey() = server.publicKeyHex()
    }

    @After
    fun tearDown() {
        // Finalizes the shared core instance before closing the server it talked to.
        CoreLegacy_.getInstance_(context).finalize()
        server.close()
    }

    /** Runs one session on a 64x16 NV21 frame whose luminance carries the printed code. */
    private fun scan(code: String, done: () -> Boolean) {
        if (!::server.isInitialized) server = LabelServer(0, false)
        CoreDelegateLegacy_.getInstance_(context).setFlowController(flow)
        CoreLegacy_.getInstance_(context).setup(context, Activity::class.java, null, config)
        // An NV21 frame is a full luminance plane plus half as much chroma: 64 × 16 = 1024 bytes
        // and 512 bytes, 1536 in all.
        val frame = ByteArray(64 * 16 * 3 / 2)
        // The code's bytes go into the luminance plane at row 8, column 4: offset 64 × 8 + 4 =
        // 516.
        code.toByteArray().copyInto(frame, 64 * 8 + 4)
        CoreLegacy.postFrame(FrameEncoding.NV21, frame, 64, 16, Viewport(), false)
        // Polls for up to 20 seconds, idling the main looper each round so callbacks posted to it
        // run.
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun genuineLabelIsAuthenticOverUdp() {
        // This server is built with true, and scan keeps it instead of making one with false.
        server = LabelServer(0, true)
        scan("TR2026LABEL7-G") { result != null }
        assertEquals(listOf("findingLabel", "labelDetected", "authenticating TR2026LABEL7-G"), events)
        assertEquals(AuthenticationResult.AUTHENTIC, result!!.authenticationResult)
        assertTrue(result!!.isAuthentic)
        assertEquals("TR2026LABEL7-G", result!!.slid)
        // The result also carries the incident sections the server sent.
        assertEquals(listOf(IncidentSection.PLACE_OF_PURCHASE, IncidentSection.CONTACT), result!!.incidentSection)
        // Only the UDP request reached the server.
        assertEquals(listOf("UDP TR2026LABEL7-G"), server.received())
    }

    @Test
    fun copiedLabelIsCounterfeitOverPinnedHttps() {
        // Here scan builds the server with false, and the request arrives over TCP.
        scan("TR2026LABEL7-S") { result != null }
        assertEquals(listOf("TCP TR2026LABEL7-S"), server.received())
        assertEquals(AuthenticationResult.COUNTERFEIT, result!!.authenticationResult)
        assertEquals(false, result!!.isAuthentic)
        // The campaign URL is the server's endpoint followed by /campaign/ and the label code.
        assertEquals(server.endpoint() + "/campaign/TR2026LABEL7-S", result!!.campaignUrl)
    }

    @Test
    fun stoppedServerEndsInConnectionFailure() {
        // The server is closed before the scan, so nothing answers.
        server = LabelServer(0, false)
        server.close()
        scan("TR2026LABEL8-S") { "connectionFailure" in events }
        // Nothing is recorded after the failure.
        assertEquals("connectionFailure", events.last())
    }
}
