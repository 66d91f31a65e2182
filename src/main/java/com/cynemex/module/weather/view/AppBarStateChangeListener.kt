/*
 * Turns the raw offsets an AppBarLayout reports into three states and notifies subclasses only
 * when the state changes. Every offset callback first passes the raw value to onVerticalOffset and
 * then classifies it: 0 is expanded, a magnitude at or beyond totalScrollRange is collapsed, and
 * anything between is idle.
 */
package com.cynemex.module.weather.view

import com.google.android.material.appbar.AppBarLayout

/**
 * Base class for listening to changes in the expanded state of an [AppBarLayout]
 */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts as IDLE, so a first offset that falls between the two ends produces no onStateChanged
     * call.
     */
    private var state = State.IDLE

    /**
     * 拉伸位置的回调，-> 伸到最大高度时，verticalOffset：0，折叠到最小高度时，verticalOffset：-totalScrollRange
     */
    abstract fun onVerticalOffset(appBarLayout: AppBarLayout, verticalOffset: Int)

    /**
     * 头部拉伸或收缩时状态值的改变
     */
    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State)

    //当前拉伸状态
    enum class State {
        EXPANDED,   //展开状态
        COLLAPSED,  //收缩状态
        IDLE        //中间状态
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        onVerticalOffset(appBarLayout, verticalOffset)
        if (verticalOffset == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED)
            }
            state = State.EXPANDED
        } else if (Math.abs(verticalOffset) >= appBarLayout.totalScrollRange) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED)
            }
            state = State.COLLAPSED
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE)
            }
            state = State.IDLE
        }
    }
}
