/*
 * Static, stateless helpers that recolor widgets in place and build layered shape drawables. The
 * button, checkbox, switch and progress-bar methods change only the view passed in, through color
 * filters or checked/unchecked ColorStateLists. The drawable builders stack a filled rectangle, a
 * filled oval and a transparent outlined oval. Circle sizes and stroke widths are derived from the
 * screen width reported by ScreenMetrics.
 */
package com.torroren.android.sdk.commons.ui;

import util.ScreenMetrics;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.core.widget.CompoundButtonCompat;

import com.torroren.android.sdk.integration.configs.AvBranding;

/**
 * This class provides functions for creating backgrounds.
 */

public class BackgroundFactory {

    /**
     * Removes any filter set by setButtonPrimaryColor or setButtonSecondaryColor, so the
     * background draws in its own colors again.
     */
    public static void clearButtonColorFilter(Button button) {
        button.getBackground().clearColorFilter();
    }

    public static void setButtonPrimaryColor(Button button, int color, int text) {
        // MULTIPLY scales each channel of the background by the color, so white areas take the
        // color exactly and darker areas stay proportionally darker.
        button.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        button.setTextColor(text);
    }

    /**
     * Same filter and text steps as setButtonPrimaryColor; the two differ only in the colors their
     * callers pass.
     */
    public static void setButtonSecondaryColor(Button button, int color, int text) {
        button.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        button.setTextColor(text);
    }

    public static void setCheckBoxColor(CheckBox checkBox, int checked, int unChecked) {
        // ColorStateList takes the first matching state set, and the empty set matches every
        // state, so it must stay last or it would hide the checked entry.
        int[][] state = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{}  // unchecked
        };

        int[] color = new int[]{
                checked,
                unChecked
        };
        CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(state, color));
    }

    public static void setProgressBarColor(ProgressBar progressBar, int color, int trackColor) {
        Drawable progressDrawable;
        // An indeterminate bar draws its indeterminate drawable, so that is the one tinted;
        // otherwise the progress drawable is used.
        if (progressBar.isIndeterminate()) {
            progressDrawable = progressBar.getIndeterminateDrawable();
        } else {
            progressDrawable = progressBar.getProgressDrawable();
        }

        // With no drawable, the method returns before setting the track color, leaving the bar
        // fully unchanged.
        if (progressDrawable == null) {
            return;
        }

        progressBar.setBackgroundColor(trackColor);
        // The multiply color has zero RGB, so each pixel's RGB becomes that of color while its
        // alpha is kept, painting the drawable's shape solid in color.
        progressDrawable.setColorFilter(new LightingColorFilter(0xff000000, color));
    }

    public static void setSwitchButtonColor(Context context, AvBranding avBranding, Switch switchButton) {
        int[][] state = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}  // unchecked
        };

        int[] colors = new int[]{
                avBranding.checkboxChecked(context),
                avBranding.checkboxUnchecked(context)
        };

        // Thumb and track both follow the branding checkbox colors: checked first, then the
        // catch-all unchecked entry.
        ColorStateList switchThumbTintList = new ColorStateList(state, colors);
        ColorStateList switchTrackTintList = new ColorStateList(state, colors);

        switchButton.getTrackDrawable().setTintList(switchTrackTintList);
        switchButton.getThumbDrawable().setTintList(switchThumbTintList);
    }

    /**
     * Layers draw in array order: the rectangle fills the bounds, the filled circle goes over it,
     * and the ring is on top. Both ovals are sized to the screen width. The ring stroke is
     * width/80, truncated: a 1080 px screen gives 13 px.
     */
    public static Drawable getRoundedFragmentDrawable(Context context, AvBranding avBranding, int backgroundColor, int innerBackgroundColor, int outerCircleColor) {
        GradientDrawable backgroundShape = new GradientDrawable();
        backgroundShape.setColor(backgroundColor);

        GradientDrawable backgroundColorShape = new GradientDrawable();
        backgroundColorShape.setShape(GradientDrawable.OVAL);
        backgroundColorShape.setColor(innerBackgroundColor);
        backgroundColorShape.setSize((int) ScreenMetrics.getWidth(context), (int) ScreenMetrics.getWidth(context));

        GradientDrawable overlayShape = new GradientDrawable();
        overlayShape.setShape(GradientDrawable.OVAL);
        overlayShape.setColor(Color.TRANSPARENT);
        overlayShape.setStroke((int) (ScreenMetrics.getWidth(context) / 80.0F), outerCircleColor);
        overlayShape.setSize((int) ScreenMetrics.getWidth(context), (int) ScreenMetrics.getWidth(context));

        Drawable[] layers = {backgroundShape, backgroundColorShape, overlayShape};

        return new LayerDrawable(layers);
    }

    /**
     * Same three layers as getRoundedFragmentDrawable, but both ovals use circleSize. The ring
     * stroke still comes from the screen width, not from circleSize.
     */
    public static Drawable getRoundedDrawerDrawable(Context context, AvBranding avBranding, int backgroundColor, int innerBackgroundColor, int outerCircleColor, int circleSize) {
        GradientDrawable backgroundShape = new GradientDrawable();
        backgroundShape.setColor(backgroundColor);

        GradientDrawable backgroundColorShape = new GradientDrawable();
        backgroundColorShape.setShape(GradientDrawable.OVAL);
        backgroundColorShape.setColor(innerBackgroundColor);
        backgroundColorShape.setSize(circleSize, circleSize);

        GradientDrawable overlayShape = new GradientDrawable();
        overlayShape.setShape(GradientDrawable.OVAL);
        overlayShape.setColor(Color.TRANSPARENT);
        overlayShape.setStroke((int) (ScreenMetrics.getWidth(context) / 80.0F), outerCircleColor);
        overlayShape.setSize(circleSize, circleSize);

        Drawable[] layers = {backgroundShape, backgroundColorShape, overlayShape};

        return new LayerDrawable(layers);
    }

    /**
     * Corner radius and stroke width are both width/200, truncated to int: 1080 px gives 5 px for
     * each.
     */
    public static GradientDrawable getBackgroundBorder(Context context, int color) {
        GradientDrawable backgroundShape = new GradientDrawable();
        backgroundShape.setCornerRadius((int) (ScreenMetrics.getWidth(context) / 200.0F));
        backgroundShape.setStroke((int) (ScreenMetrics.getWidth(context) / 200.0F), color);
        return backgroundShape;
    }
}
