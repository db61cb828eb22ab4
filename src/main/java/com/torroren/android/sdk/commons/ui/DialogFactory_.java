/*
 * Lazily creates and caches a single DialogFactory_ in a static field. It is bound to the
 * application context, not the caller's context, and the first call decides the instance for all
 * later calls.
 */
package com.torroren.android.sdk.commons.ui;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

@Deprecated
public final class DialogFactory_
        extends DialogFactory {

    private Context context_;
    private Object rootFragment_;
    private static DialogFactory_ instance_;


    private DialogFactory_(Context context) {
        this.context_ = context;
    }

    private DialogFactory_(Context context, Object rootFragment) {
        this.context_ = context;
        this.rootFragment_ = rootFragment;
    }

    private void init_() {
    }

    public static DialogFactory_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is set to null while the bean is built and restored
            // afterwards. This keeps the construction from being reported to whatever notifier the
            // calling code has installed.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DialogFactory_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

}
