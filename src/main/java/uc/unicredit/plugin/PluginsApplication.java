package uc.unicredit.plugin;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.norrebex.mobile.detection.agent.NorrebexAppLifecycleObserver;

/**
 * The host app's start: the detection agent's observer hears when the app goes to the
 * background and comes back.
 */
public class PluginsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(NorrebexAppLifecycleObserver.INSTANCE);
    }
}
