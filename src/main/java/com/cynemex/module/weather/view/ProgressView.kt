/*
 * View that fills a rectangle from its left edge across the given percentage of its width, in the
 * primary color unless setColor changes it. onSizeChanged caches the size, and setProgress stores
 * the value and triggers a redraw.
 */
package com.cynemex.module.weather.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.cynemex.module.weather.R
import com.zm.common.BaseApplication

class ProgressView : View {
    private var paint: Paint? = null
    private var width: Int = 0
    private var height: Int = 0
    private var progress: Int = 0

    constructor(context: Context) : super(context) {
        initPaint()
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    private fun initPaint() {
        paint = Paint()
        paint?.isDither = true
        paint?.isAntiAlias = true
        paint?.strokeWidth = 10f
        paint?.color = ContextCompat.getColor(BaseApplication.getApp(), R.color.colorPrimary)
    }

    // 按进度百分比绘制矩形
    public override fun onDraw(canvas: Canvas) {
        // Integer math multiplies before dividing: width 360 at progress 25 gives 9000 / 100 = 90
        // pixels. Values outside 0 to 100 are not clamped.
        canvas.drawRect(0f,
            0f,
            (width * progress / 100).toFloat(),
            height.toFloat(),
            paint)
        super.onDraw(canvas)
    }

    public override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        width = w
        height = h
        super.onSizeChanged(w, h, ow, oh)
    }

    /**
     * Does not call invalidate, so the new color appears on the next redraw.
     */
    fun setColor(i: Int) {
        paint?.color = i
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }
}
