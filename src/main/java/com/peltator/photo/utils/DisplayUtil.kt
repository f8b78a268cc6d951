/*
 * Converts millimetres and dp to pixels from display metrics; dip2px rounds half up, so 3 dp at
 * density 1.5 gives 5.
 */
package com.peltator.photo.utils

import android.content.Context
import android.util.TypedValue

object DisplayUtil {

    fun mm2px(context: Context, mm: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm.toFloat(), context.resources.displayMetrics)

    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
