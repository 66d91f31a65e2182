/*
 * Base class for link ads that open a landing page on click. Subclasses set landing_page in create
 * and call doClick from their click handler. doClick reports the click, then starts
 * DownloadEntrance with the page, the tag, the ssp name, the strategy and the container's String
 * tag, and finally reports the interaction.
 */
package ad.view.link

import ad.BaseAdView
import ad.repository.AdEventReporter
import download.utils.DownloadEntrance

import android.view.View

import kotlin.reflect.KClass

open class LinkBCAdView : BaseAdView() {

    var landing_page: String? = null

    fun checkBC() {
        adLoadedCallBack.invoke()
    }

    fun doClick(
        v: View?,
        tag: String = "zhike",
        clazz: KClass<out Any>
    ) {
        adClickCallBack.invoke()
        // With no landing page, view or context, only the click and interaction reports happen.
        landing_page?.let {
            v?.apply {
                v.context?.apply {
                    DownloadEntrance()
                        .startDownload(
                            this,
                            clazz,
                            it,
                            tag,
                            this@LinkBCAdView.sspName,
                            this@LinkBCAdView.strategyId,
                            this@LinkBCAdView.container?.tag as? String
                        )
                }
            }
        }

        AdEventReporter.onInteract(this@LinkBCAdView.container)
    }
}
