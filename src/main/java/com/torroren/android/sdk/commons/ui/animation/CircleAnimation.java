/*
 * Starts 500 ms integer animations that resize a layout, setting width and height to the same
 * value on each frame so the layout stays square. The running animator is returned so the caller
 * can cancel it or add listeners.
 */
package com.torroren.android.sdk.commons.ui.animation;

import util.ScreenMetrics;

import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import logging.AppLogger;

public class CircleAnimation {

    public static ValueAnimator startFragmentBounceAnimationToScreenWidth(Context context, RelativeLayout layout) {
        // Keyframes are width, 0.8 of width, then width: a 1080 px screen shrinks the layout to
        // 864 px and back to 1080.
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) ScreenMetrics.getWidth(context),
                (int) (ScreenMetrics.getWidth(context) * 0.8),
                (int) ScreenMetrics.getWidth(context));
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            try {
                int val = (Integer) valueAnimator1.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                layoutParams.width = val;
                layoutParams.height = val;
                layout.setLayoutParams(layoutParams);
            } catch (Exception e) {
                AppLogger.ErrorLogger.error(e.getMessage());
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
        return valueAnimator;
    }

    public static ValueAnimator startFragmentFullAnimationToScreenHeight(Context context, RelativeLayout layout) {
        // Grows from 10% of the screen width to the full screen height: 108 px to 1920 px on a
        // 1080×1920 screen.
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) (ScreenMetrics.getWidth(context) * 0.1),
                (int) ScreenMetrics.getHeight(context));
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            try {
                int val = (Integer) valueAnimator1.getAnimatedValue();
                // Unlike the bounce animation, this casts to FrameLayout params, so the layout
                // must sit in a FrameLayout. Otherwise every frame fails the cast and is only
                // logged.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
                lp.width = val;
                lp.height = val;
                layout.setLayoutParams(lp);
            } catch (Exception e) {
                AppLogger.ErrorLogger.error(e.getMessage());
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
        return valueAnimator;
    }
}
