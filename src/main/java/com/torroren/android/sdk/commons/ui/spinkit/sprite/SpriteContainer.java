/*
 * Groups child sprites into one drawable. It creates them once in its constructor and becomes
 * their callback, so a child's redraw request becomes its own. Colour, bounds, start and stop pass
 * to each child. Drawing paints the children in array order, so later ones cover earlier ones.
 */
package com.torroren.android.sdk.commons.ui.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A spinner made of child sprites that share its colour and bounds and run their own animations.
 */
public abstract class SpriteContainer extends Sprite implements Drawable.Callback {
    private final Sprite[] children;

    public SpriteContainer() {
        // onCreateChild runs inside this constructor, before a subclass's own field initialisers,
        // so an override can't rely on its subclass's fields.
        children = onCreateChild();
        for (Sprite child : children) {
            child.setCallback(this);
        }
        onChildCreated(children);
    }

    public abstract Sprite[] onCreateChild();

    public void onChildCreated(Sprite... children) {
    }

    public int getChildCount() {
        return children.length;
    }

    public Sprite getChildAt(int index) {
        return children[index];
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        for (Sprite child : children) {
            child.setColor(color);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        for (Sprite child : children) {
            child.setBounds(bounds);
        }
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        for (Sprite child : children) {
            child.draw(canvas);
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }

    @Override
    public ValueAnimator onCreateAnimation() {
        return null;
    }

    /**
     * The container has no animator of its own; only its children's animations run.
     */
    @Override
    public void start() {
        for (Sprite child : children) {
            child.start();
        }
    }

    @Override
    public void stop() {
        for (Sprite child : children) {
            child.stop();
        }
    }

    @Override
    public boolean isRunning() {
        // Only the first child is checked, and a container with no children never counts as
        // running.
        return children.length > 0 && children[0].isRunning();
    }
}
