/*
 * Requests one template ad through a FoxCustomerTm client and hands this preloader, not a view, to
 * the base producer once the answer parses. preload records the settings through the base class,
 * then requestTemplateAd builds a fresh client, attaches a listener and starts the request for the
 * configured position id and the current user id. The listener's callbacks then choose between
 * onAdLoaded, onLoadFailed and onAdLoadError.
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

class TuiaTemplateAdPreloader : BaseAdProducer() {
    /**
     * Replaced on every request, so it holds the client whose listener reports the latest load.
     */
    lateinit var mOxCustomerTm: FoxCustomerTm
    lateinit var mDataBean: FoxResponseBean.DataBean

    private fun requestTemplateAd(preload: Int, mWidth: Float, mHeight: Float) {

        mOxCustomerTm = FoxCustomerTm(AdViewFactory.instance.app)

        mOxCustomerTm.setAdListener(object : FoxNsTmListener {
            override fun onReceiveAd(p0: String?) {
                if (TextUtils.isEmpty(p0)) {
                    onLoadFailed()
                    return
                }
                val dataBean: FoxResponseBean.DataBean? =
                    AdConfigManager.instance.getGson().fromJson(p0, FoxResponseBean.DataBean::class.java)
                // Success is reported only with a parsed ad, so a taker always finds mDataBean set.
                if (dataBean != null) {
                    mDataBean = dataBean
                    onAdLoaded(this@TuiaTemplateAdPreloader)
                } else {
                    onLoadFailed()
                }
            }

            // SDK-side failures pass their code and message on unchanged, while empty or
            // unparseable answers go to onLoadFailed instead.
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

        // posid must be a decimal integer string, or toInt throws before any request is made.
        mOxCustomerTm.loadAd(adConfig.posid.toInt(), "${AdConstants.userId}")
    }

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)
        (contentObj.preload ?: 1).toInt()
        setPreapply(contentObj.preapply ?: 0)
        requestTemplateAd(1, mWidth, mHeight)
    }

}
