/*
 * Supplies the SDK's colors, drawables and done sound as overridable methods that resolve values
 * on every call and store nothing. Most colors come from universalPrimary and universalSecondary,
 * so overriding those two changes every method built on them unless that method is itself
 * overridden. Faded and darkened shades are derived through the companion helpers adjustAlpha and
 * adjustBrightness. Images are loaded through the companion drawable helper, which uses the
 * context's theme. Several methods are not open, so they can only be changed by overriding the
 * methods they call.
 */
package com.torroren.android.sdk.integration.configs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable

import androidx.core.content.res.ResourcesCompat

import com.torroren.android.sdk.R


import java.io.Serializable
import kotlin.math.roundToInt

/**
 * Declares no fields of its own, so serializing an instance carries only its class and whatever
 * fields a subclass adds.
 */
@Suppress("DEPRECATION")
open class AvBranding : Serializable {
    //
    // colors
    //
    open fun actionbarBackground(context: Context): Int {
        return universalPrimary(context) // #00a8d0
    }

    /**
     * Also the base for fragmentStrokeDefault and fragmentStrokeWarning, so overriding it changes
     * those strokes too.
     */
    open fun background(context: Context): Int {
        return universalPrimary(context) // #00a8d0
    }

    /**
     * Primary1 uses the primary fill with secondary text, and Primary2 swaps the two, as the
     * matching text methods show.
     */
    open fun buttonBackgroundPrimary1(context: Context): Int {
        return universalPrimary(context) // #00a8d0
    }

    open fun buttonBackgroundPrimary2(context: Context): Int {
        return universalSecondary(context) // white
    }

    open fun buttonBackgroundSecondary(context: Context): Int {
        return universalSecondary(context) // white
    }

    open fun buttonTextPrimary1(context: Context): Int {
        return universalSecondary(context) // white
    }

    open fun buttonTextPrimary2(context: Context): Int {
        return universalPrimary(context) // #00a8d0
    }

    open fun buttonTextSecondary(context: Context): Int {
        return universalPrimary(context) // #00a8d0
    }

    open fun checkboxChecked(context: Context): Int {
        return universalPrimary(context) // #00a8d0
    }

    /**
     * gray() is final and ignores the context, so only overriding this method changes the
     * unchecked color.
     */
    open fun checkboxUnchecked(context: Context): Int {
        return gray() // #808080
    }

    open fun colorPrimary(context: Context): Int {
        return universalPrimary(context) // #00a8d0
    }

    /**
     * The alpha is scaled to 0.6 of the primary's. An opaque primary gives 255 × 0.6 = 153.0,
     * which is then rounded.
     */
    open fun backgroundScanInstruction(context: Context): Int {
        return adjustAlpha(universalPrimary(context), 0.6f)
    }

    open fun fragmentBackgroundCircleCenter(): Int {
        return Color.WHITE // white
    }

    open fun fragmentBackgroundTitle(context: Context): Int {
        return universalPrimary(context) // #00a8d0
    }

    /**
     * Fades background rather than universalPrimary. With the default opaque background, alpha
     * becomes 153 and RGB stays the same.
     */
    open fun fragmentStrokeDefault(context: Context): Int {
        return adjustAlpha(background(context), 0.6f)
    }

    open fun fragmentStrokeFake(): Int {
        return red() // #FF0000
    }

    /**
     * Equal to fragmentStrokeDefault by default, but it can be overridden separately.
     */
    open fun fragmentStrokeWarning(context: Context): Int {
        return adjustAlpha(background(context), 0.6f)
    }

    open fun fragmentTextTitle(): Int {
        return Color.WHITE // white
    }

    open fun resultBackgroundGeneric(): Int? {
        return null
    }

    open fun resultBackgroundUnauthentic(): Int? {
        return null
    }

    open fun resultButtonBottomBackground(context: Context): Int {
        return universalSecondary(context) // white
    }

    open fun resultButtonBottomText(context: Context): Int {
        return universalPrimary(context) // #00a8d0
    }

    open fun resultButtonCenterBackground(context: Context): Int {
        return universalPrimary(context) // #00a8d0
    }

    open fun resultButtonCenterText(context: Context): Int {
        return universalSecondary(context) // white
    }

    /**
     * Builds a new list of five drawables in stage order 1 to 5 on every call. A missing resource
     * makes drawable() throw.
     */
    open fun scanProgressRound1to5(context: Context): List<Drawable> {
        return listOf(
            drawable(context, R.drawable.av_scan_progress_rounded_1),
            drawable(context, R.drawable.av_scan_progress_rounded_2),
            drawable(context, R.drawable.av_scan_progress_rounded_3),
            drawable(context, R.drawable.av_scan_progress_rounded_4),
            drawable(context, R.drawable.av_scan_progress_rounded_5)
        )
    }

    open fun scanProgressShield1to5(context: Context): List<Drawable> {
        return listOf(
            drawable(context, R.drawable.av_scan_progress_shield_1),
            drawable(context, R.drawable.av_scan_progress_shield_2),
            drawable(context, R.drawable.av_scan_progress_shield_3),
            drawable(context, R.drawable.av_scan_progress_shield_4),
            drawable(context, R.drawable.av_scan_progress_shield_5)
        )
    }

