/*
 * Tests two request transports one at a time against loopback servers: the HTTPS transport against
 * an HttpsServer that answers 503 once and 200 after that, and the UDP transport against a plain
 * DatagramSocket that sends sealed replies itself. Both tests share one RequestCallback. It
 * removes the finished request from pending by its idempotency key and queues a one-line summary
 * in answers. Each test polls answers with a timeout. request builds the metadata and puts it in
 * pending before the transport is called, so the callback can find it there.
 */
package com.torroren.android.sdk.scan.session.legacy.network.request

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.torroren.android.sdk.scan.session.legacy.network.request.X25519.Keys
import com.torroren.android.sdk.scan.session.legacy.network.request.X25519.SecretBox
import com.torroren.avcore.legacy.NetworkControlLegacy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.FileInputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** Each transport on its own, against a server on loopback that answers as a busy label server may. */
@RunWith(RobolectricTestRunner::class)
class RequestTransportsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The callback fills this and each test drains it with poll and a timeout, so the test blocks
     * until the transport reports instead of checking at once.
     */
    private val answers = LinkedBlockingQueue<String>()
    /**
     * Handed to each transport's init and keyed by idempotency key; the callback removes an entry
     * once its request is done or failed.
     */
    private val pending = ConcurrentHashMap<String, NetworkAppControlLegacy.RequestMetaData>()
    private val callback = object : RequestCallback {
        override fun certificateOutOfDate() {}
        override fun done(type: NetworkAppControlLegacy.RequestType, data: ByteArray, meta: NetworkAppControlLegacy.RequestMetaData) {
            pending.remove(meta.idempotencyKey)
            answers += "$type done ${String(data)}"
        }
        override fun failed(type: NetworkAppControlLegacy.RequestType, error: NetworkControlLegacy.NetworkErrorCode, code: Int, meta: NetworkAppControlLegacy.RequestMetaData) {
            pending.remove(meta.idempotencyKey)
            answers += "$type failed $code"
        }
    }

    /**
     * The key is evaluated and stored in pending before the metadata reaches processRequest,
     * because the argument is built first.
     */
    private fun request(url: String, key: String) =
        NetworkAppControlLegacy.RequestMetaData(1, URL(url), "{}".toByteArray(), key, true).also { pending[key] = it }

    @Test
    fun httpsRetriesAServerErrorAndReportsTheAnswerThatFollows() {
        val keyStore = KeyStore.getInstance("PKCS12")
        // The same password opens the PKCS12 store here and its key at the next line.
        FileInputStream("stubs/avas/labelserver.p12").use { keyStore.load(it, "labelserver".toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, "labelserver".toCharArray()) }
        // Port 0 lets the system pick a free port, which the request URL reads back from
        // server.address.
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Only key managers are set, so this context serves the certificate from the keystore and
        // does no client checks of its own.
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
        var calls = 0
        server.createContext("/") { exchange ->
            exchange.requestBody.readAllBytes()
            // calls counts requests in the handler: the first gets 503 with a busy body and every
            // later one gets 200. The first summary polled must be the done with the 200 body, so
            // the 503 may not report failed before it.
            val (status, body) = if (++calls == 1) 503 to "{\"error\":\"busy\"}" else 200 to "{\"result\":1}"
            exchange.sendResponseHeaders(status, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        try {
            val https = HttpsTcpRequest_.getInstance_(context)
            https.init(callback, pending, "")
            https.processRequest(context, request("https://localhost:${server.address.port}/v10/authenticate", "h1"))
            assertEquals("TCP done {\"result\":1}", answers.poll(20, TimeUnit.SECONDS))
        } finally {
            // Stopping in finally frees the port even when the assertion or the transport throws.
            server.stop(0)
        }
    }

    @Test
    fun udpReplyThatCannotBeReadIsDroppedAndLaterRepliesStillArrive() {
        val serverKey = Keys.generatePrivateKey()
        // The request is received on this fixed loopback port; the request URL carries no port of
        // its own.
        DatagramSocket(24949, InetAddress.getLoopbackAddress()).use { socket ->
            val udp = UdpRequest_.getInstance_(context)
            // The server's public key goes to the transport as lowercase hex, two digits per byte.
            udp.init(callback, pending, Keys.generatePublicKey(serverKey).joinToString("") { "%02x".format(it) })
            udp.processRequest(context, request("https://localhost/v10/authenticate", "u1"))
            val packet = DatagramPacket(ByteArray(65536), 65536)
            socket.receive(packet)
            // "AENC_1" 0 cookie(4) server key(32) client key(32) ...: the reply is sealed for the client key
            val box = SecretBox(packet.data.copyOfRange(43, 75), serverKey)
            // Two replies for key u1 differ only in their status field. The first summary polled
            // must be a UDP done carrying the result, so the reply the transport cannot read must
            // not stop the later one or report failed first.
            for (status in listOf("OK", "200")) {
                // Each reply gets a fresh nonce, sent in clear between the header and the sealed
                // payload.
                val nonce = box.nonce()
                val reply = "AERE_1\u0000\u0001\u0002\u0003\u0004".toByteArray() + nonce +
                    box.seal(nonce, "AVRE_1\u0000u1\u0000$status\u0000{\"result\":1}".toByteArray())
                socket.send(DatagramPacket(reply, reply.size, packet.socketAddress))
            }
            assertEquals("UDP done {\"result\":1}", answers.poll(10, TimeUnit.SECONDS))
        }
    }
}
