/*
 * Adds one image slot for a large picture to the base holder.
 */
package ad.view.tuia

import android.widget.ImageView

class LargeAdViewHolder : AdViewHolder() {
    var mLargeImage: ImageView? = null
}
