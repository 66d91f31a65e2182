package ad

import ad.repository.AdLoadResult
import android.view.ViewGroup

/**
 * Shows loaded ads in their containers.
 */
class AdViewPool private constructor() {

    /** Shows the ad of [result] in [container]; null when the result has none. */
    fun showFromAdWorkInfo(result: AdLoadResult, container: ViewGroup): AdView? {
        val ad = result.view ?: return null
        ad.loadAD(container, false)
        return ad
    }

    companion object {
        @JvmField
        val instance = AdViewPool()
    }
}
