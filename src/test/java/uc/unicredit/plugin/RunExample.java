/*
 * A runnable example rather than an assertion test. It grants permissions, registers a back
 * camera, starts the label server on 8443 and the feedback server on 8444, and loads the plugin
 * that config.xml registers under the example.plugin property. Each line of the example.calls file
 * is an action, a tab and JSON arguments. After each action it prints the results already queued.
 * If a screen was started, the harness then plays it with a label or a document named by system
 * properties and the next result is printed. Otherwise, when nothing was printed, it waits up to
 * 20 seconds for an answer.
 */
package uc.unicredit.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import avas.LabelServer;
import capture.FeedbackServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * The example (./run-example, README): plays the Cordova app. It loads the plug-in that
 * res/xml/config.xml registers under the given name, calls its actions and prints every result,
 * with the label server and the capture API replacements running on loopback. Not part of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class RunExample {
    @Test
    public void run() throws Exception {
        String service = System.getProperty("example.plugin");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_FINE_LOCATION);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as facing back, so the scan and capture screens find a camera
        // under Robolectric.
        ShadowCamera.addCameraInfo(0, back);
        // Both servers close on leaving the block, even when a call throws.
        try (LabelServer labelServer = new LabelServer(8443, true); FeedbackServer feedbackServer = new FeedbackServer(8444)) {
            PluginHarness harness = new PluginHarness(AppCompatActivity.class);
            ConfigXmlParser config = new ConfigXmlParser();
            config.parse(harness.activity);
            CordovaPlugin plugin = null;
            // The loop does not stop at a match, so with several entries for the same service the
            // last one is loaded; its class is made through the no-argument constructor.
            for (PluginEntry entry : config.getPluginEntries()) {
                if (entry.service.equals(service)) {
                    plugin = harness.load((CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance());
                }
            }
            if (plugin == null) {
                throw new IllegalArgumentException("config.xml registers no plug-in " + service);
            }
            for (String call : Files.readAllLines(Paths.get(System.getProperty("example.calls")), StandardCharsets.UTF_8)) {
                // The limit of 2 keeps tabs inside the JSON in the arguments; a line with no tab
                // makes the index 1 below throw.
                String[] actionAndArgs = call.split("\t", 2);
                System.out.println(service + "." + actionAndArgs[0] + " " + actionAndArgs[1]);
                PluginHarness.Results results = new PluginHarness.Results();
                if (!plugin.execute(actionAndArgs[0], new JSONArray(actionAndArgs[1]), results)) {
                    // as Cordova's plug-in manager answers an action the plug-in does not know
                    results.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
                }
                // Idling runs work the action posted to the main thread, so answers that come soon
                // after are printed here.
                shadowOf(Looper.getMainLooper()).idle();
                // Records whether anything was answered at once, which decides below whether to
                // wait for a network answer.
                boolean printed = !results.results.isEmpty();
                while (!results.results.isEmpty()) {
                    print(results.results.poll());
                }
                // peek leaves the started screen queued, because showLabel and capture take it off
                // the list themselves.
                if (shadowOf(harness.activity).peekNextStartedActivityForResult() != null) {
                    // the plug-in opened a screen: the user shows it a label or a document
                    if (!System.getProperty("example.label", "").isEmpty()) {
                        harness.showLabel(System.getProperty("example.label"));
                    } else {
                        harness.capture(Uri.fromFile(new File(System.getProperty("example.document"))),
                                System.getProperty("example.return", "").isEmpty() ? null : System.getProperty("example.return"));
                    }
                    // next waits up to 10 seconds and throws if the screen's result brought no
                    // answer.
                    print(results.next());
                } else if (!printed) {
                    // an answer from the network comes on the main thread
                    long end = System.currentTimeMillis() + 20000;
                    while (results.results.isEmpty() && System.currentTimeMillis() < end) {
                        shadowOf(Looper.getMainLooper()).idle();
                        Thread.sleep(20);
                    }
                    print(results.next());
                }
            }
        }
    }

    private static void print(PluginResult result) {
        // StatusMessages is indexed by the result's status ordinal.
        System.out.println("  -> " + PluginResult.StatusMessages[result.getStatus()] + " " + result.getMessage());
    }
}
