/*
 * Draws a sprite as a filled anti-aliased circle centred in its bounds, with a radius of half the
 * shorter side; Sprite.draw applies the scale around it.
 */
package com.torroren.android.sdk.commons.ui.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A filled circle as large as the bounds allow.
 */
public abstract class CircleSprite extends Sprite {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void drawSelf(Canvas canvas) {
        paint.setColor(getColor());
        // Setting alpha after the colour replaces the colour's own alpha with the sprite's
        // animated one.
        paint.setAlpha(getAlpha());
        float radius = Math.min(getBounds().width(), getBounds().height()) / 2f;
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), radius, paint);
    }
}
