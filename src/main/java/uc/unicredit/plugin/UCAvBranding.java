/*
 * Supplies the scan screen's colours and images: translucent black (alpha 180 of 255, about 71%
 * opaque) for the instruction background and primary colour, opaque black for the dark primary,
 * and drawables looked up by name in the app package.
 */
package uc.unicredit.plugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.torroren.android.sdk.integration.configs.AvBranding;

public class UCAvBranding extends AvBranding {
    @Override
    public int backgroundScanInstruction(Context context) {
        return Color.argb(180, 0, 0, 0);
    }
    @Override
    public int universalPrimary(Context context) {
        return Color.argb(180, 0, 0, 0);
    }

    @Override
    public int universalPrimaryDark(Context context) {
        return Color.rgb(0, 0, 0);
    }

    /**
     * getIdentifier returns 0 when the app has no drawable of that name.
     */
    @Override
    public Drawable scanLogo(Context context) {
        return context.getResources().getDrawable(context.getResources().getIdentifier("transparent", "drawable", context.getPackageName()));
    }

    @Override
    public Drawable scanInitGeneric(Context context) {
        return context.getResources().getDrawable(context.getResources().getIdentifier("scangeneric", "drawable", context.getPackageName()));
    }
}
