/*
 * Draws one column of a temperature line. bindWeatherData gives every column the whole list, the
 * shared max and min temperatures, and its own index. Each column draws its point and
 * half-segments toward its neighbours, ending at the average of the two heights at its edges.
 * Adjacent columns bound with the same list, range and height therefore meet at their borders.
 * setViewSize fixes the measured size so that all columns share it.
 */
package com.cynemex.module.weather.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import data.WeatherModel

/**
 * One column of the 15-day temperature line: this day's point, joined halfway to its neighbours,
 * with its temperature written above (below when the night line is drawn).
 */
class WeatherView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var viewWidth = 0
    private var viewHeight = 0
    private var data: List<WeatherModel> = emptyList()
    private var maxTemp = 0
    private var minTemp = 0
    private var position = 0
    private var drawTextNight = false

    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#F5A623")
        strokeWidth = 2 * density
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        textSize = 12 * density
        textAlign = Paint.Align.CENTER
    }

    fun setViewSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        requestLayout()
    }

    fun bindWeatherData(data: List<WeatherModel>, maxTemp: Int, minTemp: Int, position: Int, drawTextNight: Boolean) {
        this.data = data
        this.maxTemp = maxTemp
        this.minTemp = minTemp
        this.position = position
        this.drawTextNight = drawTextNight
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Once setViewSize gives a positive width, that size replaces whatever the parent's
        // measure specs ask for.
        if (viewWidth > 0) setMeasuredDimension(viewWidth, viewHeight) else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * A missing index or an unparseable temperature gives null. onDraw then draws nothing for this
     * column, or no segment toward that neighbour.
     */
    private fun temp(index: Int) = data.getOrNull(index)?.temperature?.toIntOrNull()

    /** The height of [t] between the top and bottom margins. */
    private fun y(t: Int): Float {
        val top = 24 * density
        val bottom = height - 24 * density
        // When max equals min, the scale below would divide by zero, so the point is centred
        // instead.
        if (maxTemp == minTemp) return (top + bottom) / 2
        // The temperature is mapped linearly from bottom (min) to top (max). At density 1 and
        // height 200, top is 24 and bottom is 176; with min 10, max 30 and t 20: 176 - 10*152/20 =
        // 100.
        return bottom - (t - minTemp) * (bottom - top) / (maxTemp - minTemp)
    }

    override fun onDraw(canvas: Canvas) {
        val t = temp(position) ?: return
        val x = width / 2f
        val y = y(t)
        // The left segment starts at x 0, at the midpoint height between this day and the previous
        // one. That is where the previous column's right segment ends.
        temp(position - 1)?.let { canvas.drawLine(0f, (y + y(it)) / 2, x, y, linePaint) }
        temp(position + 1)?.let { canvas.drawLine(x, y, width.toFloat(), (y + y(it)) / 2, linePaint) }
        canvas.drawCircle(x, y, 3 * density, linePaint)
        // The text y is the baseline: 8dp above the point for day text, 18dp below it for night
        // text, leaving room for the glyph height.
        val textY = if (drawTextNight) y + 18 * density else y - 8 * density
        canvas.drawText("$t°", x, textY, textPaint)
    }
}
