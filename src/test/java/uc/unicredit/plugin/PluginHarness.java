package uc.unicredit.plugin;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Does the Cordova host's part for a plug-in under test: initialises it and collects its results. */
final class PluginHarness {
    final AppCompatActivity activity;
    final CordovaInterfaceImpl cordova;

    PluginHarness(Class<? extends AppCompatActivity> activityClass) {
        activity = Robolectric.buildActivity(activityClass).setup().get();
        cordova = new CordovaInterfaceImpl(activity);
    }

    <T extends CordovaPlugin> T load(T plugin) {
        plugin.privateInitialize(plugin.getClass().getSimpleName(), cordova, null, new CordovaPreferences());
        return plugin;
    }

    static final class Results extends CallbackContext {
        final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

        Results() {
            super("callback", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }

        PluginResult next() throws InterruptedException {
            PluginResult result = results.poll(10, TimeUnit.SECONDS);
            if (result == null) {
                throw new AssertionError("no plugin result");
            }
            return result;
        }
    }

    static PluginResult run(CordovaPlugin plugin, String action, String args) throws Exception {
        Results results = new Results();
        plugin.execute(action, new JSONArray(args), results);
        return results.next();
    }
}
