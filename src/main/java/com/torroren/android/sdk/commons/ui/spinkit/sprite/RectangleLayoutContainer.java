/*
 * Places child sprites as equal squares centred at even steps around the edge of the bounds,
 * clockwise from the top left corner, instead of giving them the full bounds.
 */
package com.torroren.android.sdk.commons.ui.spinkit.sprite;

import android.graphics.Rect;

/**
 * Lays its children out evenly along the edge of its bounds, clockwise from the top left corner.
 */
public abstract class RectangleLayoutContainer extends SpriteContainer {
    @Override
    protected void onBoundsChange(Rect bounds) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float perimeter = 2f * (bounds.width() + bounds.height());
        // Each square's side is one step, and at least 1. For example, bounds of 100 by 100 with 8
        // children give a perimeter of 400 and steps of 50, so the squares of 50 sit centred on
        // the corners and edge midpoints, half outside the bounds.
        int dot = (int) Math.max(1, perimeter / count);
        for (int i = 0; i < count; i++) {
            float along = perimeter * i / count;
            float x;
            float y;
            if (along < bounds.width()) {
                x = bounds.left + along;
                y = bounds.top;
            } else if ((along -= bounds.width()) < bounds.height()) {
                x = bounds.right;
                y = bounds.top + along;
            } else if ((along -= bounds.height()) < bounds.width()) {
                x = bounds.right - along;
                y = bounds.bottom;
            } else {
                x = bounds.left;
                y = bounds.bottom - (along - bounds.width());
            }
            getChildAt(i).setBounds((int) x - dot / 2, (int) y - dot / 2, (int) x + dot / 2, (int) y + dot / 2);
        }
    }
}
