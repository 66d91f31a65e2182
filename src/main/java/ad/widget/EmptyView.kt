package ad.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * An invisible view put into an ad's view ([parent]): it tells its listener once, when it first
 * reaches the window with the ad's view.
 */
class EmptyView(context: Context, parent: ViewGroup) : View(context) {
    interface ExposureListener {
        fun show()
    }

    private var call: ExposureListener? = null

    fun setCall(listener: ExposureListener) {
        call = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        call?.show()
        call = null
    }
}
