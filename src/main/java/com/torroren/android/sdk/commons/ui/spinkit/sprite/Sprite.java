/*
 * Base of each spinner part: a Drawable holding a colour, an alpha and a scale. draw scales the
 * canvas about the bounds' centre and leaves the actual painting to drawSelf. The animator comes
 * from onCreateAnimation on the first start, gets the start delay and this sprite as its update
 * listener, and is kept for later starts. Each update redraws the sprite, as each setter does.
 */
package com.torroren.android.sdk.commons.ui.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * One animated part of a spinner: a drawable with a colour, an alpha and a scale about its centre
 * that its own animation changes, started after a delay.
 */
public abstract class Sprite extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {
    private int alpha = 255;
    private float scale = 1f;
    private int color;
    private int animationDelay;
    private ValueAnimator animator;

    public abstract ValueAnimator onCreateAnimation();

    protected abstract void drawSelf(Canvas canvas);

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    public void setAnimationDelay(int animationDelay) {
        this.animationDelay = animationDelay;
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring to the count keeps the scale from carrying over to whatever the
        // canvas draws next, such as sibling sprites.
        int saved = canvas.save();
        canvas.scale(scale, scale, getBounds().exactCenterX(), getBounds().exactCenterY());
        drawSelf(canvas);
        canvas.restoreToCount(saved);
    }

    @Override
    public void start() {
        // The delay is read only here, so calling setAnimationDelay after the first start does not
        // change the kept animator.
        if (animator == null) {
            animator = onCreateAnimation();
            // A sprite without its own animation, such as a container, runs nothing here.
            if (animator == null) {
                return;
            }
            animator.addUpdateListener(this);
            animator.setStartDelay(animationDelay);
        }
        // A second start does not restart a running cycle; after stop, the same animator starts
        // again.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            // end jumps the animator to its final values rather than leaving the sprite mid-frame.
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
