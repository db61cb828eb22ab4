/*
 * Sends encrypted requests to a server over UDP and matches the encrypted replies back to pending
 * requests. init stores the callback, the shared pending-request map and the server key, opens one
 * socket with a receiver thread, and creates a fresh client key pair. processRequest builds a
 * plaintext made of null-separated fields and seals it. It resends the packet every 100 ms until
 * its idempotency key leaves the shared map or 20 attempts pass. The receiver thread stores the
 * 4-byte cookie the server returns per host address; later sends inject that cookie, so a send
 * without a cookie is expected to be answered with a cookie-only reply and then retried. Decrypted
 * replies are split into magic, id, status and body, then passed to done or failed.
 */
package com.torroren.android.sdk.scan.session.legacy.network.request;

import android.content.Context;

import logging.AppLogger;

import com.torroren.android.sdk.scan.session.legacy.CoreLegacy;
import com.torroren.android.sdk.scan.session.legacy.network.request.X25519.Keys;
import com.torroren.android.sdk.scan.session.legacy.network.request.X25519.SecretBox;
import com.torroren.avcore.legacy.NetworkControlLegacy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

/**
 * Singleton bean; the static key and the shared socket assume init is called before
 * processRequest.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UdpRequest implements INetworkRequest {
    private static int AVAS_UDP_VERION = 1;
    private static int UDP_PORT = 24949;
    private static int COOKIE_LEN = 4;
    private static int REQUEST_MAX_ATTEMPTS = 20;
    private static int REQUEST_TIMEOUT_INTERVAL = 100; //ms
    /**
     * Server public key, decoded from hex in init; it is static, so it is shared by all instances
     * and must be set before setupCrypto builds the SecretBox.
     */
    private static byte[] AVAS_PUBLIC_KEY;
    private byte[] kAvasEncMagic = ("AENC_" + AVAS_UDP_VERION).getBytes();
    private byte[] publicKey;
    private SecretBox secretBox;

    private DatagramSocket datagramSocket;
    /**
     * Maps a server host address string to the last 4-byte cookie it sent; it is written by the
     * receiver thread and read by sending threads.
     */
    private ConcurrentHashMap<String, byte[]> cockiesHashMap;
    private RequestCallback requestCallback;

    /**
     * Pending requests keyed by idempotency key, owned by the caller; an entry's presence keeps
     * the resend loop going and lets a reply be delivered.
     */
    private ConcurrentHashMap<String, NetworkAppControlLegacy.RequestMetaData> requestMetaDataMap;

    Thread socketReceiverThread;

    public UdpRequest() {
        cockiesHashMap = new ConcurrentHashMap<String, byte[]>();
    }

    /**
     * Receives until the socket throws, which ends this thread; a reply that fails to be handled
     * is dropped. 65536 bytes is enough for the largest UDP payload.
     */
    Runnable socketReceiverRun = new Runnable() {
        @Override
        public void run() {
            byte[] buffer = null;
            int bufferLenght = 65536;
            try {
                while (true) {
                    buffer = new byte[bufferLenght];
                    DatagramPacket responsePackage = new DatagramPacket(buffer, bufferLenght);
                    datagramSocket.receive(responsePackage);

                    try {
                        // The sender's host address keys the cookie map, the same string form that
                        // processRequest uses when it looks up a cookie to send.
                        byte[] plain = processCookieAndDecryptPacket(buffer, responsePackage.getLength(), responsePackage.getAddress().getHostAddress());
                        if (plain == null) {
                            AppLogger.ErrorLogger.warn("UdpRequest, processRequest: Dropping incoming packet (rejected by processCookieAndDecryptPacket)");
                            continue;
                        }
                        handleDecryptedResponse(plain);
                    } catch (RuntimeException e) {
                        AppLogger.ErrorLogger.error("UdpRequest, dropping incoming packet - problem ", e);
                    }
                }
            } catch (SocketException se) {
                AppLogger.ErrorLogger.error("UdpRequest, datagramSocket.receive - socket Exception ", se);
            } catch (Exception e) {
                AppLogger.ErrorLogger.error("UdpRequest, datagramSocket.receive - problem ", e);
            }
        }
    };

    @Override
    public void init(RequestCallback callback,
                     ConcurrentHashMap<String, NetworkAppControlLegacy.RequestMetaData> requestMetaDataMap,
                     String publicKey) {
        AppLogger.ErrorLogger.debug("UdpRequest, init");
        requestCallback = callback;
        this.requestMetaDataMap = requestMetaDataMap;
        // Two hex characters per byte; this must come before setupCrypto, which reads the key.
        AVAS_PUBLIC_KEY = hexStringToByteArray(publicKey);
	    /*
	    1. setup socket
	    2. setup thread (receiving)
	     */
        setupSocket();
        setupCrypto();
    }

    @Override
    @Background
    public void processRequest(Context context, NetworkAppControlLegacy.RequestMetaData requestMetaData) {
        AppLogger.ErrorLogger.debug("UdpRequest, processRequest - " + requestMetaData.requestUrl.toString());
        // Without a socket (setup failed or init was never called) the request is dropped silently
        // and no callback fires.
        if (datagramSocket == null) {
            return;
        }
        try {
            String scheme = requestMetaData.requestUrl.getHost();
            String path = requestMetaData.requestUrl.getFile();
            InetAddress IPAddress = InetAddress.getByName(scheme);

            // Plaintext layout: version magic, 0, host, 0, path, 0, idempotency key, 0, then the
            // raw request body, which may itself contain zeros because it comes last.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(("AVAS_" + AVAS_UDP_VERION).getBytes());
            outputStream.write(0);
            outputStream.write(scheme.getBytes());
            outputStream.write(0);
            outputStream.write(path.getBytes());
            outputStream.write(0);
            // the response echoes this key, which matches it to the request
            outputStream.write(requestMetaData.idempotencyKey.getBytes());
            outputStream.write(0);

            outputStream.write(requestMetaData.requestData);

            byte[] packetBytes = outputStream.toByteArray();
            int attempt = 0;
            boolean shouldRetry = true;

            while (shouldRetry) {
                attempt++;

                String host = IPAddress.getHostAddress();
                // The packet is sealed again on every attempt, so each resend gets a fresh nonce
                // and picks up any cookie that arrived since the previous attempt.
                byte[] encryptedPacket = encryptPacket(packetBytes);
                byte[] cookieOut = addCookieToPayload(encryptedPacket, host);

                if (cookieOut == null) {
                    return;
                }
                DatagramPacket sendPacket = new DatagramPacket(cookieOut, cookieOut.length, IPAddress, UDP_PORT);
                try {
                    datagramSocket.send(sendPacket);
                    try {
                        // Gives the receiver thread 100 ms to store a cookie or complete the
                        // request before the next attempt; an interrupt only cuts the wait short.
                        Thread.sleep(REQUEST_TIMEOUT_INTERVAL);
                    } catch (InterruptedException e) {
                    }
                } catch (IOException e) {
                    AppLogger.ErrorLogger.error("UdpRequest, datagramSocket.send - problem ", e);
                }
                // Twenty attempts of about 100 ms each bound one request to roughly two seconds;
                // the loop also ends once the key is removed from the shared map.
                shouldRetry = (attempt < REQUEST_MAX_ATTEMPTS) && requestMetaDataMap.containsKey(requestMetaData.idempotencyKey);
            }
        } catch (IOException | NullPointerException e) {
            AppLogger.ErrorLogger.error("UdpRequest, problem ", e);
            CoreLegacy.telemetryEvent("UdpRequest, problem: " + e.getClass().getName());
        }

    }

    @Override
    public void stop() {

    }

    protected void done(byte[] data, NetworkAppControlLegacy.RequestMetaData requestMetaData) {
        requestCallback.done(NetworkAppControlLegacy.RequestType.UDP, data, requestMetaData);
    }

    protected void failed(NetworkControlLegacy.NetworkErrorCode failedResponseCode, int statusCode, NetworkAppControlLegacy.RequestMetaData requestMetaData) {
        requestCallback.failed(NetworkAppControlLegacy.RequestType.UDP, failedResponseCode, statusCode, requestMetaData);
    }

    //Private Helper
    private byte[] encryptPacket(byte[] plainData) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(kAvasEncMagic);
        stream.write(0x0);
        for (int i = 1; i <= COOKIE_LEN; i++) {
            stream.write(0x0);
        }
        stream.write(AVAS_PUBLIC_KEY);
        stream.write(publicKey);
        byte[] nonce = secretBox.nonce();
        stream.write(nonce);
        stream.write(secretBox.seal(nonce, plainData));

        return stream.toByteArray();
    }

    /**
     * Overwrites the placeholder in place and returns the same array; with no cookie stored, or
     * one that is not 4 bytes long, the placeholder stays zero.
     */
    private byte[] addCookieToPayload(byte[] payload, String host) {
        byte[] cookie = cockiesHashMap.get(host);
        if ((cookie == null) || (cookie.length != COOKIE_LEN)) {
            AppLogger.ErrorLogger.debug("UdpRequest, sendFilter: No cookie available yet for " + host);
            return payload;
        }

        // Magic plus its 0 separator; for the 6-byte magic the offset is 7.
        int cookieOffset = kAvasEncMagic.length + 1;

        if ((payload.length >= cookieOffset + COOKIE_LEN)) {
            for (int i = 0; i < COOKIE_LEN; i++) {
                payload[cookieOffset + i] = cookie[i];
            }
            AppLogger.ErrorLogger.debug("UdpRequest, sendFilter: Injected cookie");
        } else {
            AppLogger.ErrorLogger.debug("UdpRequest, sendFilter: Error: Truncated outgoing request?");
        }

        return payload;
    }

    private void setupCrypto() {
        // A new client key pair is made on each call; the public half travels in every packet so
        // that the server can open it.
        byte[] clientSecret = Keys.generatePrivateKey();
        publicKey = Keys.generatePublicKey(clientSecret);
        secretBox = new SecretBox(AVAS_PUBLIC_KEY, clientSecret);
    }

    private void setupSocket() {
        try {
            if (datagramSocket == null) {
                datagramSocket = new DatagramSocket();
                socketReceiverThread = new Thread(socketReceiverRun) {
                    @Override
                    public void interrupt() {
                        super.interrupt();
                    }
                };
                socketReceiverThread.start();
            }
        } catch (SocketException se) {
            AppLogger.ErrorLogger.error("UdpRequest, setupSocket ", se);
            CoreLegacy.telemetryEvent("UdpRequest, setupSocket: " + se.getClass().getName());
        }
    }

    /**
     * Reads two characters per output byte, for example "0aff" gives {0x0A, (byte)0xFF}; an
     * odd-length string makes charAt(i + 1) throw StringIndexOutOfBoundsException.
     */
    public static byte[] hexStringToByteArray(String singleNonceStringFromSdk) {
        int len = singleNonceStringFromSdk.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(singleNonceStringFromSdk.charAt(i), 16) << 4)
                    + Character.digit(singleNonceStringFromSdk.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Expects magic, 0, id, 0, status, 0, body; for example "AVRE_1\0abc\0200\0xyz" yields parts
     * "AVRE_1", "abc", "200", "xyz" and calls done with "xyz".
     */
    private void handleDecryptedResponse(byte[] plainData) {
        int numberOfDelimiters = 3;
        List<byte[]> msgParts = new ArrayList<>();
        int[] zeroPos = new int[numberOfDelimiters];
        int delimiterCount = 0;
        // Scanning stops after the third zero, so zeros inside the body are kept.
        for (int i = 0; i < plainData.length && delimiterCount < numberOfDelimiters; i++) {
            if (plainData[i] == 0) {
                int startCopyAt = 0;
                if (delimiterCount != 0) {
                    startCopyAt = zeroPos[delimiterCount - 1] + 1;
                }
                zeroPos[delimiterCount] = i;
                msgParts.add(Arrays.copyOfRange(plainData, startCopyAt, i));
                delimiterCount++;
            }
        }
        if (delimiterCount < numberOfDelimiters) {
            AppLogger.ErrorLogger.warn("UdpRequest, handleDecryptedResponse: Dropping incoming packet because it contains an insufficient amount of delimiters after decryption");
            return;
        }
        // The fourth part is everything after the third delimiter; it is empty when the packet
        // ends right there.
        msgParts.add(Arrays.copyOfRange(plainData, zeroPos[numberOfDelimiters - 1] + 1, plainData.length));
        byte[] expectedMagic = ("AVRE_" + AVAS_UDP_VERION).getBytes();
        if (!Arrays.equals(expectedMagic, msgParts.get(0))) {
            AppLogger.ErrorLogger.warn("UdpRequest, handleDecryptedResponse: Magic value mismatch");
            return;
        }
        String randomId = new String(msgParts.get(1));
        // Replies for ids no longer pending, such as answers to earlier resends of a completed
        // request, are dropped here.
        NetworkAppControlLegacy.RequestMetaData requestMetaData = requestMetaDataMap.get(randomId);
        if (!requestMetaDataMap.containsKey(randomId)) {
            AppLogger.ErrorLogger.info("UdpRequest, processRequest: Dropping packet for unkown request; probably a duplicate");
            return;
        }

        // A non-numeric status throws NumberFormatException, which the receiver loop catches, so
        // the packet is dropped.
        int statusCode = Integer.valueOf(new String(msgParts.get(2), Charset.forName("UTF-8")));
        byte[] responseData = msgParts.get(3);

        // Only 2xx counts as success; any other status is reported as failed with NoError plus the
        // server's code.
        if ((statusCode >= 200) && (statusCode < 300)) {
            done(responseData, requestMetaData);
        } else {
            failed(NetworkControlLegacy.NetworkErrorCode.NoError, statusCode, requestMetaData);
        }
    }

    /**
     * Returns the decrypted bytes, or null for a bad magic value, a cookie-only reply, a short
     * packet or a failed decryption; the cookie is stored before those last checks.
     */
    private byte[] processCookieAndDecryptPacket(byte[] packet, int packetSize, String fromAddress) {

        byte[] magic = ("AERE_" + AVAS_UDP_VERION).getBytes();

        int offset = 0;
        // Magic, separator and cookie; with a 6-byte magic this is 11 bytes.
        int minimumLength = magic.length + 1 + COOKIE_LEN;
        if (packetSize < minimumLength) {
            AppLogger.ErrorLogger.warn("UdpRequest, decryptPacket: Truncated packet (way too short)");
            return null;
        }

        byte[] magicCandidate = Arrays.copyOfRange(packet, offset, offset + magic.length);
        if (!Arrays.equals(magic, magicCandidate)) {
            AppLogger.ErrorLogger.warn("UdpRequest, decryptPacket: Magic value mismatch");
            return null;
        }
        offset += magic.length + 1;

        byte[] newCookie = Arrays.copyOfRange(packet, offset, offset + COOKIE_LEN);
        offset += COOKIE_LEN;

        // Stores the cookie whenever it is new or changed, even when the packet turns out to be a
        // rejection, so the next resend carries it.
        byte[] cookie = cockiesHashMap.get(fromAddress);
        if ((cookie == null) || (!Arrays.equals(newCookie, cookie))) {
            cockiesHashMap.put(fromAddress, newCookie);
        }

        // A reply that holds only a cookie means the server refused the request's cookie; the
        // resend loop will retry with the stored one.
        if (packetSize == minimumLength) {
            AppLogger.ErrorLogger.warn("AVCoreNetworkTransportUDP, decryptPacket: Server rejected packet (cookie mismatch)");
            return null;
        }

        // Needs room for the 24-byte nonce and the MAC beyond the cookie header.
        if (packetSize < minimumLength + 24 /*nonce length*/ + SecretBox.getMacSize()) {
            AppLogger.ErrorLogger.warn("AVCoreNetworkTransportUDP, decryptPacket: Truncated packet (cookie, but truncated cipher text)");
            return null;
        }
        byte[] nonce = Arrays.copyOfRange(packet, offset, offset + 24 /*nonce length*/);

        offset += 24 /*nonce length*/;
        byte[] encryptedPlain = Arrays.copyOfRange(packet, offset, packetSize);

        // A null result means authentication failed; null is passed on to the caller, which drops
        // the packet.
        byte[] plain = secretBox.open(nonce, encryptedPlain);
        if (plain == null) {
            AppLogger.ErrorLogger.warn("UdpRequest, decryptPacket: Message corrupted");
        }

        return plain;
    }
}
