package capture;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the capture SDK's API server, on loopback: POST /documents/feedback with a JSON
 * body {"feedback":{name:{value, entity}}}; it records each feedback and answers 204, or 400
 * with a message when the feedback is missing or empty.
 * Run: java capture.FeedbackServer [port], default 8444 (res/values gc_network_base_url).
 */
public final class FeedbackServer implements Closeable {
    private final HttpServer server;
    private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());

    public FeedbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/documents/feedback", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 204;
            String answer = "";
            try {
                JSONObject feedback = new JSONObject(body).getJSONObject("feedback");
                if (feedback.length() == 0) {
                    throw new JSONException("no extractions in the feedback");
                }
                received.add(feedback);
            } catch (JSONException e) {
                status = 400;
                answer = e.getMessage();
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new FeedbackServer(args.length > 0 ? Integer.parseInt(args[0]) : 8444);
    }

    /** The feedback objects received, in order. */
    public List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
