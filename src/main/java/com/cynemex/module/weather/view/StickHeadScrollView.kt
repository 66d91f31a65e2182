/*
 * Scrolls its own content ahead of a nested scrolling child. The pre-scroll and pre-fling hooks
 * consume vertical movement until this view reaches its bottom, and hand upward movement back only
 * once the child cannot scroll further up. Touch interception favors vertical drags and can be
 * switched off with setScrollingEnabled. adjustHeadHeight sizes the head after layout has run.
 */
package com.cynemex.module.weather.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver

import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView

/**
 * 首部可拉伸的自定义NestedScrollView
 *
 */
class StickHeadScrollView : NestedScrollView {
    private var downX = 0f
    private var downY = 0f
    private var scrollingEnabled = true

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context,
        attrs,
        defStyleAttr) {
    }

    // 布局完成后把 head 的高度设为本控件高度减去 offset
    fun adjustHeadHeight(head: View?, offset: Int) {
        if (head == null) {
            return
        }
        this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself on the first call, so the height is set only once,
                // after layout has given this view its height. Example: a height of 1800 with
                // offset 200 gives a head 1600 tall.
                this@StickHeadScrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                head.layoutParams.height = this@StickHeadScrollView.height - offset
                head.requestLayout()
            }
        })
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        return nestedScrollAxes and View.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        if (!dispatchNestedPreScroll(dx, dy, consumed, null)) {
            // getChildAt(0).height - height is the largest scrollY, and this view consumes
            // downward drags (dy > 0) until it is reached.
            val hiddenTopWhenScrollDown = dy > 0 && scrollY < getChildAt(0).height - height
            // This view takes an upward drag only after the target can no longer scroll up, so the
            // child's own content comes back first.
            val showTopWhenScrollUp = dy < 0 && scrollY > 0 && !ViewCompat.canScrollVertically(
                target, -1)
            if (hiddenTopWhenScrollDown || showTopWhenScrollUp) {
                scrollBy(0, dy)
                consumed[1] = dy
            }
        }
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        // At the bottom the fling is left to the child; otherwise this view flings and reports it
        // consumed.
        if (scrollY >= getChildAt(0).height - height) {
            return false
        }
        fling(velocityY.toInt())
        return true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x;downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = ev.x - downX
                val moveY = ev.y - downY
                if (Math.abs(moveX) < 10 && Math.abs(moveY) < 10) {
                    return super.onInterceptTouchEvent(ev)
                }
                if (Math.abs(moveX) > 10 || Math.abs(moveY) > 10) {
                    // Horizontal drags past 10 pixels fall to the default handling, and vertical
                    // ones are intercepted only while scrolling is enabled.
                    if (Math.abs(moveX) > Math.abs(moveY)) {
                        return super.onInterceptTouchEvent(ev)
                    } else {
                        return scrollingEnabled
                    }
                }
                return scrollingEnabled
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    fun setScrollingEnabled(enabled: Boolean) {
        this.scrollingEnabled = enabled
    }
}
