/*
 * Generated AndroidAnnotations subclass that does the wiring ScanFragmentLegacy declares by
 * annotation. onCreate installs its own OnViewChangedNotifier while init_ registers the fragment
 * and fetches the core control, delegate and service control. onCreateView keeps the root view,
 * onViewCreated fires the notifier, and onViewChanged binds each view field by id before calling
 * init and initOverride; onDestroyView clears the root and every bound field. Most callback
 * overrides marshal to the main thread: called there, they run the superclass method inline,
 * otherwise they post it with UiThreadExecutor and return at once.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.commons.callbacks.FinishCallback;
import com.torroren.android.sdk.integration.dtos.AvScanResult;
import com.torroren.android.sdk.scan.ui.feedback.ScanUiSupport;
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

public final class ScanFragmentLegacy_
    extends ScanFragmentLegacy
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate and is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set in onCreateView and cleared in onDestroyView; while it is null, every view lookup
     * returns null.
     */
    private View contentView_;
    /**
     * Per-instance bean store; getBean gives null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> ,Object>();

    /**
     * Alternative to newInstance; the builder's arguments must still carry the branding and
     * scanConfig keys.
     */
    public static ScanFragmentLegacy_.FragmentBuilder_ builder() {
        return new ScanFragmentLegacy_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
        // uses the result, as with the casts in onViewChanged.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field comes from the inflated layout by id, and an id absent from the layout leaves
        // its field null. Some of these fields are inherited from the template superclass.
        rlBracketPreview = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlBracketPreview));
        flCameraPreview = ((FrameLayout) hasViews.internalFindViewById(R.id.flCameraPreview));
        rlBracketLoading = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlBracketLoading));
        rlCameraSlit = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlCameraSlit));
        rlIntro = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlIntro));
        ivTopBarIcon = ((ImageView) hasViews.internalFindViewById(R.id.ivTopBarIcon));
        rlTopBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlTopBar));
        flScanView = ((FrameLayout) hasViews.internalFindViewById(R.id.flScanView));
        ivBracketCheck = ((ImageView) hasViews.internalFindViewById(R.id.ivBracketCheck));
        tvIntro1 = ((TextView) hasViews.internalFindViewById(R.id.tvIntro1));
        tvIntro2 = ((TextView) hasViews.internalFindViewById(R.id.tvIntro2));
        tvInitialConnecting = ((TextView) hasViews.internalFindViewById(R.id.tvInitialConnecting));
        ivIntroView = ((ImageView) hasViews.internalFindViewById(R.id.ivIntroView));
        pbIntroView1 = ((ProgressBar) hasViews.internalFindViewById(R.id.pbIntroView1));
        pbIntroView2 = ((ProgressBar) hasViews.internalFindViewById(R.id.pbIntroView2));
        // Binding must come before these calls because initOverride dereferences pbIntroView2 and
        // tvInitialConnecting straight away.
        init();
        initOverride();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in init_ land on it.
        // Restoring the previous one afterwards leaves other notifiers untouched, so the swap must
        // wrap both init_ and super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These are obtained with the host activity, which is attached by the time onCreate runs.
        coreControlLegacy = CoreLegacy_.getInstance_(getActivity());
        this.coreDelegate = CoreDelegateLegacy_.getInstance_(getActivity());
        serviceControl = ScanServiceControlFactory.getInstance(getActivity());
        // Without this the framework would never call onCreateOptionsMenu, and the torch action
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins; otherwise the layout is inflated unattached, because
        // the framework attaches it itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.av_fragment_scan_legacy, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on every registered listener, here this fragment, so binding and
        // initOverride happen once per created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the destroyed view tree be collected; later callbacks see
        // null fields, which networkBusyStateChanged checks for.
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
        tvIntro1 = null;
        tvIntro2 = null;
        tvInitialConnecting = null;
        ivIntroView = null;
        pbIntroView1 = null;
        pbIntroView2 = null;
    }

    @Override
    protected void animateForResult(final Drawable backgroundDrawable, final FinishCallback finishCallback, final boolean playSoundAndVibrate) {
        // Main-thread pattern used by every wrapper below. On the main thread the call is
        // synchronous; from another thread it is queued with an empty id and zero delay, so it
        // runs later and the caller does not wait. Parameters are final so the Runnable can
        // capture them.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.animateForResult(backgroundDrawable, finishCallback, playSoundAndVibrate);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentLegacy_.super.animateForResult(backgroundDrawable, finishCallback, playSoundAndVibrate);
                }
            }
            , 0L);

        }
    }

    @Override
    public void authenticating(final String SLID) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // SLID is passed to the superclass unchanged, either now or from the posted task.
            super.authenticating(SLID);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentLegacy_.super.authenticating(SLID);
                }
            }
            , 0L);

        }
    }

    @Override
    public void authenticationCompleted(final AvScanResult scanResult) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // The superclass then calls showScanState, which runs inline because this already
            // executes on the main thread.
            super.authenticationCompleted(scanResult);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentLegacy_.super.authenticationCompleted(scanResult);
                }
            }
            , 0L);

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
                    ScanFragmentLegacy_.super.connectionFailure();
                }
            }
            , 0L);

        }
    }

    @Override
    public void findingLabel() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Running on the main thread matters here because the superclass changes view
            // visibility.
            super.findingLabel();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentLegacy_.super.findingLabel();
                }
            }
            , 0L);

        }
    }

    @Override
    protected void initIntro() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // onResume already runs on the main thread, so this inline branch is the one taken
            // from there.
            super.initIntro();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentLegacy_.super.initIntro();
                }
            }
            , 0L);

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
                    ScanFragmentLegacy_.super.labelDetected();
                }
            }
            , 0L);

        }
    }

    @Override
    public void networkBusyStateChanged(final boolean busy, final StateLegacy coreState) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // A posted call keeps busy and coreState as given, but compares them with the spinner
            // visibility at the time it runs.
            super.networkBusyStateChanged(busy, coreState);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentLegacy_.super.networkBusyStateChanged(busy, coreState);
                }
            }
            , 0L);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflated before the superclass call, so the torch item is already in the menu when super
        // runs.
        menuInflater.inflate(R.menu.av_scan_screen, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the torch item is handled here, and its result is whatever onTorchOnOffClicked
        // returns; every other item goes to the superclass.
        if (item.getItemId() == R.id.menu_action_torch_on_off) {
            return onTorchOnOffClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShowAnimateResultEvent(final AvScanResult scanResult, final boolean playSoundAndVibrate) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onShowAnimateResultEvent(scanResult, playSoundAndVibrate);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentLegacy_.super.onShowAnimateResultEvent(scanResult, playSoundAndVibrate);
                }
            }
            , 0L);

        }
    }

    @Override
    public void setTorch(final boolean torch) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // The torch flag is captured at call time and applied when the task runs.
            super.setTorch(torch);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentLegacy_.super.setTorch(torch);
                }
            }
            , 0L);

        }
    }

    @Override
    public void showAnimatedErrorResult(final AvScanResult scanResult, final boolean playSoundAndVibrate) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showAnimatedErrorResult(scanResult, playSoundAndVibrate);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentLegacy_.super.showAnimatedErrorResult(scanResult, playSoundAndVibrate);
                }
            }
            , 0L);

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
                    ScanFragmentLegacy_.super.showBracket();
                }
            }
            , 0L);

        }
    }

    @Override
    public void showScanState(final ScanUiSupport.ScanState scanState) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Also reached from the superclass's own callbacks; when those already run on the main
            // thread, this dispatch adds no second post.
            super.showScanState(scanState);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentLegacy_.super.showScanState(scanState);
                }
            }
            , 0L);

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
                    ScanFragmentLegacy_.super.showToast(text);
                }
            }
            , 0L);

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
                    ScanFragmentLegacy_.super.showUpdateRequired();
                }
            }
            , 0L);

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
                    ScanFragmentLegacy_.super.showUsabilityId();
                }
            }
            , 0L);

        }
    }

    @Override
    protected void updateCameraFocusTimer() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // As with the other wrappers, a call from a background thread returns before the timer
            // update has happened.
            super.updateCameraFocusTimer();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ScanFragmentLegacy_.super.updateCameraFocusTimer();
                }
            }
            , 0L);

        }
    }

    /**
     * Produces the same generated fragment as newInstance but puts nothing in the arguments
     * itself; callers must add the branding and scanConfig entries that initOverride reads.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ScanFragmentLegacy_.FragmentBuilder_, ScanFragmentLegacy>
    {


        @Override
        public ScanFragmentLegacy build() {
            ScanFragmentLegacy_ fragment_ = new ScanFragmentLegacy_();
            // args comes from FragmentBuilder and holds whatever the builder was given.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
