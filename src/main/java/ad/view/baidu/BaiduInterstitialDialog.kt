/*
 * Builds a dialog that renders one Baidu native response as a large image, ad and Baidu logos, a
 * title and a description. Clicks on the image, title or description go to the response's
 * handleClick. The SDK interaction listener maps clicks and exposure to DialogCallback.onClick and
 * onShow. Any dismissal, from the dislike icon or from cancel(), reaches onClose through the one
 * listener set in init; the public listener setters are overridden to do nothing.
 */
package ad.view.baidu

import download.utils.AdLogger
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
import com.baidu.mobad.feeds.NativeResponse
import kotlin.math.roundToInt
import selviria.ad.R

/**
 * 百度插屏广告自定义dialog
 * @ClassName BaiduInterstitialDialog
 */
class BaiduInterstitialDialog(
    context: Context,
    data: NativeResponse,
    callback: DialogCallback
) : Dialog(context, R.style.link_insert_dialog) {

    interface DialogCallback {
        fun onShow(view: ViewGroup)
        fun onClose()
        fun onClick(view: View)
    }

    private var callback = callback

    init {
        // With onBackPressed empty, neither the back key nor an outside touch closes the dialog;
        // only the dislike icon or code does.
        setCancelable(false)
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.link_baidu_ad, null) as ViewGroup
        setContentView(contentView)


        //取消按钮
        val dislike = contentView.findViewById<View>(R.id.baidu_dislike_icon_img)
        // dismiss runs the dismiss listener installed in init, so onClose fires.
        dislike.setOnClickListener {
            dismiss()
        }
        val img = contentView.findViewById<ImageView>(R.id.baidu_large_img)
        loadImage(img, data.imageUrl)

        val adLogoImg = contentView.findViewById<ImageView>(R.id.baidu_ad_logo)
        loadImage(adLogoImg, data.adLogoUrl)

        val baiduLogo = contentView.findViewById<ImageView>(R.id.baidu_logo)
        loadImage(baiduLogo, data.baiduLogoUrl)


        //百度logo点击事件
        setUnionLogoClick(baiduLogo, data)
        val title = contentView.findViewById<TextView>(R.id.baidu_title)
        val desc = contentView.findViewById<TextView>(R.id.baidu_desc)
        title.text = data.title
        desc.text = data.desc
        AdLogger.tag("BaiduInterstitialDialog").log("title = ${data.title}")
        AdLogger.tag("BaiduInterstitialDialog").log("desc = ${data.desc}")

        img.setOnClickListener {
            data.handleClick(it)
        }
        title.setOnClickListener {
            data.handleClick(it)
        }
        desc.setOnClickListener {
            data.handleClick(it)
        }
        // Image width is the screen width minus 20dp.
        var pw = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(20F)
        var height = 0F
        // Height keeps the ad image's aspect ratio; example: pw 1060, picture 1280x720 gives
        // 1060/1280*720 = 596.25, rounded to 596. Without both dimensions the image is square.
        if (data.mainPicWidth > 0 && data.mainPicHeight > 0) {
            height = (pw / data.mainPicWidth) * data.mainPicHeight//按广告返回的图片大小适配显示
        } else {
            height = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(20F)//默认正方形
        }
        // Creates FrameLayout params when the image has none, otherwise edits the existing ones in
        // place.
        if (img.layoutParams == null) {
            img.layoutParams =
                FrameLayout.LayoutParams(pw.roundToInt(), height.roundToInt())
        } else {
            img.layoutParams.width = pw.roundToInt()
            img.layoutParams.height = height.roundToInt()
        }

        // register for interaction
        data.registerViewForInteraction(contentView, object : NativeResponse.AdInteractionListener {
            override fun onAdClick() {
                this@BaiduInterstitialDialog.callback.onClick(img)
            }

            override fun onADExposed() {
                this@BaiduInterstitialDialog.callback.onShow(contentView)
            }

            override fun onADStatusChanged() {
            }

            override fun onAdUnionClick() {
            }
        })

        // Calls super's setter, because this class's own override ignores every listener.
        super.setOnDismissListener {
            this@BaiduInterstitialDialog.callback.onClose()
        }
    }

    private fun setUnionLogoClick(baiduLogo: View, nrAd: NativeResponse) {
        baiduLogo.setOnClickListener {
            nrAd.unionLogoClick()
        }
    }

    /**
     * Ignores outside listeners, so the onClose listener from init stays in place.
     */
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {

    }

    /**
     * Outside show listeners are ignored too; the show is reported through the SDK exposure event
     * instead.
     */
    override fun setOnShowListener(listener: DialogInterface.OnShowListener?) {

    }

    override fun onBackPressed() {
        // back key does not close the dialog
    }
}
