package download.utils

import android.view.View
import android.view.ViewGroup

object AdViewUtils {
    /** Takes [view] out of its parent, so it can be shown elsewhere. */
    fun removeFromParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }
}
