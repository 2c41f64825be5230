package com.renbevia.renbevia.core

import android.content.Context
import android.util.TypedValue

object DisplayUtils {
    /**
     * Converts the given `dp` to pixels based on the device's display metrics.
     */
    fun convertDpToPixel(dp: Float, context: Context): Float {
        val metrics = context.resources.displayMetrics
        // For example, 16dp on a density 2.0 display gives 32px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
    }
}
