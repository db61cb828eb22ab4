/*
 * Keeps the legacy scan fragment, branding and label type in static fields so that scan events can
 * swap the fragment's intro image without passing those objects around. ScanFeedback.setup has to
 * run first. After that, onLabelDetected steps through the progress shields and showState picks
 * the starting or final picture.
 */
package com.torroren.android.sdk.scan.ui.feedback;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torroren.android.sdk.integration.configs.AvBranding;
import com.torroren.android.sdk.integration.configs.AvScanConfig;
import com.torroren.android.sdk.scan.legacy.ScanFragmentLegacy;

import java.util.List;

import logging.AppLogger;

/**
 * What the legacy scan screen shows of the scan's progress in its intro image.
 */
public final class ScanUiSupport {
    private ScanUiSupport() {
    }

    public enum ScanState {
        FindingLabel,
        AuthenticationCompleted,
        UsabilityIDAvailable
    }

    /**
     * The intro image shows the label type to scan; each detection of the label shows the next of
     * the branding's five progress shields.
     */
    public static final class ScanFeedback {
        /**
         * These are static, so they outlive any single call; setup replaces all three and zeroes
         * the count, while reset only zeroes the count.
         */
        private static ScanFragmentLegacy fragment;
        private static AvBranding branding;
        private static AvScanConfig.AvLabelType labelType;
        private static int detections;

        private ScanFeedback() {
        }

        public static void setup(ScanFragmentLegacy scanFragment, AvBranding avBranding, AvScanConfig.AvLabelType type) {
            fragment = scanFragment;
            branding = avBranding;
            labelType = type;
            detections = 0;
        }

        public static void reset() {
            detections = 0;
        }

        public static void onLabelDetected(Context context) {
            List<Drawable> shields = branding.scanProgressShield1to5(context);
            // The count is clamped at the list's size: with five shields the first detection shows
            // index 0, and the fifth and every later one show index 4.
            detections = Math.min(detections + 1, shields.size());
            show(shields.get(detections - 1));
        }

        public static void showState(Context context, ScanState state) {
            AppLogger.ErrorLogger.debug("ScanFeedback, " + state);
            switch (state) {
                case FindingLabel:
                    // Q_TAG and D_TAG get their own intro pictures; any other type, a null one
                    // included, gets the generic picture.
                    show(labelType == AvScanConfig.AvLabelType.Q_TAG ? branding.scanInitQ(context)
                            : labelType == AvScanConfig.AvLabelType.D_TAG ? branding.scanInitDH(context)
                            : branding.scanInitGeneric(context));
                    break;
                // Completion jumps straight to the last shield whatever the detection count is;
                // UsabilityIDAvailable changes nothing.
                case AuthenticationCompleted:
                    List<Drawable> shields = branding.scanProgressShield1to5(context);
                    show(shields.get(shields.size() - 1));
                    break;
                default:
                    break;
            }
        }

        private static void show(Drawable drawable) {
            // Does nothing before setup or once the fragment's image view is gone, so late events
            // have no view to touch.
            if (fragment != null && fragment.ivIntroView != null) {
                fragment.ivIntroView.setImageDrawable(drawable);
            }
        }
    }
}