    /**
     * resultTextAuthentic and resultTextFake follow any override of this method.
     */
    open fun textViewPrimary(context: Context): Int {
        return Color.parseColor("#565655")
    }

    /**
     * Not open, so a subclass changes it only by overriding textViewPrimary.
     */
    fun resultTextAuthentic(context: Context): Int {
        return textViewPrimary(context) // 565655
    }

    fun resultTextFake(context: Context): Int {
        return textViewPrimary(context) // 565655
    }

    /**
     * Not open, so it follows universalPrimary.
     */
    fun resultTextTitle(context: Context): Int {
        return universalPrimary(context) // #00a8d0
    }

    /**
     * Same RGB as textViewPrimary, with alpha 0x88, which is 136 of 255.
     */
    open fun textViewSecondary(context: Context): Int {
        return Color.parseColor("#88565655")
    }

    fun resultWebViewProgress(context: Context): Int {
        return universalPrimary(context) // #00a8d0
    }

    /**
     * The six-digit form parses with alpha 255.
     */
    open fun universalPrimary(context: Context): Int {
        return Color.parseColor("#00a8d0")
    }

    /**
     * The value is replaced rather than scaled. For #00a8d0, the HSV value 208/255 ≈ 0.82 becomes
     * 0.32 while hue and saturation stay, so the blue channel drops to about 82.
     */
    open fun universalPrimaryDark(context: Context): Int {
        return adjustBrightness(universalPrimary(context), 0.32f)
    }

    open fun universalSecondary(context: Context): Int {
        return Color.WHITE // full white
    }

    //
    // images
    //
    open fun bracketCheck(context: Context): Drawable {
        return drawable(context, R.drawable.av_bracket_check)
    }

    open fun bracketCrossBlue(context: Context): Drawable {
        return drawable(context, R.drawable.av_bracket_cross_blue)
    }

    open fun bracketCrossRed(context: Context): Drawable {
        return drawable(context, R.drawable.av_bracket_cross_red)
    }

    open fun scanConnectionError(context: Context): Drawable {
        return drawable(context, R.drawable.av_scan_connection_error)
    }

    open fun scanInitDH(context: Context): Drawable {
        return drawable(context, R.drawable.av_scan_init_dh)
    }

    open fun scanInitDV(context: Context): Drawable {
        return drawable(context, R.drawable.av_scan_init_dv)
    }

    open fun scanInitGeneric(context: Context): Drawable {
        return drawable(context, R.drawable.av_scan_init_g)
    }

    open fun scanInitQ(context: Context): Drawable {
        return drawable(context, R.drawable.av_scan_init_q)
    }

    open fun scanLogo(context: Context): Drawable {
        return drawable(context, R.drawable.av_scan_logo)
    }

    open fun scanResultAuthentic(context: Context): Drawable {
        return drawable(context, R.drawable.av_scan_result_authentic)
    }

    open fun scanResultBad(context: Context): Drawable {
        return drawable(context, R.drawable.av_scan_result_bad)
    }

    open fun scanResultTimeout(context: Context): Drawable {
        return drawable(context, R.drawable.av_scan_result_timeout)
    }

    open fun scanImageIntro(): Int {
        return -1
    }

    open fun scanTextIntro1(): Int {
        return -1
    }

    open fun scanTextIntro2(): Int {
        return -1
    }

    //
    // audio
    //
    open fun scanDoneSound(context: Context): Int {
        // Returns a raw resource id, and the default does not use the context.
        return R.raw.harp_high_note
    }

    // supporting methods and variables
    companion object {
        /**
         * RGB is kept and only the alpha is multiplied. A factor of 0.6 on alpha 255 gives 153.0
         * before it is rounded.
         */
        fun adjustAlpha(color: Int, factor: Float): Int {
            return Color.argb(
                (Color.alpha(color) * factor).roundToInt(),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
            )
        }

        /**
         * Sets the HSV value to factor, so factor is an absolute brightness from 0 to 1, not a
         * multiplier. Alpha becomes 255 because HSVToColor without an alpha argument returns an
         * opaque color.
         */
        fun adjustBrightness(color: Int, factor: Float): Int {
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            hsv[2] = factor
            return Color.HSVToColor(hsv)
        }

        /**
         * The context's theme lets theme attributes inside the drawable resolve. The !! turns a
         * null result into a NullPointerException.
         */
        fun drawable(context: Context, resource: Int): Drawable {
            return ResourcesCompat.getDrawable(context.resources, resource, context.theme)!!
        }
    }

    /**
     * gray, red and yellow are final and take no context. Both the #FF prefix and the six-digit
     * form give alpha 255.
     */
    fun gray(): Int {
        return Color.parseColor("#FF808080")
    }

    fun red(): Int {
        return Color.parseColor("#FF0000")
    }

    fun yellow(): Int {
        return Color.parseColor("#FFFF00")
    }
}
