/*
 * Runs a camera scanning screen. On resume it checks the camera and location permissions, then
 * sets up the core session and opens the camera; each camera frame is posted to the core on its
 * own thread together with the viewfinder's viewport. The core reports back through the
 * ScanFlowDelegate methods, which pass progress, results and errors on to the IAvFlowDelegate
 * host. The bracket viewfinder is shown after the second of the camera-started and finding-label
 * callbacks. A result ends in a bracket animation that hands the result to the host; pause tears
 * everything down, and a connection failure polls once a second until the service reconnects.
 */
package com.torroren.android.sdk.scan.legacy;

import util.FeedbackPlayer;
import util.ScreenUtils;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import logging.AppLogger;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.commons.callbacks.FinishCallback;
import com.torroren.android.sdk.commons.settings.AvSdkSettings;
import com.torroren.android.sdk.integration.IAvFlowDelegate;
import com.torroren.android.sdk.integration.configs.AvBranding;
import com.torroren.android.sdk.integration.configs.AvScanConfig;
import com.torroren.android.sdk.integration.dtos.AvScanResult;
import com.torroren.android.sdk.scan.camera.legacy.CameraCallback;
import com.torroren.android.sdk.scan.camera.legacy.CameraController;
import com.torroren.android.sdk.scan.flow.delegate.ScanFlowDelegate;
import com.torroren.android.sdk.scan.dialog.PermissionDialogFactory;
import com.torroren.android.sdk.scan.view.viewfinder.BracketViewfinder;
import com.torroren.android.sdk.scan.session.service.control.ServiceControl;
import com.torroren.android.sdk.scan.session.telemetry.TelemetryKey;
import com.torroren.android.sdk.scan.session.legacy.CoreDelegateLegacy;
import com.torroren.android.sdk.scan.session.legacy.CoreLegacy;
import com.torroren.avcore.legacy.dtos.StateLegacy;

import alert.SimpleAlertDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.UiThread.Propagation;
import org.androidannotations.annotations.ViewById;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@EFragment(resName = "av_fragment_scan_wo_intro")
@OptionsMenu(resName = "av_scan_screen")
public class ScanFragmentTemplateLegacy extends Fragment implements ScanFlowDelegate {

    /*
     * Layout Elements
     */
    @ViewById
    public RelativeLayout rlIntro;
    @ViewById
    public RelativeLayout rlBracketLoading;
    @ViewById
    public RelativeLayout rlBracketPreview;
    @ViewById
    public FrameLayout flCameraPreview;
    @ViewById
    protected FrameLayout flScanView;
    @ViewById
    protected RelativeLayout rlTopBar;
    @ViewById
    public RelativeLayout rlCameraSlit;
    @ViewById
    protected ImageView ivTopBarIcon;
    @ViewById
    protected ImageView ivBracketCheck;

    /**
     * Length in milliseconds of each result animation. With 1200, the six scale keyframes are
     * spaced 240 ms apart and the four alpha keyframes 400 ms apart.
     */
    protected static long DURATION = 1200;

    /*
     * Global Objects
     */
    public AvBranding branding = new AvBranding();
    public AvScanConfig scanConfig = new AvScanConfig();
    /**
     * Host that receives progress, results and errors. Many callbacks dereference it without a
     * check, so it must be set before the fragment resumes.
     */
    public IAvFlowDelegate flowDelegate = null;
    public CameraController cameraControlLegacy = new CameraController();
    protected SimpleAlertDialog simpleAlertDialog = new SimpleAlertDialog(); // General Simple alert dialog
    protected BracketViewfinder viewfinderLegacy = new BracketViewfinder();

