/*
 * Follows the same flow as the sign-in video handler, but the page passes a taskId that is sent
 * back through videoAdCallback. That happens after the reward, or at once when no strategy exists.
 * The web view may be null, in which case the call to the page is skipped without notice.
 */
package com.zm.module.task.component

import ad.AdViewFactory
import ad.AdViewPool
import ad.repository.AdConfigManager
import ad.repository.AdLoadResult
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.zm.common.util.ToastUtils
import org.json.JSONObject
import wendu.WVJBWebView

class VideoAdHandler<T, R>(
    private val fragment: Fragment,
    private val group: ViewGroup,
    private val webView: WVJBWebView?
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(message: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val adConfigManager = AdConfigManager
            if (adConfigManager.hasUnusualConfig()) return
            // message must be a JSON object string with an integer taskId; otherwise JSONObject
            // throws, and the catch below answers "0" before any toast or ad request.
            val taskId = JSONObject(message.toString()).getInt("taskId")
            ToastUtils.show("正在加载视频")

            if (adConfigManager.hasAvailableStrategy("tc_task_video1")) {
                AdViewFactory.requestAd("tc_task_video1")?.observe(fragment, Observer<AdLoadResult> {
                    if (it != null && it.isSuccess()) {
                        AdViewPool.instance.showFromAdWorkInfo(it, group)?.onReward {
                            webView?.callHandler("videoAdCallback", taskId)
                        }
                    }
                })
            } else {
                webView?.callHandler("videoAdCallback", taskId)
            }

            callback.onResult("1")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            callback.onResult("0")
        }
    }

}
