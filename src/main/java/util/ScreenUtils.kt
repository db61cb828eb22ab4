package util

import android.content.Context
import android.util.TypedValue

/**
 * Sizes of the screen's parts.
 */
object ScreenUtils {
    /**
     * The height of the app bar of the theme, in pixels.
     */
    @JvmStatic
    fun getTopBarHeight(context: Context): Float {
        val value = TypedValue()
        context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)
        return TypedValue.complexToDimension(value.data, context.resources.displayMetrics)
    }
}
