package download.utils

import android.widget.ImageView
import com.bumptech.glide.Glide

/** Shows the picture at [url] in [view]. */
fun loadImage(view: ImageView, url: String?) {
    if (url.isNullOrEmpty()) return
    Glide.with(view.context).load(url).into(view)
}
