/*
 * Legacy scan screen that switches between a connecting spinner and intro hints, and passes scan
 * progress to ScanUiSupport.ScanFeedback. newInstance packs branding and scan config into the
 * arguments and returns the generated ScanFragmentLegacy_, whose view binding calls initOverride
 * to read them back and set up the spinner and feedback. onResume resets feedback and runs
 * initIntro to show the connecting state. Network busy changes go to viewfinderLegacy, and the
 * other callbacks push scan states or reveal the intro views.
 */
package com.torroren.android.sdk.scan.legacy;

import util.ScreenMetrics;
import logging.AppLogger;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.commons.ui.BackgroundFactory;
import com.torroren.android.sdk.commons.ui.spinkit.style.DoubleBounce;
import com.torroren.android.sdk.integration.IAvFlowDelegate;
import com.torroren.android.sdk.integration.configs.AvBranding;
import com.torroren.android.sdk.integration.configs.AvScanConfig;
import com.torroren.android.sdk.integration.dtos.AvScanResult;
import com.torroren.android.sdk.scan.ui.feedback.ScanUiSupport;
import com.torroren.avcore.legacy.dtos.StateLegacy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "av_fragment_scan_legacy")
public class ScanFragmentLegacy extends ScanFragmentTemplateLegacy {

    /**
     * Argument key shared by newInstance, which writes it, and initOverride, which reads it;
     * SCAN_CONFIG below works the same way.
     */
    protected static String BRANDING = "branding";

    protected static String SCAN_CONFIG = "scanConfig";

    @ViewById
    public ImageView ivIntroView;

    @ViewById
    public ProgressBar pbIntroView1;

    @ViewById
    public ProgressBar pbIntroView2;

    @ViewById
    public TextView tvInitialConnecting;

    @ViewById
    public TextView tvIntro1;

    @ViewById
    public TextView tvIntro2;

