/*
 * Renders a share poster when a ShareQrcodeEntity arrives and saves it through ShareUntil. Each
 * change starts a GlobalScope coroutine that loads the background and logo images from
 * ShareUntil's file cache and inflates a screen-sized layout. It sets that layout's background and
 * invitation-code text, then builds a QR code for an invitation URL with the logo painted into its
 * centre. The whole layout is then drawn onto a screen-sized bitmap, which is saved only while the
 * web view is still attached to a window. Failures are logged inside the coroutine and never
 * propagate out of it.
 */
package com.zm.module.task.component

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.zm.common.router.Router
import com.zm.common.util.ScreenUtils
import com.zm.module.share.ShareUntil
import com.zm.module.task.R
import com.zm.module.task.data.ShareQrcodeEntity
import configs.Constants
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import wendu.WVJBWebView

class SharePictureObserver<T>(
    private val webView: WVJBWebView
) : Observer<ShareQrcodeEntity> {
    override fun onChanged(armQrcodeEntity: ShareQrcodeEntity) {
        // GlobalScope.launch without a dispatcher runs on Dispatchers.Default, so file reads,
        // decoding and drawing stay off the thread that delivers onChanged.
        GlobalScope.launch {
            try {
                val shareUntil = ShareUntil

                // Any failure here, such as an unreadable cache file, drops to the outer Throwable
                // catch, and no poster is saved.
                val bgBytes = shareUntil.cacheFile(armQrcodeEntity.bg_img).readBytes()
                val bgBitmap: Bitmap = BitmapFactory.decodeByteArray(bgBytes, 0, bgBytes.size)
                val logoBytes = shareUntil.cacheFile(armQrcodeEntity.logo_img).readBytes()
                val logoBitmap: Bitmap = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.size)

                val mContext = Router.context()

                // Stays null if any step of layout or drawing throws, which is what blocks the
                // save below.
                var forPop: Bitmap? = null
                try {
                    val mContentView =
                        LayoutInflater.from(mContext).inflate(R.layout.layout_container, null) as FrameLayout
                    // The view is never attached to a window, so it is measured and laid out by
                    // hand to screen size before it can be drawn.
                    mContentView.measure(ScreenUtils.screenWidth(), ScreenUtils.screenHeight())
                    mContentView.layout(0, 0, ScreenUtils.screenWidth(), ScreenUtils.screenHeight())

                    mContentView.background = BitmapDrawable(mContext!!.resources, bgBitmap)
                    val textView = mContentView.findViewById<View>(R.id.invitation_code) as TextView
                    textView.text =
                        mContext.resources.getString(R.string.mine_invite_code, Constants.invitationCode())

                    val finalUrl =
                        "${armQrcodeEntity.domain}/stepByDay?invitationCode=${Constants.invitationCode()}&channelCode=${Constants.channelCode()}"
                    val qrWidth = ScreenUtils.dpToPx(200.0f)
                    val qrHeight = ScreenUtils.dpToPx(200.0f)
                    // Evaluates to null when encoding throws WriterException, in which case the
                    // ImageView is given no bitmap.
                    val img_QRCode1Bmp: Bitmap? = try {
                        val logoSize = qrWidth / 8
                        val hashmap = HashMap<EncodeHintType, Any>()
                        hashmap.put(EncodeHintType.CHARACTER_SET, "utf-8")
                        // The highest error-correction level lets the code stay readable with its
                        // centre covered by the logo, and zero margin removes the blank border
                        // around it.
                        hashmap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H)
                        hashmap.put(EncodeHintType.MARGIN, 0)

                        val multiFormatWriter = QRCodeWriter()
                        val bitMatrix =
                            multiFormatWriter.encode(finalUrl, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hashmap)
                        val matrixWidth = bitMatrix.o()
                        val matrixHeight = bitMatrix.k()
                        val centerX = (matrixWidth / 2f).toInt()
                        val centerY = (matrixHeight / 2f).toInt()

                        val logoMatrix = Matrix()
                        // Scales the logo to twice logoSize on each side; with qrWidth 600 px,
                        // logoSize is 75 and the logo becomes 150 by 150 px.
                        logoMatrix.setScale(logoSize * 2f / logoBitmap.width, logoSize * 2f / logoBitmap.height)

                        val croppedLogo =
                            Bitmap.createBitmap(
                                logoBitmap,
                                0,
                                0,
                                logoBitmap.width,
                                logoBitmap.height,
                                logoMatrix,
                                false
                            )
                        val pixels = IntArray(qrWidth * qrHeight)
                        for (y in 0 until qrHeight) {
                            for (x in 0 until qrWidth) {
                                // Pixels strictly inside centerX ± logoSize and centerY ± logoSize
                                // take the logo; with centerX 300 and logoSize 75, x runs 226 to
                                // 374 and reads logo columns 1 to 149.
                                if (x > centerX - logoSize
                                    && x < centerX + logoSize
                                    && y > centerY - logoSize
                                    && y < centerY + logoSize
                                ) {
                                    // 获取图片上对应的像素点，在此位置绘制新的图片
                                    pixels[y * qrWidth + x] =
                                        croppedLogo.getPixel(x - centerX + logoSize, y - centerY + logoSize)
                                } else {
                                    // Everywhere else the result of bitMatrix.h picks opaque black
                                    // (true) or opaque white (false) as ARGB ints, stored
                                    // row-major at y * qrWidth + x.
                                    pixels[y * qrWidth + x] = if (bitMatrix.h(x, y)) -0x1000000 else -0x1
                                }
                            }
                        }
                        Bitmap.createBitmap(pixels, 0, qrWidth, qrWidth, qrHeight, Bitmap.Config.ARGB_8888)
                    } catch (e: WriterException) {
                        e.printStackTrace()
                        null
                    }
                    (mContentView.findViewById<View>(R.id.img_QRCode) as ImageView).setImageBitmap(img_QRCode1Bmp)

                    forPop = Bitmap.createBitmap(
                        ScreenUtils.screenWidth(),
                        ScreenUtils.screenHeight(),
                        Bitmap.Config.ARGB_8888
                    )

                    //利用bitmap生成画布
                    val canvas = Canvas(forPop)
                    //设置canvas抗锯齿
                    val paintFlagsDrawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                    // The draw filter turns on anti-aliasing and bitmap filtering for everything
                    // the layout draws, smoothing the scaled background and QR image.
                    canvas.drawFilter = paintFlagsDrawFilter
                    mContentView.draw(canvas)
                } catch (e: Exception) {
                    Timber.tag("WXInvitation").e(e)
                }

                // Saving is skipped when the web page has been detached in the meantime or when
                // drawing failed.
                if (webView.isAttachedToWindow && forPop != null) {
                    shareUntil.saveBitmap(forPop)
                }

            } catch (e: Throwable) {
                Timber.b("Create SharePicture fail:${e.message}")
            }
        }

    }
}
