package ad.view.ks

import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager

/**
 * The Kuaishou SDK's load manager, through which the Kuaishou views and producers request ads.
 */
object KSAdManagerHolder {
    @JvmStatic
    fun getLoadManager(): KsLoadManager? = KsAdSDK.getLoadManager()
}
