/*
 * Builds the white corner-bracket view, then sizes and centres it from the screen metrics. It also
 * keeps the bracket's position as fractions of the screen for the core. setup must run before
 * startInitAnimation, which fades the bracket in and then tells the fragment; clear drops both the
 * view and the viewport. The network busy and idle calls pass straight through to the fragment.
 */
package com.torroren.android.sdk.scan.view.viewfinder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torroren.android.sdk.integration.configs.AvCameraConfig;
import com.torroren.android.sdk.scan.legacy.ScanFragmentLegacy;
import com.torroren.android.sdk.scan.legacy.ScanFragmentTemplateLegacy;

import util.ScreenMetrics;

/**
 * The square bracket the label is held in, centred on the screen. Its place, as a share of the
 * screen, is the viewport sent to the core with each frame.
 */
public class BracketViewfinder {
    /** The bracket's side as a share of the screen's shorter side. */
    private static final float BRACKET_SHARE = 0.6f;
    private static final long INIT_ANIMATION = 600; //ms

    /**
     * An ImageView that draws the bracket's four corners from size on top of any image set on it;
     * x and y keep its offset on the screen.
     */
    public static class BracketView extends ImageView {
        public float size;
        public float x;
        public float y;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public BracketView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Each arm is a fifth of the side, so a 648-pixel bracket has 129.6-pixel arms.
            float corner = size / 5;
            // Eight segments of four floats each, two segments per corner, in the order top-left,
            // top-right, bottom-left, bottom-right.
            float[] lines = {0, 0, corner, 0, 0, 0, 0, corner, size, 0, size - corner, 0, size, 0, size, corner,
                    0, size, corner, size, 0, size, 0, size - corner, size, size, size - corner, size, size, size, size, size - corner};
            canvas.drawLines(lines, paint);
        }
    }

    private BracketView bracketView;
    private com.torroren.avcore.legacy.CoreLegacy.Viewport viewport;

    public void setup(Activity activity, RelativeLayout intro, AvCameraConfig cameraConfig) {
        float width = ScreenMetrics.getWidth(activity);
        float height = ScreenMetrics.getHeight(activity);
        bracketView = new BracketView(activity);
        // On a 1080 by 1920 screen the side is 648, which puts x at 216 and y at 636.
        bracketView.size = Math.min(width, height) * BRACKET_SHARE;
        bracketView.x = (width - bracketView.size) / 2;
        bracketView.y = (height - bracketView.size) / 2;
        // The layout size is cut to whole pixels, while x, y and size stay fractional.
        bracketView.setLayoutParams(new RelativeLayout.LayoutParams((int) bracketView.size, (int) bracketView.size));
        bracketView.setX(bracketView.x);
        bracketView.setY(bracketView.y);
        com.torroren.avcore.legacy.CoreLegacy.Viewport place = new com.torroren.avcore.legacy.CoreLegacy.Viewport();
        // With the same example this gives x 0.2, y 0.33125, width 0.6 and height 0.3375; the
        // shares differ between the axes because the bracket is square but the screen is not.
        place.x = bracketView.x / width;
        place.y = bracketView.y / height;
        place.width = bracketView.size / width;
        place.height = bracketView.size / height;
        viewport = place;
    }

    public BracketView getBracketView() {
        return bracketView;
    }

    /** Null until setup and after clear: no frame goes to the core then. */
    public com.torroren.avcore.legacy.CoreLegacy.Viewport getViewport() {
        return viewport;
    }

    public void clear() {
        bracketView = null;
        viewport = null;
    }

    /**
     * Needs setup to have run, since it works on bracketView directly; the fragment hears back
     * when the 600 ms fade ends.
     */
    public void startInitAnimation(final ScanFragmentTemplateLegacy fragment) {
        bracketView.setAlpha(0f);
        bracketView.animate().alpha(1f).setDuration(INIT_ANIMATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fragment.initBracketAnimationFinished();
            }
        });
    }

    public void showConnectionFailure(ScanFragmentTemplateLegacy fragment) {
        // Skipped before setup or after clear; otherwise the branding's connection-error picture
        // replaces the bracket image.
        if (bracketView != null) {
            bracketView.setImageDrawable(fragment.branding.scanConnectionError(fragment.requireContext()));
        }
    }

    public void onNetworkBusy(ScanFragmentLegacy fragment) {
        fragment.networkBusyViewOn();
    }

    public void onNetworkIdle(ScanFragmentLegacy fragment) {
        fragment.networkBusyViewOff();
    }
}
