/*
 * The page names both the ad placement ("video_pos") and the handler to call back ("callBack").
 * The ad for that placement is shown in the container, and the named handler is called on reward,
 * or right away when AdConfigManager has no strategy for the placement.
 */
package com.zm.module.task.component

import ad.AdViewPool
import ad.AdViewFactory
import ad.repository.AdConfigManager
import androidx.fragment.app.Fragment
import android.view.ViewGroup
import com.zm.common.util.ToastUtils
import org.json.JSONObject
import wendu.WVJBWebView

/**
 * 播放视频
 */
class VideoCallbackHandler<T, R>(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(params: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {

            val configManager = AdConfigManager.instance
            if (configManager.hasUnusualConfig()) {
                return
            }

            val json = JSONObject(params.toString())
            // Both keys are required; a missing one throws before the toast, and the reply is "0".
            val callBack = json.getString("callBack")
            val videoPos = json.getString("video_pos")

            ToastUtils.show("正在加载视频")

            if (configManager.hasAvailableStrategy(videoPos)) {
                val cacheStatusData = AdViewFactory.instance.requestAd(videoPos)
                cacheStatusData?.observe(fragment) {
                    if (it != null && it.isSuccess()) {
                        val adViewPool = AdViewPool.instance
                        val adView = adViewPool.showFromAdWorkInfo(it, container)
                        adView?.onReward {
                            webView.callHandler(callBack)
                        }
                    }
                }
            }else {
                webView.callHandler(callBack)
            }
            // "1" is sent when the request starts, not when the reward fires.
            callback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
