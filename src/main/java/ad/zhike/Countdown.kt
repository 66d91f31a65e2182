package ad.zhike

import android.view.View
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Counts [seconds] down on [text], the [close] control hidden until the count ends. */
suspend fun countdown(seconds: Int, text: TextView?, close: View) {
    for (left in seconds downTo 1) {
        withContext(Dispatchers.Main) {
            close.visibility = View.GONE
            text?.visibility = View.VISIBLE
            text?.text = left.toString()
        }
        delay(1000)
    }
    withContext(Dispatchers.Main) {
        text?.visibility = View.GONE
        close.visibility = View.VISIBLE
    }
}
