/*
 * Hosts the scan screen as a fragment: it supplies the scan core, core delegate and service
 * control, inflates and binds the layout, and moves scan callbacks onto the main thread before the
 * base class handles them. In onCreate, this fragment is registered as a view-change listener on
 * its own notifier. onViewCreated then fires that notifier, which runs onViewChanged to assign
 * every view field and afterwards call init(). onDestroyView clears those fields and the root
 * view, so lookups return null until the next onCreateView. Each overridden callback either runs
 * the base implementation at once on the main thread or posts it there from any other thread.
 */
package com.torroren.android.sdk.scan.legacy;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.commons.callbacks.FinishCallback;
import com.torroren.android.sdk.integration.dtos.AvScanResult;
import com.torroren.android.sdk.scan.session.service.control.ScanServiceControlFactory;
import com.torroren.android.sdk.scan.session.legacy.CoreDelegateLegacy_;
import com.torroren.android.sdk.scan.session.legacy.CoreLegacy_;
import com.torroren.avcore.legacy.dtos.StateLegacy;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScanFragmentTemplateLegacy_
        extends ScanFragmentTemplateLegacy
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered while onCreate has this notifier installed; onViewCreated
     * fires it once per created view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set in onCreateView and nulled in onDestroyView, so it is non-null only while the fragment
     * has a view.
     */
    private View contentView_;
    /**
     * Keyed by class, one bean per key; a later putBean with the same key replaces the earlier
     * value, and getBean returns null for a key never stored.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    /**
     * Entry point for creating the fragment with arguments; see FragmentBuilder_ below.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of another type surfaces as a ClassCastException where
        // the caller assigns the result, not here.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so the registration inside init_ goes to it. The
        // previous notifier is restored afterwards so components created later register with their
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected fields are already set when the base class's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // All three dependencies are looked up through the host activity; CoreDelegateLegacy_
        // returns one shared instance tied to the application context.
        coreControlLegacy = CoreLegacy_.getInstance_(getActivity());
        coreDelegate = CoreDelegateLegacy_.getInstance_(getActivity());
        serviceControl = ScanServiceControlFactory.getInstance(getActivity());
        // Without this flag the fragment manager never calls onCreateOptionsMenu, and the torch
        // item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may return its own view. The fixed layout is inflated only when it
        // returns null, and it is not attached to the container because the fragment manager
        // attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.av_fragment_scan_wo_intro, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and every bound view stops the fragment from holding a destroyed view
        // hierarchy; onViewChanged assigns them again when a new view is created.
        contentView_ = null;
        rlBracketPreview = null;
        flCameraPreview = null;
        rlBracketLoading = null;
        rlCameraSlit = null;
        rlIntro = null;
        ivTopBarIcon = null;
        rlTopBar = null;
        flScanView = null;
        ivBracketCheck = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment after the base class has seen the view, so the view
        // fields are bound only once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The scan menu is inflated before the base class adds its own items.
        inflater.inflate(R.menu.av_scan_screen, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The torch toggle is handled here, and its boolean result tells the system whether the
        // click was consumed; every other item goes to the base class.
        if (item.getItemId() == R.id.menu_action_torch_on_off) {
            return onTorchOnOffClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the current layout lacks that id, so the base class must
        // handle layouts that miss some of these views.
        rlBracketPreview = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlBracketPreview));
        flCameraPreview = ((FrameLayout) hasViews.internalFindViewById(R.id.flCameraPreview));
        rlBracketLoading = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlBracketLoading));
        rlCameraSlit = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlCameraSlit));
        rlIntro = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlIntro));
        ivTopBarIcon = ((ImageView) hasViews.internalFindViewById(R.id.ivTopBarIcon));
        rlTopBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlTopBar));
        flScanView = ((FrameLayout) hasViews.internalFindViewById(R.id.flScanView));
        ivBracketCheck = ((ImageView) hasViews.internalFindViewById(R.id.ivBracketCheck));
        // init() runs only after all nine view fields are assigned, and again each time a new view
        // is created.
        init();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    protected void animateForResult(final Drawable onAnimationEnded, final FinishCallback onClosePreviewPressed, final boolean showFlash) {
        // Called on the main thread, the base method runs synchronously before this returns.
        // Called from any other thread, it is queued with zero delay and this returns at once, so
        // callers cannot rely on the UI having changed yet. The same dispatch is repeated in every
        // callback below.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.animateForResult(onAnimationEnded, onClosePreviewPressed, showFlash);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    // The qualified super call reaches the base implementation directly; calling
                    // the method by name would re-enter this override.
                    ScanFragmentTemplateLegacy_.super.animateForResult(onAnimationEnded, onClosePreviewPressed, showFlash);
                }
            }
            , 0);
        }
    }

    @Override
    public void authenticating(final String slId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.authenticating(slId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ScanFragmentTemplateLegacy_.super.authenticating(slId);
                }
            }
            , 0);
        }
    }

    @Override
    public void authenticationCompleted(final AvScanResult scanResult) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.authenticationCompleted(scanResult);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ScanFragmentTemplateLegacy_.super.authenticationCompleted(scanResult);
                }
            }
            , 0);
        }
    }

    @Override
    public void connectionFailure() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.connectionFailure();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ScanFragmentTemplateLegacy_.super.connectionFailure();
                }
            }
            , 0);
        }
    }

    @Override
    public void findingLabel() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.findingLabel();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ScanFragmentTemplateLegacy_.super.findingLabel();
                }
            }
            , 0);
        }
    }

    @Override
    public void labelDetected() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.labelDetected();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ScanFragmentTemplateLegacy_.super.labelDetected();
                }
            }
            , 0);
        }
    }

    @Override
    public void networkBusyStateChanged(final boolean networkBusy, final StateLegacy currentCoreState) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.networkBusyStateChanged(networkBusy, currentCoreState);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ScanFragmentTemplateLegacy_.super.networkBusyStateChanged(networkBusy, currentCoreState);
                }
            }
            , 0);
        }
    }

    @Override
    public void onShowAnimateResultEvent(final AvScanResult result, final boolean showFlash) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onShowAnimateResultEvent(result, showFlash);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ScanFragmentTemplateLegacy_.super.onShowAnimateResultEvent(result, showFlash);
                }
            }
            , 0);
        }
    }

    @Override
    public void setTorch(final boolean enabled) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setTorch(enabled);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ScanFragmentTemplateLegacy_.super.setTorch(enabled);
                }
            }
            , 0);
        }
    }

    @Override
    public void showAnimatedErrorResult(final AvScanResult result, final boolean showFlash) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showAnimatedErrorResult(result, showFlash);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ScanFragmentTemplateLegacy_.super.showAnimatedErrorResult(result, showFlash);
                }
            }
            , 0);
        }
    }

    @Override
    protected void showBracket() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showBracket();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ScanFragmentTemplateLegacy_.super.showBracket();
                }
            }
            , 0);
        }
    }

    @Override
    public void showToast(final String text) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(text);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ScanFragmentTemplateLegacy_.super.showToast(text);
                }
            }
            , 0);
        }
    }

    @Override
    public void showUpdateRequired() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showUpdateRequired();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ScanFragmentTemplateLegacy_.super.showUpdateRequired();
                }
            }
            , 0);
        }
    }

    @Override
    public void showUsabilityId() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showUsabilityId();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ScanFragmentTemplateLegacy_.super.showUsabilityId();
                }
            }
            , 0);
        }
    }

    @Override
    protected void updateCameraFocusTimer() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateCameraFocusTimer();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ScanFragmentTemplateLegacy_.super.updateCameraFocusTimer();
                }
            }
            , 0);
        }
    }

    /**
     * Builds the fragment through the FragmentBuilder base class, whose args bundle collects the
     * arguments.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<ScanFragmentTemplateLegacy_.FragmentBuilder_, ScanFragmentTemplateLegacy> {


        @Override
        public ScanFragmentTemplateLegacy build() {
            ScanFragmentTemplateLegacy_ fragment = new ScanFragmentTemplateLegacy_();
            // The collected bundle becomes the fragment arguments, which the system keeps when it
            // recreates the fragment.
            fragment.setArguments(args);
            return fragment;
        }
    }

}
