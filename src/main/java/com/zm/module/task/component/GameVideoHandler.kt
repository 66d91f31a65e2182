/*
 * Plays a rewarded video for a game page and tells the page which reward to grant. If
 * AdConfigManager has a strategy for "tc_game_video1", the ad is requested and shown in the
 * container after a successful load, and the page's revive or spirit handler is called when the
 * reward fires; with no strategy, that handler is called at once.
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

class GameVideoHandler<T, R>(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(params: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val configManager = AdConfigManager.instance
            if (configManager.hasUnusualConfig()) {
                // An unusual ad config ends the call with no reply to the page.
                return
            }
            val json = JSONObject(params.toString())
            // Defaults to 0 when absent; only 1 selects gameReviveCallback, and any other value,
            // such as 0 or 2, selects gameSpiritCallback.
            var type = 0
            if (json.has("type")) {
                type = json.getInt("type")
            }

            ToastUtils.show("正在加载视频")

            if (configManager.hasAvailableStrategy("tc_game_video1")) {
                val adCacheStatusData = AdViewFactory.instance.requestAd("tc_game_video1")
                // A null or unsuccessful load shows nothing, and the page then gets no game
                // callback.
                adCacheStatusData?.observe(fragment) {
                    if (it != null && it.isSuccess()) {
                        val adViewManager = AdViewPool.instance
                        val adView = adViewManager.showFromAdWorkInfo(it, container)
                        adView?.onReward {
                            if (type == 1) {
                                webView.callHandler("gameReviveCallback")
                            } else {
                                webView.callHandler("gameSpiritCallback")
                            }
                        }
                    }
                }
            } else {
                if (type == 1) {
                    webView.callHandler("gameReviveCallback")
                } else {
                    webView.callHandler("gameSpiritCallback")
                }
            }
            // "1" means the request started, not that a reward was earned; a non-integer "type" or
            // bad JSON throws and answers "0".
            callback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