    /**
     * Returns the generated subclass rather than this class, because only it binds the views and
     * calls initOverride; a plain ScanFragmentLegacy would leave every view field null.
     */
    public static ScanFragmentLegacy newInstance(AvBranding branding, AvScanConfig scanConfig) {

        Bundle args = new Bundle();

        args.putSerializable(BRANDING, branding);
        args.putSerializable(SCAN_CONFIG, scanConfig);

        // Instantiate the generated ScanFragmentLegacy_
        ScanFragmentLegacy_ fragment = new ScanFragmentLegacy_();

        // Supply parameters to the fragment as arguments
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void authenticationCompleted(AvScanResult scanResult) {
        super.authenticationCompleted(scanResult);
        showScanState(ScanUiSupport.ScanState.AuthenticationCompleted);
    }

    @Override
    public void findingLabel() {
        super.findingLabel();
        showScanState(ScanUiSupport.ScanState.FindingLabel);
        // Once a label is being searched for, the connecting spinner and its text are hidden.
        this.pbIntroView2.setVisibility(View.INVISIBLE);
        this.tvInitialConnecting.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the intro views once the bracket animation has finished.
     */
    @Override
    public void initBracketAnimationFinished() {
        super.initBracketAnimationFinished();
        // intro views (image + two texts) become visible

        try {
            // The generated subclass nulls these fields in onDestroyView, so a call after that
            // would throw; any exception here is logged and swallowed instead of reaching the
            // caller.
            this.ivIntroView.setVisibility(View.VISIBLE);
            this.tvIntro1.setVisibility(View.VISIBLE);
            this.tvIntro2.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            AppLogger.ErrorLogger.error(e.getMessage(), e);
        }
    }

    @Override
    public void initCamera() {
        super.initCamera();
    }

    /**
     * Runs inline on the main thread or is posted there by the generated override. Restores the
     * connecting state: spinner and connecting text visible, intro image hidden, intro texts
     * emptied and recoloured. It reads branding, so it relies on initOverride having run, which
     * view creation ensures before onResume.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void initIntro() {

        this.pbIntroView2.setVisibility(View.VISIBLE);
        this.tvInitialConnecting.setText(R.string.ResultConnecting);
        this.tvInitialConnecting.setVisibility(View.VISIBLE);

        this.ivIntroView.setVisibility(View.INVISIBLE);

        this.rlIntro.setBackgroundColor(branding.backgroundScanInstruction(this.getContext()));
        this.tvIntro1.setTextColor(branding.scanTextIntro1());
        this.tvIntro2.setTextColor(branding.scanTextIntro2());

        this.tvIntro1.setText("");
        this.tvIntro2.setText("");
    }

    /**
     * Called by the generated onViewChanged after every view field is bound. getArguments must
     * hold both keys, as newInstance puts them there.
     */
    @AfterViews
    protected void initOverride() {

        // Initialize parameters from fragment arguments

        branding = (AvBranding) getArguments().get(BRANDING);
        scanConfig = (AvScanConfig) getArguments().get(SCAN_CONFIG);

        // Other inits

        DoubleBounce doubleBounce = new DoubleBounce();
        pbIntroView2.setIndeterminateDrawable(doubleBounce);
        // The spinner is made square, a quarter of ScreenMetrics.screenSize on each side; the int
        // cast truncates toward zero.
        pbIntroView2.getLayoutParams().height = (int) (ScreenMetrics.screenSize(getContext()) / 4f);
        pbIntroView2.getLayoutParams().width = (int) (ScreenMetrics.screenSize(getContext()) / 4f);

        tvInitialConnecting.setTextColor((branding.scanTextIntro1()));

        BackgroundFactory.setProgressBarColor(pbIntroView1, Color.WHITE, 0);
        ScanUiSupport.ScanFeedback.setup(this, branding, scanConfig.labelType());
    }

    @Override
    public void labelDetected() {
        ScanUiSupport.ScanFeedback.onLabelDetected(getContext());
    }

    @Override
    public void networkBusyStateChanged(boolean busy, StateLegacy coreState) {
        super.networkBusyStateChanged(busy, coreState);

        // View fields are null after onDestroyView; the superclass handler has already run, and
        // only the view-dependent part is skipped.
        if (this.pbIntroView2 == null) {
            return;
        }

        // The spinner's visibility stands for the displayed state, so viewfinderLegacy is told
        // only on a change: busy with the spinner hidden, or idle with it shown. A repeated
        // busy=true while the spinner shows does nothing.
        if (busy && this.pbIntroView2.getVisibility() == View.INVISIBLE) {
            viewfinderLegacy.onNetworkBusy(this);
        }
        else if (!busy && this.pbIntroView2.getVisibility() == View.VISIBLE) {
            viewfinderLegacy.onNetworkIdle(this);
        }
    }

    /**
     * Switches from the connecting state to the intro; it is the exact inverse of
     * networkBusyViewOn.
     */
    public void networkBusyViewOff() {

        this.pbIntroView2.setVisibility(View.INVISIBLE);
        this.tvInitialConnecting.setVisibility(View.INVISIBLE);
        this.ivIntroView.setVisibility(View.VISIBLE);

        this.tvIntro1.setVisibility(View.VISIBLE);

        this.tvIntro2.setVisibility(View.VISIBLE);
    }

    public void networkBusyViewOn() {

        this.pbIntroView2.setVisibility(View.VISIBLE);
        this.tvInitialConnecting.setVisibility(View.VISIBLE);
        this.tvInitialConnecting.setText(R.string.ResultConnecting);
        this.ivIntroView.setVisibility(View.INVISIBLE);

        this.tvIntro1.setVisibility(View.INVISIBLE);
        this.tvIntro2.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        try {
            // The host activity must implement IAvFlowDelegate; otherwise attaching fails with a
            // ClassCastException naming the activity.
            flowDelegate = (IAvFlowDelegate) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement IAvFlowDelegate");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Feedback is reset before initIntro, so every resume starts from the connecting state.
        ScanUiSupport.ScanFeedback.reset();
        initIntro();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showScanState(ScanUiSupport.ScanState scanState) {
        ScanUiSupport.ScanFeedback.showState(getContext(), scanState);
    }

    @Override
    public void showUsabilityId() {
        super.showUsabilityId();
        showScanState(ScanUiSupport.ScanState.UsabilityIDAvailable);
    }
}
