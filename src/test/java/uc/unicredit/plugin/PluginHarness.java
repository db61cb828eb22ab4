/*
 * Stands in for the Cordova host in tests. It builds an activity, wraps it in CordovaInterfaceImpl
 * and initialises plugins against that. A plugin starts a screen for a result through cordova from
 * the activity. showLabel or capture then builds that screen from the recorded intent, plays its
 * user, and hands the result code and intent back through cordova.onActivityResult with the
 * original request code, as the host would. Results is a CallbackContext that queues every
 * PluginResult so tests can wait for them, and run does execute plus one such wait.
 */
package uc.unicredit.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torroren.android.sdk.scan.camera.legacy.CameraController;
import com.torroren.android.sdk.scan.legacy.ScanFragmentTemplateLegacy;

import net.melviren.android.bank.sdk.capture.digitalinvoice.DigitalInvoiceActivity;
import net.melviren.android.bank.sdk.capture.digitalinvoice.details.LineItemDetailsActivity;
import net.melviren.android.capture.analysis.AnalysisActivity;
import net.melviren.android.capture.camera.CameraActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Does the Cordova host's part for a plug-in under test: initialises it and collects its results. */
final class PluginHarness {
    final AppCompatActivity activity;
    /**
     * Plugins start their screens through this, and onActivityResult on it passes a screen's
     * result back to the plugin that started it.
     */
    final CordovaInterfaceImpl cordova;

    PluginHarness(Class<? extends AppCompatActivity> activityClass) {
        activity = Robolectric.buildActivity(activityClass).setup().get();
        cordova = new CordovaInterfaceImpl(activity);
    }

    /**
     * Plays the user of the scan screen a plug-in started: the camera sees a label with this code
     * printed on it; the screen's result goes back to the plug-in as the host hands it on.
     */
    void showLabel(String code) throws Exception {
        // Idling first runs the plugin's posted start of the screen, so the started intent is
        // recorded before it is taken.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        TorroRenActivity screen = Robolectric.buildActivity(TorroRenActivity.class, started.intent).setup().get();
        ScanFragmentTemplateLegacy fragment = (ScanFragmentTemplateLegacy) screen.getSupportFragmentManager()
                .findFragmentById(com.torroren.android.sdk.R.id.content_frame);
        CameraController controller = fragment.cameraControlLegacy;
        SurfaceView preview = (SurfaceView) controller.getPreviewView();
        // Each registered surfaceCreated is called by hand with the preview's holder, as happens
        // when a real surface appears.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The camera is read from the controller's private field camera by reflection so its
        // preview callback can be fed.
        Field field = CameraController.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(controller);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A 4:2:0 YUV frame is a full-size luma plane plus half as much chroma; for example, a
        // 640x480 preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The code's bytes go into the luma plane at row 10, column 8; with width 640 that is
        // offset 6408.
        System.arraycopy(code.getBytes(), 0, frame, size.width * 10 + 8, code.length());
        shadowOf(camera).invokePreviewCallback(frame);
        long end = System.currentTimeMillis() + 20000;
        // idleFor advances the main looper clock 100 ms a turn, so delayed posts run too; the wait
        // ends when the screen finishes or after 20 seconds.
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The code and intent come from the scan screen's shadow.
        cordova.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    void capture(Uri picture) {
        capture(picture, null);
    }

    /**
     * Plays the user of the capture screen a plug-in started: the camera screen is given this
     * picture (null for a screen that analyses an imported document). On the return assistant,
     * the line item with the description "returned" (if any) is returned with the first reason,
     * then the pay button is tapped. The result goes back to the plug-in.
     */
    void capture(Uri picture, String returned) {
        // Idling runs the plugin's posted start of its screen before the started intent is taken.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A picture means the camera screen; null means the analysis screen that is started for an
        // imported document.
        Class<? extends Activity> screenClass = picture != null ? CameraActivity.class : AnalysisActivity.class;
        Activity screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
        if (picture != null) {
            // The camera screen starts a picker for a result; it is answered with RESULT_OK and
            // the picture's Uri as data.
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        }
        // Null when the screen started no further screen; the screen's own result then goes
        // straight back to the plugin.
        ShadowActivity.IntentForResult invoice = shadowOf(screen).getNextStartedActivityForResult();
        if (invoice != null) {
            Activity assistant = Robolectric.buildActivity(DigitalInvoiceActivity.class, invoice.intent).setup().get();
            if (returned != null) {
                // The checkbox text must start with the description followed by two spaces;
                // clicking it starts the details screen for a result.
                find(assistant.getWindow().getDecorView(), CheckBox.class, returned + "  ").performClick();
                Intent details = shadowOf(assistant).getNextStartedActivityForResult().intent;
                Activity detailsScreen = Robolectric.buildActivity(LineItemDetailsActivity.class, details).setup().get();
                ((RadioGroup) detailsScreen.findViewById(resources.R.id.line_item_reasons)).check(1);
                detailsScreen.findViewById(resources.R.id.line_item_save).performClick();
                // The details screen's code and intent are handed to the assistant the way the
                // system would deliver them.
                shadowOf(assistant).receiveResult(details, shadowOf(detailsScreen).getResultCode(), shadowOf(detailsScreen).getResultIntent());
            }
            find(assistant.getWindow().getDecorView(), Button.class, assistant.getString(resources.R.string.gc_return_assistant_pay)).performClick();
            // The assistant's result reaches the capture screen before the capture screen's own
            // result is read below.
            shadowOf(screen).receiveResult(invoice.intent, shadowOf(assistant).getResultCode(), shadowOf(assistant).getResultIntent());
        }
        cordova.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The first view of this type whose text starts with this prefix. */
    private static View find(View view, Class<? extends TextView> type, String prefix) {
        // The whole view is checked before its children, so an outer match wins over an inner one.
        if (type.isInstance(view) && ((TextView) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        // The instanceof test in the loop condition keeps plain views from being cast; each child
        // subtree is searched in order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    <T extends CordovaPlugin> T load(T plugin) {
        // The service name is the class's simple name, and there is no web view and only empty
        // preferences.
        plugin.privateInitialize(plugin.getClass().getSimpleName(), cordova, null, new CordovaPreferences());
        return plugin;
    }

    static final class Results extends CallbackContext {
        final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

        Results() {
            // The callback id is fixed; sendPluginResult is overridden, so results never go to a
            // web view.
            super("callback", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            // Every result is queued, including ones kept open for more, so one action can queue
            // several.
            results.add(pluginResult);
        }

        PluginResult next() throws InterruptedException {
            // Waits up to 10 seconds and turns a missing result into an AssertionError instead of
            // a null.
            PluginResult result = results.poll(10, TimeUnit.SECONDS);
            if (result == null) {
                throw new AssertionError("no plugin result");
            }
            return result;
        }
    }

    /**
     * Fits actions that answer once; further results from the same call are left in the dropped
     * queue.
     */
    static PluginResult run(CordovaPlugin plugin, String action, String args) throws Exception {
        Results results = new Results();
        plugin.execute(action, new JSONArray(args), results);
        return results.next();
    }
}
