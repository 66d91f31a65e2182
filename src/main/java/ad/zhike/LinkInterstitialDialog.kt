/*
 * Shows a link ad as a non-cancelable dialog whose main image is sized to the screen and whose
 * events are forwarded to a Callback2. The constructor inflates the layout, loads and sizes the
 * image, and starts a countdown on a background coroutine. It also installs its own show and
 * dismiss listeners through super, because the public setters are overridden to do nothing. As a
 * result, callers cannot replace these listeners, and the back key is ignored.
 */
package ad.zhike

import ad.data.LinkAdEntity
import download.utils.loadImage

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.zm.common.util.ScreenUtils

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import selviria.ad.R

class LinkInterstitialDialog(context: Context, data: LinkAdEntity, callback: Callback2) :
    Dialog(context, R.style.link_insert_dialog) {
    private var callback: Callback2

    init {
        this.callback = callback
        setCancelable(false)
        val contentView = LayoutInflater.from(context).inflate(R.layout.link_interstilial_ad, null) as ViewGroup
        setContentView(contentView)
        val ad_dislike_icon = contentView.findViewById<View>(R.id.ad_dislike_icon_img)
        ad_dislike_icon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        val ad_large_img = contentView.findViewById(R.id.ad_large_img) as ImageView
        // data.main_img must be non-null, or the !! here throws.
        loadImage(ad_large_img, data.main_img!!.url)
        var imgW = data.main_img!!.w
        var imgH = data.main_img!!.h
        // The available width is the screen width minus 20 dp. The image uses its own width when
        // it is narrower than that, and the height keeps the image's aspect ratio. For example, on
        // a 1080-pixel-wide screen at density 3 the available width is 1020: a 600x400 image stays
        // 600x400, while a 2000x1000 image becomes 1020x510. If either dimension is missing, the
        // image becomes a square of the available width.
        var width: Float = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(20f)
        if (imgW != null && imgH != null) {
            if (imgW < ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(20f)) {
                width = imgW.toFloat()
            }
        }
        var height = if (imgW != null && imgH != null) width / imgW * imgH else ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(20f)
        // A view inflated with a null parent may have no layout params yet, so new FrameLayout
        // params are created. Otherwise the existing params are resized in place.
        if (ad_large_img.layoutParams == null) {
            ad_large_img.layoutParams = FrameLayout.LayoutParams(width.roundToInt(), height.roundToInt())
        } else {
            ad_large_img.layoutParams.width = width.roundToInt()
            ad_large_img.layoutParams.height = height.roundToInt()
        }
        ad_large_img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@LinkInterstitialDialog.callback.onClick(v)
            }
        })
        // A missing count_time is treated as 0. The countdown receives the counter text view and
        // the close icon, and runs on Dispatchers.Default.
        var count_time = data.count_time ?: 0
        val ad_dislike_count = findViewById<TextView>(R.id.ad_dislike_count)
        GlobalScope.launch(Dispatchers.Default) {
            countdown(
                count_time,
                ad_dislike_count,
                ad_dislike_icon
            )

        }
        // These calls go through super because this class's own setters discard their argument.
        super.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                this@LinkInterstitialDialog.callback.onClose()
            }
        })
        super.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface?) {
                this@LinkInterstitialDialog.callback.onShow(contentView)
            }
        })

    }



    /**
     * onClick receives taps on the main image, onClose fires on every dismissal, and onShow
     * receives the inflated root view.
     */
    interface Callback2 {
        fun onClick(v: View)
        fun onClose()
        fun onShow(contentView: ViewGroup)
    }


    // Listeners are set internally; listeners from outside are ignored
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
    }

    override fun setOnShowListener(listener: DialogInterface.OnShowListener?) {
    }

    // The back key does not close the ad
    override fun onBackPressed() {
    }
}
