/*
 * A process-wide map ties a ViewGroup to one object, which unWrapper returns once and removes.
 */
package ad.view.ks

import android.view.ViewGroup

import java.util.HashMap

object KsSplashHelper {
    private val map = HashMap<ViewGroup, Any>()
    fun wrapper(viewGroup: ViewGroup, any: Any) {
        map[viewGroup] = any
    }

    fun unWrapper(viewGroup: ViewGroup): Any? {
        return map.remove(viewGroup)
    }
}
