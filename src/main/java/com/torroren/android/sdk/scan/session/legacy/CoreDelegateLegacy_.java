/*
 * Creates the core delegate once per process, on the application context, and gives it the core
 * control it uses for context and scan data.
 */
package com.torroren.android.sdk.scan.session.legacy;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings({ "FieldCanBeLocal", "unused" })
public final class CoreDelegateLegacy_ extends CoreDelegateLegacy {

    private static CoreDelegateLegacy_ INSTANCE_;
    private Context context_;
    private Object rootFragment_;

    private CoreDelegateLegacy_(Context context) {
        context_ = context;
    }

    private CoreDelegateLegacy_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static CoreDelegateLegacy_ getInstance_(Context context) {
        if (INSTANCE_ == null) {
            // The notifier is cleared while the singleton is built, so nothing registers with a
            // fragment's notifier, and then it is restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used so the long-lived instance keeps no reference to the
            // calling activity.
            INSTANCE_ = new CoreDelegateLegacy_(context.getApplicationContext());
            INSTANCE_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return INSTANCE_;
    }

    private void init_() {
        coreControlLegacy = CoreLegacy_.getInstance_(context_);
    }

}
