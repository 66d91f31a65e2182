/*
 * Draws a square circular gauge: a filled background disc, a 270° track arc with a progress sweep
 * (plain colour or sweep gradient), a ring of tick marks, and either min/middle/max temperature
 * labels or seven air-quality labels around the arc. onMeasure sets the square side in size,
 * onSizeChanged builds the gradient, and onDraw moves the origin to the centre and calls the draw
 * helpers in a fixed order. The helpers share state: drawProgressArc computes arcRadius, drawTicks
 * computes ringRadius and shifts the canvas 20dp down, and the label helpers read both radii and
 * draw in that shifted frame, so they must run after those two. setCurrentProgress stores the
 * sweep and redraws, and setCurrentTemp clamps the temperature used by the pointer and
 * current-temperature helpers.
 */
package com.cynemex.module.weather.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.annotation.Keep

import com.cynemex.module.weather.R

class WeatherArcView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Side of the square in px, set by onMeasure; every radius and the centre translation derive
     * from it, so it is 0 until the first measure pass.
     */
    private var size = 0 // 自定义View的尺寸
    var progressWidth = 0f // 圆环的宽度
    private var progressColor = 0
    private var backgroundColor = 0
    private var outTextColor = 0
    /**
     * Chooses in onDraw between the seven air-quality labels and the min/middle/max temperature
     * labels.
     */
    private var airQualityMode = false
    /**
     * Sweep in degrees from the arc start at 135°, not a fraction: 135 fills half of the 270°
     * track, 270 fills all of it.
     */
    private var currentProgress =
        0f // 当前进度
    private var backgroundPaint: Paint? = null // 背景画笔
    private var progressPaint: Paint? = null // 进度画笔
    private var ringPaint: Paint? = null // 进度包装圆环画笔
    private var tickPaint: Paint? = null // 刻度画笔
    private var textPaint: Paint? = null // 字体画笔
    private var labelPaint: Paint? = null // 标签画笔
    private var circlePaint: Paint? = null // 圆画笔
    private var leftPointerPaint: Paint? = null // 左边三角形指针画笔
    private var rightPointerPaint: Paint? = null // 右边三角形指针画笔
    private var centerPaint: Paint? = null // 中间圆指针画笔
    var tempText // 圆中间描述
            : String?
    var tempTextSize = 0f
    /**
     * Integers, so the middle label uses integer division: min 5, max 20 gives 15/2 + 5 = 12.
     */
    var maxTemp = 20 // 显示的最大温度
    var minTemp = 0 // 显示的最小温度

    private var subtitle: String? = null

    /**
     * Ticks are spread over 270°, so each step is 2.7°; drawTicks draws 51 on the clockwise half
     * and 50 on the other.
     */
    private val tickCount = 100 // 刻度线的个数
    /**
     * Set in init to DEFAULT_PROGRESS_WIDTH in dp, so ticks are as long as the default arc stroke
     * is wide.
     */
    private val tickLength // 刻度线的长度
            : Int
    private val unusedLength: Int
    /**
     * Recomputed by drawProgressArc on every draw; the label helpers read it, so it is 0 before
     * the first draw.
     */
    private var arcRadius // 圆心到进度圆的距离
            = 0
    /**
     * Recomputed by drawTicks; it sits inside arcRadius by 5dp plus a quarter of the 10dp stroke,
     * rounding aside.
     */
    private var ringRadius = 0 // 刻度的半径

    /**
     * Kept within 0..40 by setCurrentTemp; drawPointer turns 6° per degree, so the whole range
     * spans 240°.
     */
    private var currentTemp: Float = 0f // 当前温度
    /**
     * 20dp; the central disc radius, and halved and quartered in drawPointer for the hub and the
     * centre dot.
     */
    private val pointerRadius: Int // 指针的半径
    private var isGradient = false //是否需要渐变
    private var sweepGradient: SweepGradient? = null // 渐变

    /**
     * Truncates toward zero with toInt: 10dp at density 2.75 is 27.5 and becomes 27; negative dp
     * give negative px, which drawAirQualityLabels uses.
     */
    private fun dpTopx(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), getResources().displayMetrics).toInt()
    }

    /**
     * 绘制空气质量的7个描述
     * @param canvas
     */
    private fun drawAirQualityLabels(canvas: Canvas) {
        canvas.save()
        labelPaint?.setColor(outTextColor)
        var textWidth = 0f
        var text_sub_Width = 0f
        var i = 0
        // Each entry is split on # into a value line and a word line; an entry without # makes
        // temp[1] throw. Index i picks a fixed spot: 0 bottom-left, 1 left, 2 upper-left, 3 top, 4
        // upper-right, 5 right, 6 bottom-right; entries past 6 are measured but not drawn.
        for (str in airQualityLevels) {
            val temp: List<String> = str.split("#") // 分割描述
            textWidth = labelPaint?.measureText(temp[0]) ?: 0f //第一行文字显示宽度
            text_sub_Width = labelPaint?.measureText(temp[1]) ?: 0f //第二行文字显示宽度
            when (i) {
                0 -> {
                    canvas.drawText(
                        temp[0], -arcRadius - textWidth.toFloat(), (ringRadius - dpTopx(
                            DEFAULT_PADDING + 5
                        )).toFloat(), labelPaint!!
                    )
                    canvas.drawText(
                        temp[1],
                        -arcRadius - text_sub_Width,
                        (ringRadius - dpTopx(DEFAULT_PADDING - 10)).toFloat(),
                        labelPaint!!
                    )
                }

                1 -> {
                    // DEFAULT_PADDING - 13 is 7dp; the first baseline is at -7dp and the second at
                    // -dpTopx(-7), i.e. +7dp, so the lines straddle the horizontal centre line,
                    // 25dp further left than case 0.
                    canvas.drawText(
                        temp[0],
                        -arcRadius - textWidth - dpTopx(DEFAULT_PADDING + 5),
                        (-dpTopx(DEFAULT_PADDING - 13)).toFloat(),
                        labelPaint!!
                    )
                    canvas.drawText(
                        temp[1],
                        -arcRadius - text_sub_Width - dpTopx(DEFAULT_PADDING + 5),
                        (-dpTopx((DEFAULT_PADDING - 13) * -1)).toFloat(),
                        labelPaint!!
                    )
                }

                2 -> {
                    canvas.drawText(
                        temp[0],
                        -arcRadius - textWidth,
                        (-ringRadius + dpTopx(DEFAULT_PADDING - 10)).toFloat(),
                        labelPaint!!
                    )
                    canvas.drawText(
                        temp[1],
                        -arcRadius - text_sub_Width,
                        (-ringRadius + dpTopx(DEFAULT_PADDING + 5)).toFloat(),
                        labelPaint!!
                    )
                }

                3 -> {
                    // Roughly centred by half the text width, moved 10dp left; baselines 30dp and
                    // 15dp above the arc top.
                    canvas.drawText(
                        temp[0],
                        -textWidth / 2 - dpTopx(DEFAULT_PADDING - 10),
                        (-arcRadius - dpTopx(DEFAULT_PADDING * 2 - 10)).toFloat(),
                        labelPaint!!
                    )
                    canvas.drawText(
                        temp[1],
                        -text_sub_Width / 2 - dpTopx(DEFAULT_PADDING - 10),
                        (-arcRadius - dpTopx(DEFAULT_PADDING - 5)).toFloat(),
                        labelPaint!!
                    )
                }

                4 -> {
                    canvas.drawText(
                        temp[0],
                        arcRadius - dpTopx(DEFAULT_PADDING - 5).toFloat(),
                        -ringRadius + dpTopx(DEFAULT_PADDING - 10).toFloat(),
                        labelPaint!!
                    )
                    canvas.drawText(
                        temp[1],
                        arcRadius - dpTopx(DEFAULT_PADDING - 5).toFloat(),
                        -ringRadius + dpTopx(DEFAULT_PADDING + 5).toFloat(),
                        labelPaint!!
                    )
                }

                5 -> {
                    // Left-aligned 15dp outside the arc's right edge, with the same ±7dp baselines
                    // as case 1.
                    canvas.drawText(
                        temp[0],
                        arcRadius + dpTopx(DEFAULT_PADDING - 5).toFloat(),
                        -dpTopx(DEFAULT_PADDING - 13).toFloat(),
                        labelPaint!!
                    )
                    canvas.drawText(
                        temp[1],
                        arcRadius + dpTopx(DEFAULT_PADDING - 5).toFloat(),
                        -dpTopx((DEFAULT_PADDING - 13) * -1).toFloat(),
                        labelPaint!!
                    )
                }

                6 -> {
                    canvas.drawText(
                        temp[0],
                        arcRadius - dpTopx(DEFAULT_PADDING - 5).toFloat(),
                        ringRadius - dpTopx(DEFAULT_PADDING + 5).toFloat(),
                        labelPaint!!
                    )
                    canvas.drawText(
                        temp[1],
                        arcRadius - dpTopx(DEFAULT_PADDING - 5).toFloat(),
                        ringRadius - dpTopx(DEFAULT_PADDING - 10).toFloat(),
                        labelPaint!!
                    )
                }
            }
            i++
        }
        canvas.restore()
    }

    /**
     * 绘制中央的小圆形
     * @param canvas
     */
    private fun drawInnerCircle(canvas: Canvas) {
        canvas.save()
        // Filled with circlePaint at the current origin, radius pointerRadius.
        canvas.drawCircle(
            0f,
            0f,
            pointerRadius.toFloat(),
            circlePaint!!
        ) // 中央小圆
        canvas.restore()
    }

    /**
     * 绘制自定义view的背景
     * @param canvas
     */
    private fun drawBackground(canvas: Canvas) {
        // Drawn before any 20dp shift, so the disc stays centred in the view while the arc and
        // ticks sit lower; with FILL_AND_STROKE the 5px stroke adds half its width beyond the
        // 1dp-inset radius.
        canvas.drawCircle(0f, 0f, ((size / 2 - dpTopx(1))).toFloat(), backgroundPaint!!)
        canvas.save()
    }

    /**
     * 1.绘制刻度尺
     * @param canvas
     */
    private fun drawScale(canvas: Canvas) {
        drawTicks(canvas)
    }

    /**
     * 6.绘制可移动的温度指针
     * @param canvas
     */
    private fun drawPointer(canvas: Canvas) {
        // Integer halves of pointerRadius give a 10dp hub rect; the quarter gives a 5dp centre
        // dot.
        val halfLength = pointerRadius
        val indicatorRect = RectF(
            (-halfLength / 2).toFloat(),
            (-halfLength / 2).toFloat(),
            (halfLength / 2).toFloat(),
            (halfLength / 2).toFloat()
        )

        canvas.save()
        /**
         * 确定指针的位置居于何处 ： 应该描述的为温度值，即 currentTemp
         */
        canvas.rotate(60f, 0f, 0f) //将canvas旋转60度
        canvas.rotate(currentTemp * 6f, 0f, 0f) // 将canvas顺时针旋转到指定角度

        val leftPointerPath = Path()
        leftPointerPath.moveTo((halfLength / 2).toFloat(), 0f) // 开始画指针
        leftPointerPath.addArc(indicatorRect, 0f, 360f) // 画圆
        // Tip length is ringRadius minus tickLength, POINTER_OFFSET and 15dp, so with the defaults
        // it stops 30dp inside the tick ring.
        leftPointerPath.lineTo(
            0f,
            (ringRadius - tickLength - dpTopx(POINTER_OFFSET) - dpTopx(15)).toFloat()
        ) // 画直线
        leftPointerPath.lineTo((-halfLength / 2).toFloat(), 0f) // 画直线
        leftPointerPath.close()

        // Ends at the same tip as the left shape and is filled with its own paint, so the needle
        // is two filled shapes.
        val rightPointerPath = Path() // 画外边的三角形
        rightPointerPath.moveTo((-halfLength / 2).toFloat(), 0f)
        rightPointerPath.addArc(indicatorRect, 0f, -180f)
        rightPointerPath.lineTo(
            0f,
            (ringRadius - tickLength - dpTopx(POINTER_OFFSET) - dpTopx(15)).toFloat()
        )
        rightPointerPath.lineTo(0f, (halfLength / 2).toFloat())
        rightPointerPath.close()

        val centerPath = Path() // 小圆圈
        // CW 顺时针
        centerPath.addCircle(0f, 0f, (halfLength / 4).toFloat(), Path.Direction.CW)

        canvas.drawPath(leftPointerPath, leftPointerPaint!!) // 画左边的指针
        canvas.drawPath(
            rightPointerPath,
            rightPointerPaint!!
        ) // 画右边的指针
        // Drawn last so the dot covers the hub where both shapes meet.
        canvas.drawPath(centerPath, centerPaint!!) // 画中心的小圆圈
        canvas.restore()
    }

    /**
     * 3.绘制刻度数字
     * @param canvas
     */
    private fun drawTempRange(canvas: Canvas) {
        canvas.save()
        // Integer midpoint of the range: min 0, max 20 gives 10.
        val middleTemp: String = ((maxTemp - minTemp) / 2 + minTemp).toString()
        // labelPaint is shared, so the colour is switched for the middle label and set back to
        // outTextColor before the side labels.
        labelPaint?.setColor(
            getContext().getResources().getColor(R.color.FF44B399)
        )
        // The middle label is centred by the width of the maxTemp digits, moved 10dp further left,
        // on a baseline 20dp above the arc top.
        val maxTempMessureLength = labelPaint?.measureText(maxTemp.toString()) ?: 0f
        // 中间温度值
        canvas.drawText(
            middleTemp + "°", -maxTempMessureLength / 2 - dpTopx(
                DEFAULT_PADDING - 10
            ), (-arcRadius - dpTopx(DEFAULT_PADDING)).toFloat(), labelPaint!!
        )
        labelPaint?.setColor(outTextColor)
        // 最低温度值
        val minTempMessureLength = labelPaint?.measureText(minTemp.toString()) ?: 0f
        // Right-aligned by its digit width to end 10dp left of the arc's left edge, on a baseline
        // 20dp above ringRadius near the arc's lower-left end.
        canvas.drawText(
            minTemp.toString() + "°", -arcRadius - minTempMessureLength - dpTopx(
                DEFAULT_PADDING - 10
            ), (ringRadius - dpTopx(DEFAULT_PADDING)).toFloat(), labelPaint!!
        )
        // 最大温度值
        canvas.drawText(
            maxTemp.toString() + "°", arcRadius - dpTopx(
                DEFAULT_PADDING - 10
            ).toFloat(), (ringRadius - dpTopx(DEFAULT_PADDING)).toFloat(), labelPaint!!
        )
        canvas.restore()
    }

    /**
     * 2.绘制进度圆环
     * @param canvas
     */
    private fun drawProgressArc(canvas: Canvas) {
        // Half the side minus 42dp leaves room for the stroke and outer labels; side 550px at
        // density 2.75 gives 275 - 115 = 160px.
        arcRadius = size / 2 - dpTopx(DEFAULT_PADDING + 22)
        canvas.save()
        // This shift lasts only until the restore below; drawTicks applies the same 20dp outside
        // its save so ticks and labels share this centre.
        canvas.translate(0f, dpTopx(20).toFloat())
        val rect = RectF(-arcRadius.toFloat(), -arcRadius.toFloat(), arcRadius.toFloat(), arcRadius.toFloat())
        val paint = progressPaint
        if (paint != null) {
            // 最外环
            paint.shader = null
            paint.color = backgroundColor
            paint.strokeCap = Paint.Cap.ROUND
            // With 0° at 3 o'clock and angles clockwise, the track runs from 135° (lower left)
            // through the top to 45° (lower right), leaving the gap at the bottom.
            canvas.drawArc(rect, 135f, 270f, false, paint)
            // Nothing is drawn over the track for a zero or negative sweep.
            if (currentProgress > 0) {
                // A set shader overrides the paint colour; shaders use canvas coordinates, so the
                // gradient's (0,0) centre is the arc centre.
                if (isGradient) paint.shader = sweepGradient
                else paint.color = progressColor
                canvas.drawArc(rect, 135f, currentProgress, false, paint)
            }
        }
        canvas.translate(0f, 0f)
        canvas.restore()
    }

    /**
     * 4.绘制当前温度
     * @param canvas
     */
    private fun drawCurrentTemp(canvas: Canvas) {
        canvas.save()
        val textWidth = textPaint?.measureText("当前温度") ?: 0f
        textPaint?.setTextSize(spToPx(15).toFloat())
        // Caption baseline at half ringRadius plus 20dp below the centre; the value below sits on
        // a baseline at ringRadius.
        canvas.drawText(
            "当前温度",
            -textWidth / 2,
            ((ringRadius / 2).toFloat() + dpTopx(DEFAULT_PADDING)),
            textPaint!!
        )
        //画下方的数值
        val num: String = (currentTemp.toString() + " ℃")
        textPaint?.setTextSize(spToPx(15).toFloat())
        // currentTemp is a Float, so 20 shows as "20.0 ℃"; measured after the size is set, so the
        // value is centred.
        val widthBottom = textPaint?.measureText(num) ?: 0f
        canvas.drawText(num, -widthBottom / 2, ringRadius.toFloat(), textPaint!!)
        canvas.restore()
    }

    /**
     * 绘制刻度尺上的数字
     * @param canvas
     */
    private fun drawCenterLabels(canvas: Canvas) {
        canvas.save()
        // Half the span without adding minTemp: min 10, max 30 gives 10.
        val middleTemp: String = ((maxTemp - minTemp) / 2).toString()
        // Rotations add up: the same text is drawn at -60°, 30° and 90° from vertical, each 4dp
        // outside the tick ring and 12dp left of the radius line.
        canvas.rotate(-60f, 0f, 0f)
        canvas.drawText(middleTemp, (-dpTopx(12)).toFloat(), (-ringRadius - dpTopx(4)).toFloat(), labelPaint!!)
        canvas.rotate(90f, 0f, 0f)
        canvas.drawText(middleTemp, (-dpTopx(12)).toFloat(), (-ringRadius - dpTopx(4)).toFloat(), labelPaint!!)
        canvas.rotate(60f, 0f, 0f)
        canvas.drawText(middleTemp, (-dpTopx(12)).toFloat(), (-ringRadius - dpTopx(4)).toFloat(), labelPaint!!)

        canvas.rotate(-60f, 0f, 0f)
        canvas.restore()
    }

    /**
     * 绘制刻度尺中每个刻度的横线
     * @param canvas
     */
    private fun drawTicks(canvas: Canvas) {
//      ringRadius 刻度的半径
        ringRadius = size / 2 - (dpTopx(DEFAULT_PADDING + 27) + dpTopx(DEFAULT_PROGRESS_WIDTH) / 4)
        // Made before save, so this 20dp shift outlives the restore below and the label helpers
        // called next in onDraw draw in the shifted frame.
        canvas.translate(0f, dpTopx(20).toFloat())
        canvas.save()
        val delta = 270f / tickCount.toFloat() //  tickCount 刻度尺中刻度的个数
        // 0..50 draws 51 ticks clockwise from the top, at 0° to 135°, leaving the canvas turned
        // 137.7°.
        for (i in 0..tickCount / 2) {
            canvas.drawLine(0f, (-ringRadius).toFloat(), 0f, (-ringRadius + tickLength).toFloat(), tickPaint!!)
            canvas.rotate(delta, 0f, 0f) //canvas.rotate()是已canvas的原点为准
        }

        // Turns back 135° + 5° = 140°, for a net -2.3°, so the counter-clockwise half starts just
        // left of the top tick.
        canvas.rotate(-delta * tickCount / 2f - 5, 0f, 0f)

        // 1..50 draws 50 ticks from -2.3° to -134.6°, 2.7° apart.
        for (i in 1..tickCount / 2) {
            canvas.drawLine(0f, (-ringRadius).toFloat(), 0f, (-ringRadius + tickLength).toFloat(), tickPaint!!)
            canvas.rotate(-delta, 0f, 0f)
        }

        canvas.rotate(-delta * tickCount / 2f + 5, 0f, 0f)
        canvas.translate(0f, 0f)

        canvas.restore()
    }

    /**
     * 初始化画笔
     */
    private fun initPaints() {
        // Called from init after the attributes are read, because labelPaint takes outTextColor.
        backgroundPaint = Paint() //  初始化背景画笔对象
        progressPaint = Paint() //  初始化进度指针画笔对象
        ringPaint = Paint() //  初始化外圈画笔对象
        tickPaint = Paint() //  初始化表盘刻度画笔对象
        textPaint = Paint() //  初始化文字画笔对象
        labelPaint = Paint() //  标签画笔
        circlePaint = Paint() // 初始化内圆画笔
        leftPointerPaint = Paint() // 左边指针画笔
        rightPointerPaint = Paint() // 右边指针画笔
        centerPaint = Paint() // 中心画笔
        progressPaint?.isAntiAlias = true // 抗锯齿
        // Stroke width comes from DEFAULT_PROGRESS_WIDTH in dp, the same value used for tick
        // length and in ringRadius.
        progressPaint?.strokeWidth = dpTopx(DEFAULT_PROGRESS_WIDTH).toFloat() // 线的宽度
        progressPaint?.style = Paint.Style.STROKE // 空心样式
        progressPaint?.strokeCap = Paint.Cap.ROUND // 圆角

        progressPaint?.strokeJoin = Paint.Join.ROUND
        backgroundPaint?.isAntiAlias = true // 抗锯齿
        backgroundPaint?.strokeWidth = 5f // 线的宽度
        backgroundPaint?.style = Paint.Style.FILL_AND_STROKE
        backgroundPaint?.color = resources.getColor(R.color.temperatureBackground)


        ringPaint?.isAntiAlias = true // 抗锯齿
        ringPaint?.strokeWidth = dpTopx(2).toFloat() // 线的宽度
        ringPaint?.style = Paint.Style.STROKE // 空心样式
        tickPaint?.isAntiAlias = true // 抗锯齿
        // Raw pixels, unlike most sizes here, which go through dpTopx.
        tickPaint?.strokeWidth = 5f // 线的宽度
        tickPaint?.style = Paint.Style.STROKE // 空心样式
        tickPaint?.color = resources.getColor(R.color.FF1A173E81)


        textPaint?.isAntiAlias = true
        textPaint?.style = Paint.Style.FILL
        textPaint?.color = Color.BLACK

        labelPaint?.isAntiAlias = true
        labelPaint?.style = Paint.Style.FILL
        labelPaint?.color = outTextColor
        // Shared by the range, air-quality and centre labels; drawing code changes only its
        // colour.
        labelPaint?.textSize = spToPx(12).toFloat()
        labelPaint?.typeface = Typeface.DEFAULT

        circlePaint?.isAntiAlias = true
        circlePaint?.style = Paint.Style.FILL
        circlePaint?.color = Color.GRAY

        leftPointerPaint?.isAntiAlias = true
        leftPointerPaint?.style = Paint.Style.FILL_AND_STROKE
        leftPointerPaint?.color = resources.getColor(R.color.leftPointer)

        rightPointerPaint?.isAntiAlias = true
        rightPointerPaint?.color = resources.getColor(R.color.rightPointer)
        rightPointerPaint?.style = Paint.Style.FILL_AND_STROKE

        centerPaint?.isAntiAlias = true
        centerPaint?.color = Color.GRAY
        centerPaint?.style = Paint.Style.FILL
        centerPaint?.isDither = true
    }

    /**
     * Scales by the user's font scale as well as density, then truncates like dpTopx.
     */
    private fun spToPx(sp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), getResources().displayMetrics).toInt()
    }

    // 得到View的尺寸大小，非精确模式下使用默认尺寸
    private fun measureSize(measureSpec: Int): Int {
        val specSize = MeasureSpec.getSize(measureSpec)
        val specMode = MeasureSpec.getMode(measureSpec)
        // AT_MOST and UNSPECIFIED both give 200dp whatever size is offered, so wrap_content gives
        // 200dp; only EXACTLY uses the spec size.
        return if (specMode != MeasureSpec.EXACTLY) dpTopx(200) else specSize
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Every helper draws around (0,0), so the origin moves to the centre of the square first.
        canvas.translate(
            (size / 2).toFloat(),
            (size / 2).toFloat()
        ) // 初始位置，移动画布，坐标原点为画布中心
        drawBackground(canvas) // 画背景
        // Must come before the label helpers: it sets arcRadius, and drawScale then sets
        // ringRadius and the 20dp shift they use.
        drawProgressArc(canvas) // 画外环
        drawScale(canvas) // 画刻度尺

        if (airQualityMode) drawAirQualityLabels(canvas) // 绘制空气质量的7个描述
        else drawTempRange(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mWidth = measureSize(widthMeasureSpec) // 得到宽度
        val mHeight = measureSize(heightMeasureSpec)
        // The smaller side wins, keeping the gauge square: exact width 600px with wrap_content
        // height at density 2.75 (550px) gives 550.
        val mSize = Math.min(mHeight, mWidth)
        size = mSize // 得到正方形的边长
        setMeasuredDimension(size, size) // 画自定义视图大小
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val sweepColor = intArrayOf(
            getResources().getColor(R.color.color_00F2FF),
            getResources().getColor(R.color.color_00B9F8)
        )
        // positions is null, so the two colours are spread evenly around the full circle.
        sweepGradient = SweepGradient(0f, 0f, sweepColor, null)
        val matrix = Matrix()
        // A sweep gradient starts at 0° (3 o'clock); turning it 130° puts its start just before
        // the arc's 135° start, so the colour changes along the progress sweep.
        matrix.setRotate(130f)
        sweepGradient?.setLocalMatrix(matrix)
    }

    @Keep
    fun setCurrentProgress(currentProgress: Float) {
        // Not clamped: 270 fills the track and larger values draw past its end.
        this.currentProgress = currentProgress
        invalidate()
    }

    fun setCurrentTemp(currentTemp: Float) {
        // Clamps to 0..40, the range drawPointer maps onto 240°: -3 becomes 0 and 55 becomes 40.
        if (currentTemp < 0) {
            this.currentTemp = 0f
        } else if (currentTemp > 40) {
            this.currentTemp = 40f
        } else {
            this.currentTemp = currentTemp
            postInvalidate()
        }
    }

    companion object {
        const val SWEEP_ANGLE: Float = 270f // 扫过的角度

        const val DEFAULT_SIZE = 32 // 默认尺寸

        /**
         * Base for most dp offsets, written as DEFAULT_PADDING plus or minus a constant, so
         * changing it moves radii, labels and the pointer hub together.
         */
        const val DEFAULT_PADDING = 20 // 默认刻度内间距

        /**
         * Sets the arc stroke width, the tick length and part of the ringRadius inset.
         */
        private var DEFAULT_PROGRESS_WIDTH = 10
        private var POINTER_OFFSET = 5

        // 空气质量的描述：0，50，100，150，200，300，500各是什么描述
        val airQualityLevels: List<String> = mutableListOf(
            "0#" + "健康",
            "50#" + "优",
            "100#" + "良",
            "150#" + "轻度",
            "200#" + "中度",
            "300#" + "重度",
            "500#" + "严重"
        )
    }

    /**
     * Runs after the property initializers above; tickLength, unusedLength and pointerRadius are
     * vals without initializers and must be assigned here.
     */
    init {
        tickLength = dpTopx(DEFAULT_PROGRESS_WIDTH)
        unusedLength = dpTopx(POINTER_OFFSET)
        pointerRadius = dpTopx(DEFAULT_PADDING)


        // Attributes missing from the layout fall back to the default given in each call;
        // isGradient defaults to true.
        val ta = context.obtainStyledAttributes(
            attrs, R.styleable.temperatureProgress
        )
        // getDimension returns px, so the default 10 is taken as 10px.
        progressWidth = ta.getDimension(
            R.styleable.temperatureProgress_progressWidth,
            DEFAULT_PROGRESS_WIDTH.toFloat()
        )
        tempText = ta.getString(R.styleable.temperatureProgress_tempText)
        tempTextSize = ta.getDimension(
            R.styleable.temperatureProgress_tempTextSize,
            spToPx(15).toFloat()
        )
        isGradient = ta.getBoolean(R.styleable.temperatureProgress_is_gradient, true)
        progressColor = ta.getColor(
            R.styleable.temperatureProgress_progress_color,
            resources.getColor(R.color.colorPrimary)
        )
        backgroundColor = ta.getColor(
            R.styleable.temperatureProgress_bg_color,
            resources.getColor(R.color.circle_bg)
        )
        outTextColor = ta.getColor(
            R.styleable.temperatureProgress_out_text_color,
            resources.getColor(R.color.black)
        )
        airQualityMode = ta.getBoolean(R.styleable.temperatureProgress_is_air_quality, false)
        // recycle must come after the last read from the TypedArray.
        ta.recycle()
        // Last, because the label paint colour comes from outTextColor read just above.
        initPaints()
    }
}
