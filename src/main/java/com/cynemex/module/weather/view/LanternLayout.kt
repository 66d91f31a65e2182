package com.cynemex.module.weather.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

/**
 * The hanging frame of the 72-hour page's floating banner: once the banner shows, [startMove]
 * swings it gently about its top centre, like a lantern, until the view leaves the window.
 */
class LanternLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var swing: ObjectAnimator? = null

    fun startMove() {
        if (swing?.isStarted == true) return
        pivotX = width / 2f
        pivotY = 0f
        swing = ObjectAnimator.ofFloat(this, "rotation", -3f, 3f).apply {
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        pivotX = w / 2f
        pivotY = 0f
    }

    override fun onDetachedFromWindow() {
        swing?.cancel()
        swing = null
        rotation = 0f
        super.onDetachedFromWindow()
    }
}
