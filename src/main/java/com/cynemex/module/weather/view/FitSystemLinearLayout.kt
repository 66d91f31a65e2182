/*
 * LinearLayout that keeps only the bottom system-window inset and drops the left, top and right
 * ones, on both the legacy fitSystemWindows path and the WindowInsets path.
 */
package com.cynemex.module.weather.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.LinearLayout

import androidx.annotation.RequiresApi

class FitSystemLinearLayout : LinearLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context,
        attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context,
        attrs, defStyleAttr, defStyleRes)

    // 只保留底部的系统窗口边距
    public override fun fitSystemWindows(insets: Rect): Boolean {
        // Zeroing the passed Rect before calling super means the base class handles only the
        // bottom inset when fitsSystemWindows is set.
        if (Build.VERSION.SDK_INT >= 19) {
            insets.left = 0
            insets.top = 0
            insets.right = 0
        }
        return super.fitSystemWindows(insets)
    }

    @RequiresApi(20)
    public override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        var insets: WindowInsets = insets
        if (Build.VERSION.SDK_INT >= 19) {
            // replaceSystemWindowInsets gives a new object with left, top and right set to 0 and
            // the bottom kept, and the value returned by super is what this method returns.
            insets = super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0,
                0,
                0,
                insets.systemWindowInsetBottom))
        }
        return insets
    }
}
