/*
 * RecyclerView that lets its parent take over upward drags when the list sits lower on screen than
 * a fixed dimension, and otherwise dispatches touches unchanged. The down position is saved on
 * ACTION_DOWN and compared on each ACTION_MOVE.
 */
package com.cynemex.module.weather.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import com.cynemex.module.weather.R

class MyRecyclerView : RecyclerView {
    private var downX = 0f
    private var downY = 0f

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attributes: AttributeSet?) : super(context, attributes) {}
    constructor(context: Context, attributes: AttributeSet?, defStyle: Int) : super(context,
        attributes,
        defStyle) {
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return super.dispatchTouchEvent(ev)
        }
        // Threshold in pixels read from R.dimen.dp_98 and rounded up; it is recomputed on every
        // touch event.
        val hi_y = Math.ceil(getContext().resources.getDimension(R.dimen.dp_98).toDouble())
            .toFloat().toInt()
        val location = IntArray(2)
        this.getLocationOnScreen(location)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x;downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                val moveY = ev.y - downY
                // Vertical moves under 10 pixels count as jitter and change nothing.
                if (Math.abs(moveY) < 10) {
                    return super.dispatchTouchEvent(ev)
                }
                // 列表在屏幕上低于阈值且向上滑动时，允许父布局拦截
                if (hi_y < location[1] && moveY < 0) {
                    // location[1] is the list's top edge in screen coordinates; passing false
                    // clears any earlier disallow request, so the parent may intercept.
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
