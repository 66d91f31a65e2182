package com.zm.common.util

import com.zm.common.Kue

/**
 * The screen's size in pixels, and dp ↔ px.
 */
object ScreenUtils {
    private val metrics get() = Kue.instance.context.resources.displayMetrics

    fun getScreenWidth(): Int = metrics.widthPixels

    fun getScreenHeight(): Int = metrics.heightPixels

    fun dp2px(dp: Float): Float = dp * metrics.density

    fun pxToDp(px: Float): Float = px / metrics.density
}
