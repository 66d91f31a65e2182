/*
 * Requests one template ad through a FoxCustomerTm client and turns the parsed answer into a ready
 * large ad view for the base producer. preload records the settings, then requestTemplateAd starts
 * the request for the configured position id and user id. The listener reports an empty answer, or
 * one that parses to null, as onLoadFailed and an SDK error as onAdLoadError. Otherwise it builds
 * the view with getLargeAdView.
 */
package selviria.ad.tuia.preload

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.repository.AdConfigManager
import download.utils.AdConstants

import android.text.TextUtils
import android.util.Log

import com.mediamain.android.view.FoxCustomerTm
import com.mediamain.android.view.bean.FoxResponseBean
import com.mediamain.android.view.bean.MessageData
import com.mediamain.android.view.interfaces.FoxNsTmListener

import selviria.ad.tuia.R
import ad.view.tuia.getLargeAdView

class TuiaTemplateAdProducer : BaseAdProducer() {

    private fun requestTemplateAd(preload: Int, mWidth: Float, mHeight: Float) {

        var customerTm: FoxCustomerTm? = FoxCustomerTm(AdViewFactory.instance.app)

        customerTm?.setAdListener(object : FoxNsTmListener {
            override fun onReceiveAd(p0: String?) {
                // A null or empty response fails the load, which frees the slot.
                if (TextUtils.isEmpty(p0)) {
                    onLoadFailed()
                    return
                }

                // Runs for every non-empty answer before parsing, so it fires even when parsing
                // later yields null and the load fails.
                onLoaded.invoke()

                val dataBean =
                    AdConfigManager.instance.getGson().fromJson(p0, FoxResponseBean.DataBean::class.java)
                // An answer with no ad in it fails the load too, rather than caching an empty view.
                if (dataBean == null) {
                    onLoadFailed()
                    return
                }
                val tuiaAdViewBuilder = getLargeAdView(dataBean)
                // The tags carry the parsed ad and its client along with the view, so code holding
                // only the view can read both back.
                tuiaAdViewBuilder.setTag(R.id.adview_ad_data1, dataBean)
                tuiaAdViewBuilder.setTag(R.id.adview_ad_data2, customerTm)
                onAdLoaded(tuiaAdViewBuilder)
            }

            override fun onFailedToReceiveAd(p0: Int, p1: String?) {
                Log.d("TuiaTemplateAd", "onFailedToReceiveAd==" + p1)
                onAdLoadError(p0, p1)
            }


            override fun onAdActivityClose(p0: String?) {
                Log.d("TuiaTemplateAd", p0 ?: "")
            }

            override fun onAdMessage(p0: MessageData?) {

            }
        })

        customerTm?.loadAd(adConfig.posid.toInt(), "${AdConstants.userId}")
    }

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)
        setPreapply(contentObj.preapply ?: 0)
        requestTemplateAd(adConfig.preload ?: 1, mWidth, mHeight)

    }

}
