/*
 * Draws a pulsing indicator from two translucent circles. onCreateChild supplies two Bounce
 * sprites, then onChildCreated delays the second by half a cycle, so one circle grows while the
 * other shrinks.
 */
package com.torroren.android.sdk.commons.ui.spinkit.style;

import android.animation.ValueAnimator;

import com.torroren.android.sdk.commons.ui.spinkit.animation.SpriteAnimatorBuilder;
import com.torroren.android.sdk.commons.ui.spinkit.sprite.CircleSprite;
import com.torroren.android.sdk.commons.ui.spinkit.sprite.Sprite;
import com.torroren.android.sdk.commons.ui.spinkit.sprite.SpriteContainer;

public class DoubleBounce extends SpriteContainer {

    @Override
    public void onChildCreated(Sprite... children) {
        super.onChildCreated(children);
        // 1000 ms is half of Bounce's 2000 ms duration; index 1 exists because onCreateChild
        // always returns exactly two children.
        children[1].setAnimationDelay(1000);
    }

    @Override
    public Sprite[] onCreateChild() {
        return new Sprite[]{new Bounce(), new Bounce()};
    }

    private class Bounce extends CircleSprite {

        Bounce() {
            // 153 of 255 is 60 percent opacity; the scale starts at 0 to match the first keyframe.
            setAlpha(153);
            setScale(0f);
        }

        @Override
        public ValueAnimator onCreateAnimation() {

            // Keyframes at start, middle and end drive the scale 0 → 1 → 0 once per 2000 ms cycle.
            float fractions[] = new float[]{0f, 0.5f, 1f};

            return new SpriteAnimatorBuilder(this)
                    .scale(fractions, 0f, 1f, 0f)
                    .duration(2000L)
                    .easeInOut(fractions)
                    .build();
        }
    }
}
