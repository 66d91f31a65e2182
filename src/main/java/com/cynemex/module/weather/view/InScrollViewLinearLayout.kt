/*
 * Before each measure pass, sets the first child's height to the measured height of an enclosing
 * NestedScrollView, so that child fills one viewport and the remaining children sit below it.
 */
package com.cynemex.module.weather.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView

/**
 * 第一个子View的高度设为外层NestedScrollView高度的 LinearLayout
 *
 */
class InScrollViewLinearLayout : LinearLayout {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context,
        attrs,
        defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (this.childCount > 0) {
            val localView = parent
            if (localView is NestedScrollView) {
                val i = localView.measuredHeight

                // The parent's height stays 0 until it has been measured, so the first pass leaves
                // the child's height unchanged.
                if (i > 0) {
                    Log.d("LinearLayout", "ScrollView.height-> $i")
                    val linearLayout = this.getChildAt(0)
                    val layoutParams = linearLayout.layoutParams as LayoutParams
                    layoutParams.height = i
                    linearLayout.layoutParams = layoutParams
                }
            }
        }
        // Runs after the height change, so this same measure pass already uses the new height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
