package avas;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.torroren.android.sdk.scan.session.legacy.network.request.UdpRequest;
import com.torroren.android.sdk.scan.session.legacy.network.request.X25519.Keys;
import com.torroren.android.sdk.scan.session.legacy.network.request.X25519.SecretBox;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the label server (AVAS), on this machine's loopback. It answers what the app's
 * transports send: HTTPS POST to .../authenticate with an Idempotency-Key (certificate:
 * stubs/avas/labelserver.p12, pinned by res/raw/session_v10_certs) and UdpRequest's encrypted
 * datagrams on port 24949 (key: stubs/avas/labelserver-udp.key, whose public half UCAvScanConfig
 * names). The verdict is worked out from the label code the core read from
 * the frame: a code "SERIAL-C" is authentic when C is the weighted mod-36 check character of
 * SERIAL, counterfeit when it is not; a code with no check part is a standard 2D code.
 * Run: java avas.LabelServer [port], default 8443.
 */
public final class LabelServer implements Closeable {
    public static final int UDP_PORT = 24949;
    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Pattern CODE = Pattern.compile("\"code\":\"([^\"]*)\"");
    private static final Pattern API_KEY = Pattern.compile("\"api_key\":\"[^\"]+\"");

    private final HttpsServer https;
    private final HttpServer incidents;
    private final byte[] privateKey;
    private final byte[] publicKey;
    private final Map<String, byte[]> cookies = new ConcurrentHashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private DatagramSocket udp;

    public LabelServer(int port, boolean withUdp) throws Exception {
        privateKey = UdpRequest.hexStringToByteArray(new String(Files.readAllBytes(Paths.get(
                System.getProperty("labelserver.udpkey", "stubs/avas/labelserver-udp.key"))), StandardCharsets.US_ASCII).trim());
        publicKey = Keys.generatePublicKey(privateKey);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "labelserver".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("labelserver.keystore", "stubs/avas/labelserver.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String key = exchange.getRequestHeaders().getFirst("Idempotency-Key");
            Reply reply = key == null ? new Reply(400, "{\"error\":\"no Idempotency-Key\"}")
                    : answer(exchange.getRequestURI().getPath(), new String(body, StandardCharsets.UTF_8), "TCP");
            byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(reply.status, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        https.start();
        incidents = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        incidents.createContext("/api/v1/appcrash", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean complete = form.contains("name=\"api_key\"") && form.contains("name=\"message\"");
            Matcher message = Pattern.compile("name=\"message\"[^\n]*\r?\n(?:[^\n]*\r?\n)*?\r?\n([^\r\n]*)").matcher(form);
            if (complete && message.find()) {
                received.add("INCIDENT " + message.group(1));
            }
            exchange.sendResponseHeaders(complete ? 200 : 400, -1);
            exchange.close();
        });
        incidents.start();
        if (withUdp) {
            udp = new DatagramSocket(UDP_PORT, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(this::serveUdp, "label-server-udp");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public static void main(String[] args) throws Exception {
        LabelServer server = new LabelServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443, true);
        System.out.println("label server at " + server.endpoint() + ", UDP key " + server.publicKeyHex());
    }

    public String endpoint() {
        return "https://localhost:" + https.getAddress().getPort() + "/v10";
    }

    public String incidentEndpoint() {
        return "http://localhost:" + incidents.getAddress().getPort();
    }

    public String publicKeyHex() {
        StringBuilder hex = new StringBuilder();
        for (byte b : publicKey) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Each request as "TRANSPORT code", and each crash report as "INCIDENT message", in order. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void close() {
        https.stop(0);
        incidents.stop(0);
        if (udp != null) {
            udp.close();
        }
    }

    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private Reply answer(String path, String body, String transport) {
        if (!path.endsWith("/authenticate")) {
            return new Reply(404, "{\"error\":\"unknown path\"}");
        }
        Matcher code = CODE.matcher(body);
        if (!API_KEY.matcher(body).find() || !code.find()) {
            return new Reply(400, "{\"error\":\"api_key and code are required\"}");
        }
        String slid = code.group(1);
        received.add(transport + " " + slid);
        int dash = slid.lastIndexOf('-');
        if (dash < 0) {
            return new Reply(200, "{\"result\":5,\"slid\":\"" + slid + "\"}");
        }
        boolean authentic = slid.substring(dash + 1).equals(String.valueOf(checkCharacter(slid.substring(0, dash))));
        return new Reply(200, "{\"result\":" + (authentic ? 1 : 2) + ",\"slid\":\"" + slid
                + "\",\"result_view_url\":\"" + (authentic ? "default_authentic" : "default_counterfeit")
                + "\",\"campaign_url\":\"" + endpoint() + "/campaign/" + slid + "\",\"incident\":[1,3]}");
    }

    /** Weighted sum of the serial's characters, mod 36. */
    static char checkCharacter(String serial) {
        int sum = 0;
        for (int i = 0; i < serial.length(); i++) {
            sum += (i + 1) * Math.max(0, ALPHABET.indexOf(serial.charAt(i)));
        }
        return ALPHABET.charAt(sum % 36);
    }

    /** "AENC_1" 0 cookie(4) server key(32) client key(32) nonce(24) box, answered "AERE_1" 0 cookie(4) [nonce box]. */
    private void serveUdp() {
        byte[] buffer = new byte[65536];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                String from = packet.getAddress().getHostAddress() + ":" + packet.getPort();
                byte[] cookie = cookies.computeIfAbsent(from, address -> {
                    byte[] fresh = new byte[4];
                    random.nextBytes(fresh);
                    return fresh;
                });
                if (data.length < 7 + 4 + 64 + 24 + SecretBox.getMacSize()
                        || !new String(data, 0, 6, StandardCharsets.US_ASCII).equals("AENC_1")) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write("AERE_1".getBytes(StandardCharsets.US_ASCII));
                out.write(0);
                out.write(cookie);
                if (Arrays.equals(Arrays.copyOfRange(data, 7, 11), cookie)
                        && Arrays.equals(Arrays.copyOfRange(data, 11, 43), publicKey)) {
                    SecretBox box = new SecretBox(Arrays.copyOfRange(data, 43, 75), privateKey);
                    byte[] plain = box.open(Arrays.copyOfRange(data, 75, 99), Arrays.copyOfRange(data, 99, data.length));
                    if (plain == null) {
                        continue;
                    }
                    String[] parts = new String(plain, StandardCharsets.UTF_8).split("\0", 5);
                    if (parts.length < 5 || !parts[0].equals("AVAS_1")) {
                        continue;
                    }
                    Reply reply = answer(parts[2], parts[4], "UDP");
                    byte[] nonce = box.nonce();
                    out.write(nonce);
                    out.write(box.seal(nonce, ("AVRE_1\0" + parts[3] + "\0" + reply.status + "\0" + reply.body)
                            .getBytes(StandardCharsets.UTF_8)));
                }
                udp.send(new DatagramPacket(out.toByteArray(), out.size(), packet.getSocketAddress()));
            } catch (Exception e) {
                if (!udp.isClosed()) {
                    System.err.println("label server UDP: " + e);
                }
            }
        }
    }
}