    /*
     * Internal Objects
     */
    protected Timer networkReconnectionTimer;
    protected CameraCallback cameraCallbackLegacy;
    private MenuItem menuTorchItem;
    /**
     * Starts as true so the menu icon shows "on" until showBracket applies the configured initial
     * torch state.
     */
    private Boolean isTorchOn = true;
    /**
     * Gate for showBracket. findingLabel and cameraStartedCallback both call getAndSet(true), so
     * the first of them after onResume only sets the flag and any later call shows the bracket.
     * onResume replaces it with a fresh false flag.
     */
    private AtomicBoolean bracketInit = new AtomicBoolean(false);
    @Bean
    protected ServiceControl serviceControl;
    @Bean
    public CoreLegacy coreControlLegacy;
    @Bean
    public CoreDelegateLegacy coreDelegate;

    /**
     * Kept so that showPermissionInfoDialog can skip opening a second dialog while one is still
     * showing.
     */
    protected AlertDialog permissionAlertDialog = null;

    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult to run
     * before the fragment is created. A denial is reported as CAMERA_PERMISSION_DENIED_ONCE; a
     * grant does nothing here.
     */
    private final ActivityResultLauncher<String> requestCameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (!isGranted) {
                    avError(IAvFlowDelegate.AvScanError.CAMERA_PERMISSION_DENIED_ONCE,
                            getResources().getString(R.string.ResultNoCameraAvailable));
                }
            });

    /**
     * Its result is ignored. Whether the user grants or denies, this callback starts no scan.
     */
    private final ActivityResultLauncher<String> requestLocationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });

    /**
     * Posts to the UI thread, so it can be called from the camera or permission callbacks. The
     * host gets only the error code, with a null message.
     */
    private void avError(IAvFlowDelegate.AvScanError error, String localizedMessage) {
        getActivity().runOnUiThread(() -> flowDelegate.avUnrecoverableError(error, null));
    }

    @Override
    @UiThread(propagation = Propagation.REUSE)
    public void authenticating(String label) {
        flowDelegate.avScanningLabel(label);
    }

    // Result callback received from core

    @Override
    @UiThread(propagation = Propagation.REUSE)
    public void authenticationCompleted(AvScanResult result) {
        onAuthenticationShowResult(result);
    }

    /**
     * Runs directly when already on the UI thread and is posted to it otherwise
     * (Propagation.REUSE). If the viewfinder has no bracket view, no animation runs and the
     * callback is never called.
     */
    @UiThread(propagation = Propagation.REUSE)
    protected void animateForResult(Drawable drawable, FinishCallback callback, boolean withFeedback) {
        if (withFeedback) {
            FeedbackPlayer.INSTANCE.play(getContext(), branding.scanDoneSound(getContext()), scanConfig.isAcousticFeedbackEnabled(getContext()), scanConfig.isHapticFeedbackEnabled(getContext()));
        }

        // The check image is placed over the bracket with the bracket's size and position, and the
        // bracket is hidden, so the result appears to replace it in place.
        if (viewfinderLegacy.getBracketView() != null) {
            ivBracketCheck.setBackground(drawable);
            ivBracketCheck.getLayoutParams().width = (int) viewfinderLegacy.getBracketView().size;
            ivBracketCheck.getLayoutParams().height = (int) viewfinderLegacy.getBracketView().size;

            ivBracketCheck.setX(viewfinderLegacy.getBracketView().x);
            ivBracketCheck.setY(viewfinderLegacy.getBracketView().y);

            ivBracketCheck.requestLayout();

            viewfinderLegacy.getBracketView().setVisibility(View.INVISIBLE);
            ivBracketCheck.setVisibility(View.VISIBLE);
            ivBracketCheck.setAlpha(1f);

            // Scale and alpha run in parallel for the same DURATION. Scale goes from 0 to 1.2,
            // holds, dips to 0.7, then grows to 4 while alpha fades from 1 to 0.
            ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(ivBracketCheck, "alpha", 1f, 0.8f, 0.7f, 0f);
            fadeAnimation.setDuration(DURATION);
            fadeAnimation.start();

            ObjectAnimator animationX = ObjectAnimator.ofFloat(ivBracketCheck, "scaleX", 0f, 1.2f, 1.2f, 0.7f, 2f, 4f);
            animationX.setDuration(DURATION);
            animationX.start();

            ObjectAnimator animationY = ObjectAnimator.ofFloat(ivBracketCheck, "scaleY", 0f, 1.2f, 1.2f, 0.7f, 2f, 4f);
            animationY.setDuration(DURATION);
            // Completion is tied to the scaleY animation only. Because all three animations share
            // one duration, its end marks the end of the whole effect.
            animationY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callback != null)
                        callback.onFinished();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animationY.start();
        }
    }

    /**
     * Tears down the current core session. When the viewfinder exists, it shows the failure state
     * and starts the reconnection poll, which later re-runs initCore.
     */
    @Override
    @UiThread(propagation = Propagation.REUSE)
    public void connectionFailure() {
        CoreLegacy.telemetryValue(TelemetryKey.A_CORE_FINISH.toString(), "onConnectionFailure");
        coreControlLegacy.finalize();

        if (viewfinderLegacy != null) {
            viewfinderLegacy.showConnectionFailure(this);
            startTimer();
        }
    }

    protected void customizeActionBar() {
        rlTopBar.getLayoutParams().height = (int) ScreenUtils.getTopBarHeight(getContext());
        ivTopBarIcon.setImageDrawable(branding.scanLogo(getContext()));
    }

    /**
     * Called whenever the core is looking for a label, so the host may get avReadyToScan several
     * times. Only a call made after the flag is already set shows the bracket.
     */
    @Override
    @UiThread(propagation = Propagation.REUSE)
    public void findingLabel() {
        flowDelegate.avReadyToScan();
        if (bracketInit.getAndSet(true)) {
            showBracket();
        }
    }

    /**
     * Runs after the views are bound. It keeps the screen on and enables hardware acceleration for
     * the whole host window, not only this fragment.
     */
    @AfterViews
    protected void init() {
        getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // ############## Init scan view methods #########

    public void initBracketAnimationFinished() {
        CoreLegacy.telemetryEvent(TelemetryKey.A_BRACKET_INIT_ANIMATION.toString());
    }

    /**
     * Clears any earlier preview first, so a repeated call does not stack preview views. A
     * subclass can return null from setupCameraCallback to skip opening the camera.
     */
    public void initCamera() {
        flCameraPreview.removeAllViews();

        cameraCallbackLegacy = setupCameraCallback();

        if (cameraCallbackLegacy == null) return;

        // If the camera cannot be opened, the host gets CAMERA_UNAVAILABLE and no preview or tap
        // handler is attached.
        if (!cameraControlLegacy.open(getActivity(), scanConfig.cameraConfig(), cameraCallbackLegacy)) {

            avError(IAvFlowDelegate.AvScanError.CAMERA_UNAVAILABLE,
                    getResources().getString(R.string.ResultNoCameraAvailable));
            return;
        }

        // Tapping the slit area asks the camera controller to refocus.
        rlCameraSlit.setOnClickListener((v) -> cameraControlLegacy.requestFocus());

        flCameraPreview.addView(cameraControlLegacy.getPreviewView());
    }

    /**
     * Registers this fragment as the flow controller before setup, so that callbacks raised during
     * setup reach it. Setup receives the camera controller before initCamera opens it.
     */
    public void initCore() {
        coreDelegate.setFlowController(this);
        coreControlLegacy.setup(getActivity(), getActivity().getClass(), cameraControlLegacy, scanConfig);
    }

    @Override
    @UiThread(propagation = Propagation.REUSE)
    public void labelDetected() {
        updateCameraFocusTimer();
    }

    @Override
    @UiThread(propagation = Propagation.REUSE)
    public void networkBusyStateChanged(boolean isBusy, StateLegacy state) {
    }

    /**
     * Picks the animation from the authentication result. COUNTERFEIT shows the red cross with no
     * sound or vibration, and AUTHENTIC shows the check with feedback. Any other value skips the
     * animation and hands the result to the host at once.
     */
    public void onAuthenticationShowResult(final AvScanResult scanResult) {
        final FinishCallback finishCallback = new FinishCallback() {
            @Override
            public void onFinished() {
                flowDelegate.avScanDidCompleteWithResult(scanResult);
            }
        };

        Drawable drawable;
        boolean withFeedback = true;
        switch (scanResult.getAuthenticationResult()) {
            case COUNTERFEIT:
                drawable = branding.bracketCrossRed(requireContext());
                withFeedback = false;
                break;
            case AUTHENTIC:
                drawable = branding.bracketCheck(requireContext());
                break;
            default:
                finishCallback.onFinished();
                return;

        }
        animateForResult(drawable,
                finishCallback,
                withFeedback);
    }

    /**
     * Shuts down before calling super, so the camera and core are released whenever the screen is
     * left. onResume then rebuilds them from scratch.
     */
    @Override
    public void onPause() {
        shutDownScanService();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menuTorchItem = menu.findItem(R.id.menu_action_torch_on_off);


        int icon = R.drawable.ic_torch_off;

        // The icon shows the current torch state; showBracket sets the configured initial value.
        if (isTorchOn)
            icon = R.drawable.ic_torch_on_state;

        menuTorchItem.setIcon(ResourcesCompat.getDrawable(getResources(), icon, null));

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replaces the flag instead of resetting it, so the bracket is shown again only after the
        // second of the two readiness callbacks in this session.
        bracketInit = new AtomicBoolean(false);

        customizeActionBar();

        ivBracketCheck.setVisibility(View.INVISIBLE);

        final AvSdkSettings settings = new AvSdkSettings(getContext());

        // Camera not granted. If a rationale should be shown, the denial counts as once. On the
        // very first request, an info dialog whose button launches the system request is shown
        // instead. Otherwise the denial is treated as permanent. In every case the scan does not
        // start in this call.
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            final IAvFlowDelegate.AvScanError error;
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                error = IAvFlowDelegate.AvScanError.CAMERA_PERMISSION_DENIED_ONCE;
            } else if (settings.isFirstTimeAskingCameraPermission()) {
                // The first-time flag is cleared before the dialog opens, so later resumes without
                // a grant fall through to the rationale or permanent-denial branches.
                settings.setFirstTimeAskingCameraPermission(false);
                showPermissionInfoDialog(requireContext(), branding, requireContext().getResources().getString(R.string.AlertCameraPermissionTitle),
                        requireContext().getResources().getString(R.string.AlertCameraPermissionMessage),
                        requireContext().getResources().getString(R.string.AlertPermissionContinue),
                        "",
                        () -> {
                            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                            return Unit.INSTANCE;
                        },
                        () -> {
                            return null;
                        });
                return;
            } else {
                error = IAvFlowDelegate.AvScanError.CAMERA_PERMISSION_DENIED_PERMANENTLY;
            }

            avError(error,
                    getResources().getString(R.string.ResultNoCameraAvailable));
            return;
        }

        // Location is optional. Once the denial is recorded in settings, this block is skipped and
        // scanning starts directly. In the rationale branch the request is launched and no scan
        // starts in this pass.
        if (getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && !settings.isLocationPermissionDenied()) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            } else if (settings.isFirstTimeAskingLocationPermission()) {
                settings.setFirstTimeAskingLocationPermission(false);
                showPermissionInfoDialog(requireContext(), branding, requireContext().getResources().getString(R.string.AlertLocationPermissionTitle),
                        requireContext().getResources().getString(R.string.AlertLocationPermissionMessage),
                        requireContext().getResources().getString(R.string.AlertPermissionContinue),
                        requireContext().getResources().getString(R.string.AlertLocationPermissionContinue),
                        () -> {
                            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
                            return Unit.INSTANCE;
                        },
                        () -> {
                            // Declining in the info dialog records the denial, so future resumes
                            // do not ask again, and then starts scanning without location.
                            settings.setLocationPermissionDenied(true);
                            startScanService();
                            return Unit.INSTANCE;
                        });
            } else {
                settings.setLocationPermissionDenied(true);
                startScanService();
            }
        } else {
            startScanService();
        }

    }

    /**
     * Always shows the blue cross, whatever the result, and then hands the result to the host when
     * the animation ends.
     */
    @UiThread(propagation = Propagation.REUSE)
    public void onShowAnimateResultEvent(final AvScanResult scanResult, boolean withFeedback) {
        AppLogger.ErrorLogger.debug("ScanFragment, onShowAnimateResultEvent");
        FinishCallback finishCallback = new FinishCallback() {
            @Override
            public void onFinished() {
                flowDelegate.avScanDidCompleteWithResult(scanResult);
            }
        };

        animateForResult(branding.bracketCrossBlue(getContext()), finishCallback, withFeedback);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Toggles from the stored flag, not from the camera's actual state.
     */
    @OptionsItem(resName = "menu_action_torch_on_off")
    protected boolean onTorchOnOffClicked() {
        setTorch(!isTorchOn);
        return true;
    }

    /**
     * Updates the camera, the flag used when frames are posted, telemetry and the icon. The icon
     * is updated only if onPrepareOptionsMenu has already captured the menu item.
     */
    @UiThread(propagation = Propagation.REUSE)
    public void setTorch(boolean enable) {
        cameraControlLegacy.setTorch(enable);
        isTorchOn = enable;

        CoreLegacy.telemetryValue(TelemetryKey.A_FLASH_ON_OFF.toString(), enable ? "ON" : "OFF");

        if (menuTorchItem != null) {
            int icon = R.drawable.ic_torch_off;
            if (isTorchOn)
                icon = R.drawable.ic_torch_on_state;

            menuTorchItem.setIcon(icon);
        }
    }

    /**
     * Builds the callback passed to the camera controller. Subclasses may override it, or return
     * null so that initCamera opens no camera.
     */
    protected CameraCallback setupCameraCallback() {
        return new CameraCallback() {
            @Override
            public void cameraFrameCallback(final byte[] data, final com.torroren.avcore.legacy.CoreLegacy.FrameEncoding encoding, final int width, final int height) {
                // Each frame gets a new thread so the camera callback returns at once. A frame is
                // dropped while the viewfinder has no viewport, for example before showBracket or
                // after clear.
                new Thread() {
                    @Override
                    public void run() {

                        com.torroren.avcore.legacy.CoreLegacy.Viewport viewport = viewfinderLegacy.getViewport();
                        if (viewport != null) {
                            CoreLegacy.postFrame(encoding, data, width, height, viewport, isTorchOn);
                        }
                    }
                }.start();
            }

            @Override
            public void cameraProblemCallback(String message) {

                // Any camera problem is reported to the host as an unknown unrecoverable error,
                // and the message text is not passed on.
                flowDelegate.avUnrecoverableError(IAvFlowDelegate.AvScanError.UNKNOWN, null);

            }

            @Override
            public void cameraStartedCallback(int cameraWidth, int cameraHeight) {
                if (bracketInit.getAndSet(true)) {
                    // restart needed after successful authentication
                    showBracket();
                }
            }
        };
    }

    @UiThread(propagation = Propagation.REUSE)
    public void showAnimatedErrorResult(final AvScanResult scanResult, boolean withFeedback) {
        onShowAnimateResultEvent(scanResult, withFeedback);
    }

    /**
     * Any exception during setup is caught and logged, so a viewfinder failure leaves the screen
     * without a bracket instead of crashing it.
     */
    @UiThread(propagation = Propagation.REUSE)
    protected void showBracket() {
        AppLogger.ErrorLogger.debug("ScanFragment showBracket");

        try {
            if (rlBracketLoading != null)
                rlBracketLoading.removeAllViews();

            // The configured initial torch state is applied here, not at camera open, so it is
            // reapplied each time the bracket is shown.
            setTorch(scanConfig.cameraConfig().isTorchInitiallyOn());

            // The viewfinder is set up against rlIntro, while its bracket view is added to
            // rlBracketPreview. It is made non-clickable so taps on that area are not taken by the
            // bracket view.
            viewfinderLegacy.setup(getActivity(), rlIntro, scanConfig.cameraConfig());
            viewfinderLegacy.getBracketView().setClickable(false);

            rlBracketPreview.addView(viewfinderLegacy.getBracketView());

            viewfinderLegacy.getBracketView().setVisibility(View.VISIBLE);
            viewfinderLegacy.startInitAnimation(this);

            CoreLegacy.telemetryEvent(TelemetryKey.A_PREVIEW_SCREEN_LOADED.toString());
        } catch (Exception e) {
            AppLogger.ErrorLogger.error("ScanFragment - showBracket", e);
        }
    }

    @UiThread(propagation = Propagation.REUSE)
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showUnexpectedError(String content, boolean isUsabilityProblem) {
        flowDelegate.avUnrecoverableError(IAvFlowDelegate.AvScanError.UNKNOWN, null);
    }

    @Override
    @UiThread(propagation = Propagation.REUSE)
    public void showUpdateRequired() {
        flowDelegate.avUnrecoverableError(IAvFlowDelegate.AvScanError.OUTDATED, null);
    }

    @Override
    @UiThread(propagation = Propagation.REUSE)
    public void showUsabilityId() {

    }

    /**
     * At most one permission dialog exists at a time. A request made while one is showing is
     * dropped, and its listeners never run.
     */
    private void showPermissionInfoDialog(Context context, AvBranding branding, String title, String message, String positiveText, String negativeText, Function0<Unit> positiveClickListener, Function0<Unit> negativeClickListener) {
        if (permissionAlertDialog == null || !permissionAlertDialog.isShowing()) {
            permissionAlertDialog = PermissionDialogFactory.INSTANCE.show(context, branding, title, message, positiveText, negativeText, positiveClickListener, negativeClickListener);
        }
    }

    /**
     * Detaches the flow controller first so that core callbacks arriving during teardown no longer
     * reach this fragment. After that it releases the camera, cancels the reconnection poll, stops
     * services and finalizes the core, then clears the viewfinder and the three containers.
     */
    protected void shutDownScanService() {
        // disable callbacks
        coreDelegate.setFlowController(null);

        cameraControlLegacy.release();

        if (networkReconnectionTimer != null) {
            networkReconnectionTimer.cancel();
            networkReconnectionTimer = null;
        }

        coreControlLegacy.stopServices(getActivity());

        CoreLegacy.telemetryValue(TelemetryKey.A_CORE_FINISH.toString(), "onPause");
        coreControlLegacy.finalize();

        viewfinderLegacy.clear();

        rlBracketLoading.removeAllViews();
        rlBracketPreview.removeAllViews();
        flCameraPreview.removeAllViews();
    }

    /**
     * Core setup runs before the camera opens, so the core is configured before the first frame
     * callback posts to it.
     */
    protected void startScanService() {
        initCore();
        initCamera();
    }

    /**
     * Each call cancels the previous Timer and replaces the field with a new one.
     * shutDownScanService cancels the current one.
     */
    protected void startTimer() {
        if (networkReconnectionTimer != null)
            networkReconnectionTimer.cancel();
        networkReconnectionTimer = new Timer();
        // Checks the service connection after one second, then every second. On the first check
        // that finds it connected, it cancels the timer and re-runs initCore on the timer's
        // thread.
        networkReconnectionTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (serviceControl.isConnected()) {
                    // cancel timer
                    if (networkReconnectionTimer != null)
                        networkReconnectionTimer.cancel();
                    initCore();
                }


            }
        }, 1000, 1000);
    }

    /**
     * Called on each detected label to restart the camera focus timer. A NullPointerException from
     * the controller is logged as a warning instead of stopping the scan.
     */
    @UiThread(propagation = Propagation.REUSE)
    protected void updateCameraFocusTimer() {
        try {
            cameraControlLegacy.updateFocusTimer();
        } catch (NullPointerException ex) {
            AppLogger.ErrorLogger.warn(ex.getMessage());
        }
    }
}
