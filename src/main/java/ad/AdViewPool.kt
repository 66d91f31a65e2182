package ad

import ad.repository.AdLoadResult
import android.view.View
import android.view.ViewGroup

/**
 * Shows loaded ads in their containers.
 */
class AdViewPool private constructor() {

    /** Puts the ad of [result] into [container]; null when the result has none. */
    fun showFromAdWorkInfo(result: AdLoadResult, container: ViewGroup): AdView? {
        val ad = result.view ?: return null
        if (ad is View) {
            (ad.parent as? ViewGroup)?.removeView(ad)
            container.removeAllViews()
            container.addView(ad)
        }
        return ad
    }

    companion object {
        val instance by lazy { AdViewPool() }
    }
}
