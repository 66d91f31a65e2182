/*
 * Plays the rewarded video for the guessing page from the "tc_jingcai_video1" placement and
 * ignores the params. When a strategy exists, the ad is shown in the container after a successful
 * load, and its reward records two analytics events before calling the page's "guessAdCallback".
 * Without a strategy, that handler is called at once.
 */
package com.zm.module.task.component

import ad.AdViewPool
import ad.AdViewFactory
import ad.repository.AdConfigManager
import androidx.fragment.app.Fragment
import android.view.ViewGroup
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.zm.common.util.ToastUtils
import helpers.EventTracker
import wendu.WVJBWebView

class GuessVideoHandler<T, R>(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(params: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val configManager = AdConfigManager.instance
            if (configManager.hasUnusualConfig()) {
                // An unusual ad config stops here with no reply to the page.
                return
            }
            ToastUtils.show("正在加载视频")

            if (configManager.hasAvailableStrategy("tc_jingcai_video1")) {
                val adCacheStatusData = AdViewFactory.instance.requestAd("tc_jingcai_video1")
                adCacheStatusData?.observe(fragment) {
                    if (it != null && it.isSuccess()) {
                        val adViewManager = AdViewPool.instance
                        val adView = adViewManager.showFromAdWorkInfo(it, container)
                        adView?.onReward {
                            // Both analytics records happen only on reward, never on the
                            // no-strategy path.
                            EventTracker.track(
                                "user_action",
                                listOf("null", "open_box_video_play_success", "null", "null")
                            )
                            BigDataReportV2.report(
                                BigDataReportKey.DAILY_QUIZ_EN.value, "bx_s"
                            )
                            webView.callHandler("guessAdCallback")
                        }
                    }
                }
            } else {
                webView.callHandler("guessAdCallback")
            }
            // Replies "1" once the request starts, before any reward; any throw replies "0".
            callback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
