/*
 * Bridges a web page's request for a sign-in video ad to the ad module. The handler checks the ad
 * configuration and requests the tc_task_video1 placement when a strategy exists. It then calls
 * the page's signInVideoAdCallback either after the reward or at once when no strategy is
 * available.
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
import wendu.WVJBWebView

class SignInVideoHandler<T, R>(
    private val fragment: Fragment,
    private val group: ViewGroup,
    private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(message: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val adConfigManager = AdConfigManager
            // Returns without calling callback at all, so the page gets neither "1" nor "0" in
            // this case.
            if (adConfigManager.hasUnusualConfig()) return
            ToastUtils.show("正在加载视频")

            if (adConfigManager.hasAvailableStrategy("tc_task_video1")) {
                AdViewFactory.requestAd("tc_task_video1")?.observe(fragment, Observer<AdLoadResult> {
                    if (it != null && it.isSuccess()) {
                        AdViewPool.instance.showFromAdWorkInfo(it, group)?.onReward {
                            webView.callHandler("signInVideoAdCallback")
                        }
                    }
                })
            } else {
                webView.callHandler("signInVideoAdCallback")
            }

            // "1" only means the request was started; the ad result reaches the page later through
            // signInVideoAdCallback.
            callback.onResult("1")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            callback.onResult("0")
        }
    }
}
