/*
 * Robolectric tests for TorroRenPlugin, run against a LabelServer on loopback that takes both
 * HTTPS and UDP requests. setUp grants the camera and location permissions and registers a back
 * camera so that the scan screen started by the plugin can open. The scan helper runs startScan
 * and checks that the callback is kept open. It then has the harness show a label code to the
 * camera and parses the verdict that arrives on the same callback. Further tests cover dismissing
 * the scan screen, sdkInfo and initConfig.
 */
package uc.unicredit.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import androidx.appcompat.app.AppCompatActivity;

import avas.LabelServer;

import java.util.Locale;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class TorroRenPluginTest {
    private PluginHarness harness;
    private TorroRenPlugin plugin;
    private LabelServer server;

    @Before
    public void setUp() throws Exception {
        harness = new PluginHarness(AppCompatActivity.class);
        plugin = harness.load(new TorroRenPlugin());
        // the app's default endpoint, res/values/arrays.xml
        server = new LabelServer(8443, true);
        // With these permissions already granted, the plugin can go ahead without asking the user
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as facing back, so the scan screen finds a back camera to open.
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** startScan, then the scan screen the plug-in started reads the label in a camera frame. */
    private JSONObject scan(String code) throws Exception {
        PluginHarness.Results results = new PluginHarness.Results();
        plugin.execute("startScan", new JSONArray(), results);
        PluginResult kept = results.next();
        // The first answer is NO_RESULT with keepCallback set, which keeps the callback open so
        // the verdict can come later on it.
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), kept.getStatus());
        assertTrue(kept.getKeepCallback());
        harness.showLabel(code);
        PluginResult answer = results.next();
        assertEquals(PluginResult.Status.OK.ordinal(), answer.getStatus());
        // The verdict message is JSON text and is parsed here.
        return new JSONObject(answer.getMessage());
    }

    @Test
    public void startScanAnswersAuthenticForAGenuineLabel() throws Exception {
        JSONObject answer = scan("TR2026LABEL7-G");
        assertEquals("Authentic", answer.getString("result"));
        assertEquals("TR2026LABEL7-G", answer.getString("slid"));
        // The session ID is expected to be exactly 32 characters long.
        assertEquals(32, answer.getString("sessionID").length());
    }

    @Test
    public void startScanAnswersCounterfeitForACopiedLabel() throws Exception {
        // Only the part after the last dash differs from the genuine code; the server calls a code
        // counterfeit when that part is not the check character of the serial.
        assertEquals("Counterfeit", scan("TR2026LABEL7-S").getString("result"));
    }

    @Test
    public void dismissedScanAnswersAvDismissed() throws Exception {
        PluginHarness.Results results = new PluginHarness.Results();
        plugin.execute("startScan", new JSONArray(), results);
        // Discards the kept NO_RESULT answer.
        results.next();
        // A cancelled activity result with no data for request code 102 stands for the user
        // leaving the scan screen. The plugin then answers AV_DISMISSED on the still-open
        // callback.
        harness.cordova.onActivityResult(102, Activity.RESULT_CANCELED, null);
        assertEquals("AV_DISMISSED", results.next().getStrMessage());
    }

    @Test
    public void sdkInfoAnswersTheBuildsVersions() throws Exception {
        JSONObject info = new JSONObject(PluginHarness.run(plugin, "sdkInfo", "[]").getMessage());
        assertEquals("1.0.0", info.getString("version"));
        // The build number must be exactly 10 characters long, and the git hash must not be empty.
        assertEquals(10, info.getString("buildNumber").length());
        assertTrue(info.getString("gitHash").length() > 0);
    }

    @Test
    public void initConfigSetsTheLocaleOrAnswersAnError() throws Exception {
        assertEquals(PluginResult.Status.OK.ordinal(), PluginHarness.run(plugin, "initConfig", "[{\"locale\":\"de\"}]").getStatus());
        // The locale is held by the UCAvLocaleConfig singleton, so it stays set after this test
        // ends.
        assertEquals(new Locale("de"), UCAvLocaleConfig.getInstance().locale());
        // An object without a locale key gets an error answer.
        PluginResult missing = PluginHarness.run(plugin, "initConfig", "[{}]");
        assertEquals("init config error", missing.getStrMessage());
    }
}
