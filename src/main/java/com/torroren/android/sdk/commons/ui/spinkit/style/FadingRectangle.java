/*
 * Builds a loader of 50 circle sprites placed by the rectangle layout container, each flashing on
 * and fading out in turn because its start is staggered by its index.
 */
package com.torroren.android.sdk.commons.ui.spinkit.style;

import android.animation.ValueAnimator;

import com.torroren.android.sdk.commons.ui.spinkit.animation.SpriteAnimatorBuilder;
import com.torroren.android.sdk.commons.ui.spinkit.sprite.CircleSprite;
import com.torroren.android.sdk.commons.ui.spinkit.sprite.RectangleLayoutContainer;
import com.torroren.android.sdk.commons.ui.spinkit.sprite.Sprite;

public class FadingRectangle extends RectangleLayoutContainer {
    @Override
    public Sprite[] onCreateChild() {
        Sprite[] dots = new Dot[50];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new Dot();
            // Stagger of 24*i ms: dot 49 starts at 1176 ms, so the 50 delays together span 1200
            // ms, exactly one animation cycle.
            dots[i].setAnimationDelay(24*i);
        }
        return dots;
    }

    private class Dot extends CircleSprite {

        Dot() {
            setAlpha(0);
            setScale(.5f);
        }

        @Override
        public ValueAnimator onCreateAnimation() {

            // Alpha stays 0 until 39 percent of the cycle, jumps to 255 by 40 percent, then eases
            // back to 0 by the end: about 468 ms hidden, a snap on, then a 720 ms fade.
            float fractions[] = new float[]{0f, 0.39f, 0.4f, 1f};

            return new SpriteAnimatorBuilder(this)
                    .alpha(fractions, 0, 0, 255, 0)
                    .duration(1200L)
                    .easeInOut(fractions)
                    .build();

        }
    }
}
