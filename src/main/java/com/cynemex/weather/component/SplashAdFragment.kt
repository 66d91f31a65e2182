package com.cynemex.weather.component

import ad.AdView
import ad.AdViewFactory
import ad.AdViewPool
import ad.data.AdStatusWatcher
import ad.repository.AdConfigManager
import ad.repository.AdLoadResult
import ad.view.ks.KsSplashHelper

import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.cynemex.weather.R
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseFragment
import com.zm.common.util.Logger

import configs.Constants

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import repository.PageTrackRepository

@Route(path = "/app/splashAd")
class SplashAdFragment : BaseFragment() {
    private val TAG = "SplashAdFragment"
    private var adView: AdView? = null  // 用来销毁广告用
    private val handler = Handler()

    // 用于通知页面展示广告了
    private val resultLiveData = MutableLiveData<AdLoadResult>()
    private var liveData: LiveData<AdLoadResult>? = null
    private var observer: Observer<AdLoadResult>? = null

    private fun scheduleTimeout(time: Long) {
        Logger.tag("adlog").d("delay jump , $time")

        handler.postDelayed({
            if (router.currentFragment() == this) {
                Logger.tag("adlog").d("请求加载时长超过6s , 进入开屏")
                observer?.let {
                    Logger.tag("adlog").d("删除广告状态监听")
                    liveData?.removeObserver(it)
                    resultLiveData.removeObserver(it)
                }
                val splashContainerView =
                    requireView().findViewById<FrameLayout>(R.id.container_splash_ad)
                splashContainerView.visibility = View.GONE
                jumpNext()
            }
        }, time)
    }

    private fun jumpNext() {
        Logger.tag("HotStartTag").d("SplashAdFragment jumpNext isHotstartBack")
        AdViewFactory.preload()
        router.navigate("/app/index")
    }

    private fun loadSplash() {
        var startTime = SystemClock.elapsedRealtime()
        val liveData = AdViewFactory.requestAd(
            "tc_kaiping1"
        )
        liveData.watch(object : AdStatusWatcher<AdLoadResult>() {
            override fun onChanged(data: AdLoadResult?) {
                Logger.tag("adlog").d("广告加载成功 ， 删除延迟消息")
                handler.removeCallbacksAndMessages(null)
                val costTime = SystemClock.elapsedRealtime() - startTime
                Logger.tag("adlog").d("广告加载成功 ， 耗时 ： $costTime")
                Logger.tag("adlog").d("剩余进入开屏时间 ： ${6000 - costTime}")
                resultLiveData.postValue(data)
            }
        })
        observer = object : Observer<AdLoadResult> {
            override fun onChanged(data: AdLoadResult?) {
                if (data != null && data.isSuccess()) {
                    this@SplashAdFragment.liveData?.removeObservers(this@SplashAdFragment)
                    KsSplashHelper.wrapper(
                        requireView().findViewById<FrameLayout>(R.id.container_splash_ad),
                        childFragmentManager
                    )
                    adView = AdViewPool.instance.showFromAdWorkInfo(
                        data, requireView()
                            .findViewById(R.id.container_splash_ad)
                    )
                    AdViewFactory.preload()
                    val costTime = SystemClock.elapsedRealtime() - startTime
                    Logger.tag("adlog").d("广告加载成功 2， 耗时 ： $costTime")
                    var surplusTime = 6000 - costTime
                    Logger.tag("adlog").d("剩余进入开屏时间 2： $surplusTime")
                    if (surplusTime < 3000) {
                        surplusTime = 3000
                    }
                    // 剩余等待时间不低于3s
                    scheduleTimeout(surplusTime)
                    adView?.onAdClose {
                        Logger.tag("adlog").d("广告关闭了")
                        jumpNext()
                    }
                    adView?.onAdShow {
                        Logger.tag("adlog").d("广告展示了")
                        // 关闭刚才的延迟
                        handler.removeCallbacksAndMessages(null)
                    }
                    adView?.onNoAD {
                        jumpNext()
                    }
                } else {
                    jumpNext()
                }
            }
        }
        resultLiveData.observeForever(observer!!)
    }

    private fun loadHotSplash() {
        var startTime = SystemClock.elapsedRealtime()
        liveData = AdViewFactory.requestAd(
            "tc_kaiping1"
        )
        observer = object : Observer<AdLoadResult> {
            override fun onChanged(data: AdLoadResult?) {
                if (data != null && data.isSuccess()) {
                    Logger.tag("HotStartTag").d("Observer")
                    KsSplashHelper.wrapper(
                        requireView().findViewById<FrameLayout>(R.id.container_splash_ad),
                        childFragmentManager
                    )

                    liveData?.removeObservers(this@SplashAdFragment)
                    adView = AdViewPool.instance.showFromAdWorkInfo(
                        data, requireView()
                            .findViewById(R.id.container_splash_ad)
                    )
                    Logger.tag("adlog").d("广告加载成功 ， 删除延迟消息")
                    handler.removeCallbacksAndMessages(null)
                    AdViewFactory.preload()
                    val costTime = SystemClock.elapsedRealtime() - startTime
                    Logger.tag("adlog").d("广告加载成功 ， 耗时 ： $costTime")
                    val surplusTime = 6000 - costTime
                    Logger.tag("adlog").d("剩余进入开屏时间 ： $surplusTime")
                    val mintime: Long
                    if (surplusTime in 1..1000) {
                        mintime = surplusTime + 2000
                    } else {
                        mintime = 3000
                    }
                    scheduleTimeout(mintime)
                    adView?.onAdShow {
                        Logger.tag("adlog").d("广告展示了")
                        // 关闭刚才的延迟
                        handler.removeCallbacksAndMessages(null)
                    }
                    adView?.onAdClose {
                        Logger.tag("adlog").d("广告关闭了")
                        jumpNext()
                    }
                    adView?.onNoAD {
                        jumpNext()
                    }
                } else {
                    jumpNext()
                }
            }
        }
        liveData?.observeForever(observer!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = LayoutInflater.from(context).inflate(
            R.layout.fragment_splash_ad,
            container, false
        )
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adView?.destroy()
        Logger.tag("adlog").d("开屏页面关闭")
        PageTrackRepository.onPageEnd("kaiping_ad_page")
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        PageTrackRepository.onPageStart("kaiping_ad_page")

        if (Constants.shouldSkipSplashAd()) {
            jumpNext()
            return
        }
        // 这里需要判断 ， 只有在配置中开启了才去请求广告
        if (AdConfigManager.instance.hasUnusualConfig()) {
            Logger.tag("SplashAdToMain").d("黑名单")
            jumpNext()
            return
        } else {
            var isEnableProId = AdConfigManager.instance.hasAvailableStrategy("tc_kaiping1")
            if (!isEnableProId) {
                Logger.tag("HotStartTag").d("开屏广告所有计划的单uv结束")
                jumpNext()
                return
            }
        }
        // 延迟6s跳转
        scheduleTimeout(6000L)

        // 启动4s 后触发预加载
        GlobalScope.launch {
            delay(4000)
            Logger.tag("adlog").d("4s后开启预加载")
            AdViewFactory.preload()
        }

        loadSplash()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(SplashAdFragment::class.java.getSimpleName())
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(SplashAdFragment::class.java.getSimpleName())
    }
}
