/*
 * Produces a blurred copy of a bitmap by first shrinking it by the scale factor and then running
 * RenderScript's intrinsic blur on the smaller copy. The returned bitmap therefore stays at the
 * reduced size and is not scaled back up. Every RenderScript object is created and destroyed
 * within each call, so only the two private settings persist between calls.
 */
package utils

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object BitmapBlurUtils {
    /**
     * 图片缩放比例
     */
    private var scale = 0.4f

    /**
     * 最大模糊度(在0.0到25.0之间)
     */
    private var radius = 15f

    /**
     * 模糊实现
     */
    fun blur(context: Context, image: Bitmap): Bitmap {
        // 计算图片缩小后的长宽
        val width = Math.round(image.width * scale)
        // For example, a 1000x500 image at scale 0.4 becomes 400x200; Math.round rounds halves up.
        val height = Math.round(image.height * scale)

        // 将缩小后的图片做为预渲染的图片
        val inputBitmap = Bitmap.createScaledBitmap(image, width, height, false)
        // 创建一张渲染后的输出图片
        val outputBitmap = Bitmap.createBitmap(inputBitmap)

        // 创建RenderScript内核对象
        val rs = RenderScript.create(context)
        // 创建一个模糊效果的RenderScript的工具对象
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

        // 由于RenderScript并没有使用VM来分配内存,所以需要使用Allocation类来创建和分配内存空间
        // 创建Allocation对象的时候其实内存是空的,需要使用copyTo()将数据填充进去
        val tmpIn = Allocation.createFromBitmap(rs, inputBitmap)
        val tmpOut = Allocation.createFromBitmap(rs, outputBitmap)


        // 设置渲染的模糊程度, 25f是最大模糊度
        theIntrinsic.setRadius(radius)
        // 设置theIntrinsic的输入内容
        theIntrinsic.setInput(tmpIn)
        // 将输出数据保存到输出内存中
        theIntrinsic.forEach(tmpOut)

        // The blurred pixels exist only in tmpOut until this copy, so it must come before the
        // allocations are destroyed.
        tmpOut.copyTo(outputBitmap)
        tmpIn.destroy()
        tmpOut.destroy()
        theIntrinsic.destroy()
        rs.destroy()
        return outputBitmap
    }

}
