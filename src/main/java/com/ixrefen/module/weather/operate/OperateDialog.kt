/*
 * Shows a popup whose look comes from the public fields a caller sets between newInstance and
 * showing it. The picture is loaded with Glide, the coin label appears only for a positive coin,
 * and the close button appears only when closeBtn is 1. Tapping the picture closes the popup and
 * then opens its url, if there is one. The caller's show and dismiss listeners are passed on to
 * the dialog.
 */
package com.ixrefen.module.weather.operate

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.cynemex.module.weather.R
import com.zm.common.router.Router

/**
 * The operation popup: the operator's picture (a tap opens its link), the coins it offers, and a
 * close button when the config has one (closeBtn 1).
 */
class OperateDialog : DialogFragment() {

    companion object {
        fun newInstance() = OperateDialog()
    }

    var coin = 0
    var adPos = ""
    var url = ""
    var popType = 0
    var popStyle = 0
    var popId = ""
    var closeBtn = 0
    var pic: String? = null
    var dismissListener: DialogInterface.OnDismissListener? = null
    var showListener: DialogInterface.OnShowListener? = null

    override fun getTheme(): Int = R.style.NoBackGroundDialog

    /**
     * showListener is read only here, when the view is built, so a listener assigned after that is
     * never attached.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.setOnShowListener(showListener)
        return inflater.inflate(R.layout.dialog_operate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val image = view.findViewById<ImageView>(R.id.operate_pic)
        Glide.with(this).load(pic).into(image)
        image.setOnClickListener {
            // An empty url only closes the popup; Router.openUrl opens a path starting with "/" as
            // an app page and sends any other link to the browser.
            dismissAllowingStateLoss()
            if (url.isNotEmpty()) Router.openUrl(url)
        }
        view.findViewById<TextView>(R.id.operate_coin).apply {
            // For example, a coin of 0 hides the label, and a coin of 50 shows "+50金币".
            visibility = if (coin > 0) View.VISIBLE else View.GONE
            text = "+${coin}金币"
        }
        view.findViewById<View>(R.id.operate_close).apply {
            // Any closeBtn other than 1, including the default 0, hides the button.
            visibility = if (closeBtn == 1) View.VISIBLE else View.GONE
            setOnClickListener { dismissAllowingStateLoss() }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the fragment's own dismiss handling, whether the picture or the close button
        // closed the popup.
        dismissListener?.onDismiss(dialog)
    }
}
