/*
 * A ViewPager whose swiping can be switched off through setNoScroll. While noScroll is true, it
 * neither intercepts nor handles touch events, so swipes don't change the page. Otherwise it keeps
 * ViewPager's own behaviour.
 */
package com.cynemex.module.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    // noScroll = true 不能滑动，noScroll = false 能滑动
    private boolean noScroll = false;

    public NoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public NoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    //重写父类触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 不能滑动，不处理它的触摸事件
        if ( noScroll ) {
            return false;// 不处理
        } else {
            return super.onTouchEvent(ev);
        }
    }

    //重写父类拦截事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets child views inside the pages keep getting their touches.
        if ( noScroll ) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    // --------------- 公开方法 ---------------
    public void setNoScroll(boolean noScroll) {
        // Takes effect from the next touch event.
        this.noScroll = noScroll;
    }

}
