/*
 * Builds the endless ObjectAnimator that drives a Sprite's scale and alpha. scale and alpha each
 * turn parallel arrays of cycle fractions and values into key frames, and store them in call order
 * beside the property they animate. easeInOut marks fractions to ease. build then gives an
 * ease-in-out interpolator to each key frame at a marked fraction, makes one PropertyValuesHolder
 * per stored track, and repeats the whole cycle forever over the duration, which is 2000 ms unless
 * set.
 */
package com.torroren.android.sdk.commons.ui.spinkit.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.torroren.android.sdk.commons.ui.spinkit.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a sprite's endless animation from key frames: at each fraction of the cycle a value of
 * scale or alpha.
 */
public class SpriteAnimatorBuilder {
    /**
     * Reaches the sprite's scale through its getter and setter, so each animated frame goes
     * through setScale and redraws the sprite.
     */
    private static final Property<Sprite, Float> SCALE = new Property<Sprite, Float>(Float.class, "scale") {
        @Override
        public Float get(Sprite sprite) {
            return sprite.getScale();
        }

        @Override
        public void set(Sprite sprite, Float value) {
            sprite.setScale(value);
        }
    };
    private static final Property<Sprite, Integer> ALPHA = new Property<Sprite, Integer>(Integer.class, "alpha") {
        @Override
        public Integer get(Sprite sprite) {
            return sprite.getAlpha();
        }

        @Override
        public void set(Sprite sprite, Integer value) {
            sprite.setAlpha(value);
        }
    };

    private final Sprite sprite;
    /**
     * properties and frames are parallel lists, and entry i of each forms one track in build.
     */
    private final List<Property<Sprite, ?>> properties = new ArrayList<>();
    private final List<Keyframe[]> frames = new ArrayList<>();
    private long duration = 2000;
    private float[] easedFractions;

    public SpriteAnimatorBuilder(Sprite sprite) {
        this.sprite = sprite;
    }

    /**
     * Each fraction pairs with the value at the same index, so values needs at least as many
     * entries as fractions, and extra values are ignored. For example, fractions {0, 0.5, 1} with
     * values 0, 1, 0 grow the sprite from nothing to full size in the first half of the cycle and
     * shrink it back in the second.
     */
    public SpriteAnimatorBuilder scale(float[] fractions, float... values) {
        Keyframe[] keyframes = new Keyframe[fractions.length];
        for (int i = 0; i < fractions.length; i++) {
            keyframes[i] = Keyframe.ofFloat(fractions[i], values[i]);
        }
        return add(SCALE, keyframes);
    }

    /**
     * Works the same way as scale, but with whole alpha values in the 0 to 255 range the sprite
     * stores.
     */
    public SpriteAnimatorBuilder alpha(float[] fractions, int... values) {
        Keyframe[] keyframes = new Keyframe[fractions.length];
        for (int i = 0; i < fractions.length; i++) {
            keyframes[i] = Keyframe.ofInt(fractions[i], values[i]);
        }
        return add(ALPHA, keyframes);
    }

    private SpriteAnimatorBuilder add(Property<Sprite, ?> property, Keyframe[] keyframes) {
        properties.add(property);
        frames.add(keyframes);
        return this;
    }

    public SpriteAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Eases in and out between the key frames at these fractions.
     */
    public SpriteAnimatorBuilder easeInOut(float... fractions) {
        this.easedFractions = fractions;
        return this;
    }

    public ValueAnimator build() {
        // Fractions are matched by exact float equality, so a marked fraction must be the same
        // float as in the key frames. An Android key frame's interpolator shapes the stretch from
        // the previous key frame up to that frame.
        if (easedFractions != null) {
            for (Keyframe[] keyframes : frames) {
                for (Keyframe keyframe : keyframes) {
                    for (float fraction : easedFractions) {
                        if (keyframe.getFraction() == fraction) {
                            keyframe.setInterpolator(new AccelerateDecelerateInterpolator());
                        }
                    }
                }
            }
        }
        PropertyValuesHolder[] holders = new PropertyValuesHolder[frames.size()];
        for (int i = 0; i < holders.length; i++) {
            holders[i] = PropertyValuesHolder.ofKeyframe(properties.get(i), frames.get(i));
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite, holders);
        animator.setDuration(duration);
        // With the default 2000 ms and the scale example above, the sprite peaks at 1000 ms and
        // the cycle restarts at 2000 ms, with no end until the animator is ended.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }
}
