/*
 * Fragment routed at /module_task/page_x5 that hosts an X5 WVJBWebView, set up and loaded through
 * WVJBWebX5ViewHelper. When the URL is a task page, it also adds floating red-packet views and a
 * FoxWallView ad. onFragmentFirstVisible drives the flow: it configures and loads the page and
 * applies the toolbar arguments. For task URLs it then calls initFloatAdClicks, which wires the
 * clicks and starts observeRedPackage. The WeatherViewModel LiveData decides which float views
 * show and whether they animate. A tap runs a rewarded ad through loadFloatRedAd, and a credited
 * reward leads to ExchangeDialog. redPackageList and animatorSet are shared across these steps.
 */
package com.zm.module.task.component

import ad.AdViewFactory
import ad.AdViewPool
import ad.repository.AdConfigManager

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.mediamain.android.view.FoxWallView
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.umeng.analytics.MobclickAgent
import com.cynemex.module.weather.view.ProgressView
import com.zm.common.BaseFragment
import com.zm.common.router.Router
import com.zm.common.util.StringUtils
import com.zm.common.util.ToastUtils
import com.zm.module.task.R

import component.ExchangeDialog

import configs.AppEnvironment
import configs.Constants

import kotlin.jvm.internal.Ref

import livedata.AppEventBus
import livedata.WxBindStateLiveData

import service.weather.FloatRedPackageList
import com.cynemex.module.weather.viewmodel.WeatherViewModel

import utils.ReportUtils

import wendu.WVJBWebView

import helpers.EventTracker
import repository.PageTrackRepository

/**
 * Declared open so it can be subclassed. If url is empty, onFragmentFirstVisible falls back to the
 * "url" argument.
 */
@Route(path = "/module_task/page_x5")
open class X5WebViewPageFragment : BaseFragment() {
    @JvmField
    @Autowired
    var url = ""
    /**
     * Only the latest float animation is kept. Each animateFloatView call overwrites it, and
     * onDestroyView cancels whatever it holds.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * Lazy, so the fragment-scoped ViewModel is created on first use, after the fragment is
     * attached.
     */
    private val weatherViewModel by lazy {
        ViewModelProviders.of(this).get(WeatherViewModel::class.java)
    }

    /**
     * Set only by the observeRedPackage observer, and only when info is present, status is
     * non-zero and ads are not hidden. Float clicks do nothing while it is null.
     */
    private var redPackageList: FloatRedPackageList? = null

    /**
     * onRequestPermissionsResult ignores every other request code.
     */
    private val permissionRequestCode = 1


    /**
     * The view slides across the screen and back, stopping short of the far edge by the dp_53
     * dimension. Example: on a 1080 px screen with the dimension resolving to 160 px, the target
     * is 920 for a left view and -920 for a right one.
     */
    private fun animateFloatView(view: View, isLeft: Boolean, isSlowMove: Boolean, delay: Int = 1000) {
        val distanceToMove = if (isLeft) {
            // 前进（从左向右移动）：目标 X 坐标是屏幕宽度减去视图宽度
            resources.displayMetrics.widthPixels - resources.getDimension(R.dimen.dp_53)
        } else {
            // 后退（从右向左移动）：目标 X 坐标是负屏幕宽度加上视图宽度
            -resources.displayMetrics.widthPixels + resources.getDimension(R.dimen.dp_53)
        }

        // The keyframes run 0 to distance to 0, so each cycle ends where it began. In REVERSE
        // repeat the cycle replays the same path, and the view never rests off its start.
        val translationX = PropertyValuesHolder.ofFloat("translationX", 0f, distanceToMove, 0f)
        val animators = mutableListOf<Animator>()
        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, translationX)
        objectAnimator.duration = if (isSlowMove) 8000 else 5000 // 移动的动画时长
        objectAnimator.repeatCount = ValueAnimator.INFINITE
        objectAnimator.repeatMode = ValueAnimator.REVERSE
        // startDelay applies once, before the first cycle, not between the repeats.
        objectAnimator.startDelay = delay.toLong()
        animators.add(objectAnimator)
        // A new set is created on each call. An animation started earlier is not cancelled here.
        animatorSet = AnimatorSet()
        animatorSet?.playTogether(animators)
        animatorSet?.start()

    }

    private fun appendGoindexParam(url: String): String {
        if (url.indexOf("goindex=true") > 0) {
            return url
        }
        val goindexParam = if (url.indexOf("?") > 0) "&goindex=true" else "?goindex=true"
        return url + goindexParam
    }

    /**
     * Does nothing while detached. Settings are changed after the helper's setup call, so they
     * override anything setup may have set.
     */
    private fun setupWebView() {
        if (context == null) return

        // ProgressChromeClient is handed in here so page loading progress drives progressView.
        WVJBWebX5ViewHelper.instance.setup(this, requireView().findViewById(R.id.webview), ProgressChromeClient())

        val settings = requireView().findViewById<WVJBWebView>(R.id.webview).settings
        settings.allowFileAccess = true
        //开启webview的缓存
        settings.setAppCacheEnabled(true)
        //设置缓存模式:
        // webview 默认使用LOAD_DEFAULT这个缓存策略,
        // 此时，如果本地有缓存，就获取缓存。如果缓存不存在或者缓存过期了，就发网络请求去获取新的数据
        settings.setCacheMode(-1);
    }


    /**
     * location_state 0 picks the left container; any other value, including null info, picks the
     * right one. The branches differ only in view IDs. In the left branch isLeft is always true,
     * and in the right branch it is always false. So a left view drifts rightwards and a right
     * view drifts leftwards. The container is shown even when list is empty; then only the image
     * and coin are skipped.
     */
    private fun showFloatAd(entity: FloatRedPackageList) {
        context?.let {
            //location_state 为 0 时展示左侧，否则展示右侧
            if (entity.info?.location_state != null && entity.info!!.location_state == 0) {
                //展示左侧
                requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.VISIBLE
                if (!entity.list.isNullOrEmpty()) {
                    // An image counts as a GIF if the part before "?" ends with .gif in any case,
                    // or the whole string does. Example: "a/b.GIF?x=1" gives "a/b.GIF" and is
                    // loaded with asGif. img must be non-null here.
                    if (entity.list!![0].img!!.split("?")[0].endsWith(".gif", true) || entity.list!![0].img!!.endsWith(".gif", true)) {
                        Glide.with(it).asGif().load(entity.list!![0].img!!).into(requireView().findViewById<ImageView>(R.id.float_ad_left_img))
                    } else {
                        Glide.with(it).load(entity.list?.get(0)?.img).into(requireView().findViewById<ImageView>(R.id.float_ad_left_img))
                    }
                    requireView().findViewById<TextView>(R.id.float_ad_left_tv).text = "${entity.list?.get(0)?.coin}"
                }
                // move_state 1 turns on the animation. speed_state 0 selects the slow 8000 ms
                // cycle; anything else selects 5000 ms.
                if (entity.info?.move_state != null && entity.info?.move_state == 1) {
                    val floatAdView = requireView().findViewById<FrameLayout>(R.id.float_ad_left_view)
                    animateFloatView(floatAdView, entity.info?.location_state != null && entity.info?.location_state == 0, entity.info?.speed_state != null && entity.info?.speed_state == 0)
                }

            } else {
                //展示右侧
                requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.VISIBLE
                if (!entity.list.isNullOrEmpty()) {
                    if (entity.list!![0].img!!.split("?")[0].endsWith(".gif", true) || entity.list!![0].img!!.endsWith(".gif", true)) {
                        Glide.with(it).asGif().load(entity.list!![0].img!!).into(requireView().findViewById<ImageView>(R.id.float_ad_right_img))
                    } else {
                        Glide.with(it).load(entity.list?.get(0)?.img).into(requireView().findViewById<ImageView>(R.id.float_ad_right_img))
                    }
                    requireView().findViewById<TextView>(R.id.float_ad_right_tv).text = "${entity.list?.get(0)?.coin}"
                }
                if (entity.info?.move_state != null && entity.info?.move_state == 1) {
                    val floatAdView = requireView().findViewById<FrameLayout>(R.id.float_ad_right_view)
                    animateFloatView(floatAdView, entity.info?.location_state != null && entity.info?.location_state == 0, entity.info?.speed_state != null && entity.info?.speed_state == 0)
                }
            }
            // Reported on every call, even when list was empty.
            ReportUtils.reportFloatSmallRedShow(5)
        }
    }

    /**
     * Hiding for isAdHidden happens first. Listeners and observers are still registered, and the
     * observeRedPackage observer hides the views again on every update.
     */
    private fun initFloatAdClicks() {
        if (Constants.isAdHidden()) {
            requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.GONE
        }

        requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).setOnClickListener {
            if (redPackageList == null) {
                return@setOnClickListener
            }
            // Both sides pass type 0, which is the only value for which loadFloatRedAd reports a
            // video success.
            loadFloatRedAd(0)
            ReportUtils.reportFloatSmallRedClick(5)
        }
        requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).setOnClickListener {
            if (redPackageList == null) {
                return@setOnClickListener
            }
            loadFloatRedAd(0)
            ReportUtils.reportFloatSmallRedClick(5)
        }
        // Each non-null value opens ExchangeDialog with its coin and records a coin-gain report.
        weatherViewModel.addFloatRedPackageCoinLiveData.observe(this, {
            it?.let {
                showExchangeDialog(it.coin)
                ReportUtils.reportFloatSmallRedGetCoin(5)
            }

        })
        // Called last, so the click listeners exist before the first data arrives and the views
        // become visible.
        observeRedPackage()

    }

    /**
     * Returns silently, with no toast, when hasUnusualConfig is true. Otherwise it records the ad
     * show time before requesting. If no strategy exists for "tc_fuchuang2", both float views are
     * hidden at once. A failed or null result leaves them visible after the toast.
     */
    private fun loadFloatRedAd(type: Int) {
        val adManager = AdConfigManager.instance
        if (adManager.hasUnusualConfig()) {
            return
        }
        ToastUtils.show("正在加载视频")

        Router.updateAdShowTime(System.currentTimeMillis())
        if (adManager.hasAvailableStrategy("tc_fuchuang2")) {
            val resultLiveData = AdViewFactory.instance.requestAd("tc_fuchuang2")
            resultLiveData?.observe(this, {
                if (it != null && it.isSuccess()) {
                    val adViewPool = AdViewPool.instance
                    // The ad is shown inside root_view of this fragment's layout.
                    val adView = adViewPool.showFromAdWorkInfo(it, requireView().findViewById(R.id.root_view))
                    // Uses the nullable view because the reward can arrive after the fragment view
                    // is gone.
                    adView?.onReward {
                        view?.findViewById<FrameLayout>(R.id.float_ad_left_view)?.visibility = View.GONE
                        view?.findViewById<FrameLayout>(R.id.float_ad_right_view)?.visibility = View.GONE
                        val value = weatherViewModel.floatRedPackageListLiveData.value
                        // The coin is taken from the LiveData value at reward time. A missing
                        // value or an empty list yields 0.
                        val coin = value?.list?.getOrNull(0)?.coin ?: 0
                        weatherViewModel.addFloatRedPackage(0, 4, coin)
                        if (0 == type) {
                            ReportUtils.reportFloatSmallRedVideoSuccess(5)
                        }
                    }
                    // Skipping hides the views without crediting any coin.
                    adView?.onAdVideoSkip {
                        view?.findViewById<FrameLayout>(R.id.float_ad_left_view)?.visibility = View.GONE
                        view?.findViewById<FrameLayout>(R.id.float_ad_right_view)?.visibility = View.GONE
                    }

                }
            })
        } else {
            view?.findViewById<FrameLayout>(R.id.float_ad_left_view)?.visibility = View.GONE
            view?.findViewById<FrameLayout>(R.id.float_ad_right_view)?.visibility = View.GONE
        }


    }


    /**
     * Requests the type-4 data first, then observes it. Every emission re-decides all three
     * containers.
     */
    private fun observeRedPackage() {
        weatherViewModel.getFloatRedPackage(4)
        weatherViewModel.floatRedPackageListLiveData.observe(this, Observer {
            // With null info, status 0 or hidden ads, all three containers are hidden and
            // redPackageList keeps its previous value.
            if (it?.info == null || it.info!!.status == 0 || Constants.isAdHidden()) {
                //重置为隐藏状态
                requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.float_tuia_ad).visibility = View.GONE
                return@Observer
            }
            redPackageList = it
            if (it.info?.tui_state == 1) {
                requireView().findViewById<FrameLayout>(R.id.float_tuia_ad).visibility = View.VISIBLE
                // Each emission with tui_state 1 gets a fresh index and session and reloads the
                // FoxWallView. Entrance, apply and listener reports for that load share them.
                val adIndex = Ref.IntRef()
                adIndex.element = 0
                // The session is a hash of time, key and a random UUID. If hashing throws, a bare
                // UUID string is used instead.
                val session = try {
                    StringUtils.hash("${System.currentTimeMillis()}tc_fuchuang1${java.util.UUID.randomUUID()}")
                } catch (e: Exception) {
                    java.util.UUID.randomUUID().toString()
                }
                val adManager = ad.repository.AdConfigManager.instance
                val script = adManager.findScript("tc_fuchuang1", 21)
                // posId stays 0 when findScript returns null or the script has no posid. In that
                // case entrance and apply are not logged.
                var posId = 0
                script?.let { adScript ->
                    adManager.logEntrance("tc_fuchuang1", adIndex.element, session)
                    adManager.logApply("tc_fuchuang1", adIndex.element, session, 1)
                    posId = adScript.contentObj?.posid?.toInt() ?: 0
                }

                var mFoxWallView = requireView().findViewById<FoxWallView>(R.id.TMAw1)
                // The listener receives the key "tc_fuchuang1" rather than the numeric posId, so
                // its reports match logEntrance and logApply.
                mFoxWallView.setAdListener(FoxAdListener("tc_fuchuang1", adIndex, session))
                mFoxWallView.loadAd(posId)
            } else {
                requireView().findViewById<FrameLayout>(R.id.float_tuia_ad).visibility = View.GONE
            }

            // Only priority 0 shows the float views, unless the first entry has is_get 1. An empty
            // list with priority 0 still reaches showFloatAd.
            if (it.info?.priority == 0) {
                if (!it.list.isNullOrEmpty()) {
                    if (it.list!![0].is_get == 1) {
                        //已经领取过视频了，隐藏
                        requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
                        requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.GONE
                        return@Observer
                    }
                }
                showFloatAd(it)
            } else {
                //重置为隐藏状态
                requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.GONE
            }
        })
    }


    /**
     * One ExchangeDialog is reused for every show. It is dismissed first if already added, because
     * showing an added fragment again throws IllegalStateException. Making it non-cancelable keeps
     * back presses and outside taps from closing it.
     */
    private fun showExchangeDialog(coin: Int, type: Int = 0) {
        if (activity?.supportFragmentManager != null) {
            if (exchangeDialog.isAdded) {
                exchangeDialog.dismissAllowingStateLoss()
            }
            exchangeDialog.setDialogType(type)
            exchangeDialog.setCoin(coin)
            exchangeDialog.isCancelable = false
            fragmentManager?.let {
                exchangeDialog.show(it, "exchange")
            }

        }
    }

    /**
     * Created with the fragment and reused, so dialog type and coin are overwritten on each show.
     */
    private var exchangeDialog = ExchangeDialog.newInstance()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_x5_webview, container, false)
    }

    /**
     * Cancels the float animation. Then it detaches the web view from its parent before clearing
     * history and cache (including disk files) and destroying it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        animatorSet?.cancel()
        requireView().findViewById<WVJBWebView?>(R.id.webview)?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }
            it.clearHistory()
            it.clearCache(true)
            it.destroy()
        }
    }


    /**
     * Runs once. The observers are registered before loading. setupWebView runs before loadUrl so
     * the settings apply to the first load, and bind runs after the toolbar and float setup.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Any AppEventBus event reloads the page, whatever it carries.
        AppEventBus.observe(this, {
            WVJBWebX5ViewHelper.instance.reload(requireView().findViewById(R.id.webview))
        })
        WxBindStateLiveData.observe(this, Observer {
            // Values delivered while the fragment is below RESUMED are dropped, not replayed to
            // this observer later.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                return@Observer
            }
            if (it.errorCode == 0) {
                WVJBWebX5ViewHelper.instance.reload(requireView().findViewById(R.id.webview))
                toast("绑定微信成功！")
            } else {
                // Failure messages are toasted only when this page is the current route.
                if (router.currentPath() == "/module_task/page_x5")
                    toast(it.errorMessage)
            }
        })
        // Shadows the property with the same Bundle to avoid repeated lookups.
        val arguments = arguments
        setupWebView()
        WVJBWebX5ViewHelper.instance.loadUrl(requireView().findViewById(R.id.webview), url, arguments)
        //优化显示标题栏
        if (arguments != null) {
            // no_bar and show_toolbar are checked independently. Both can apply, which shows the
            // toolbar while the app bar is gone.
            if (arguments.getBoolean("no_bar", false)) {
                requireView().findViewById<AppBarLayout>(R.id.app_bar).visibility = View.GONE
            }
            if (arguments.getBoolean("show_toolbar", false)) {
                //设置标题栏
                requireView().findViewById<Toolbar>(R.id.toolbar)?.let {
                    it.setNavigationOnClickListener { //返回按钮
                        router.back()
                    }
                }
                requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                // A missing or empty title falls back to the default text.
                var title = arguments.getString("title") ?: ""
                if (title.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.name_toolbar).text = title
                } else {
                    requireView().findViewById<TextView>(R.id.name_toolbar).text = "提示"
                }
            }

        }

        // Prefix match: only pages under taskUrl get the tracking events and the float ads.
        if (url.startsWith(AppEnvironment.taskUrl())) {
            EventTracker.track("user_action", listOf("null", "cctq_preview_show", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.WEATHER_EN.value, "jy_s")

            initFloatAdClicks()
        }
        WVJBWebX5ViewHelper.instance.bind(this, requireView().findViewById(R.id.webview), requireView().findViewById(R.id.root_view))
        // A routed url takes precedence. The "url" argument is used only when url is empty, and
        // loading is skipped when both are empty or missing.
        var initialUrl = if (TextUtils.isEmpty(url) && arguments != null) arguments.getString("url") else url
        if (initialUrl?.isNotEmpty() == true) {
            WVJBWebX5ViewHelper.instance.loadUrlIfNeeded(initialUrl, this, requireView().findViewById(R.id.root_view))
        }

    }


    /**
     * The fragment's view is read as nullable, so progress callbacks after the view is destroyed
     * change nothing.
     */
    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // The bar is hidden at 100; a link the page follows shows it again.
            if (newProgress == 100) {
                this@X5WebViewPageFragment.view?.findViewById<ProgressView>(R.id.progressView)?.visibility = View.GONE
            } else {
                this@X5WebViewPageFragment.view?.findViewById<ProgressView>(R.id.progressView)?.setProgress(newProgress)
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<WVJBWebView>(R.id.webview).onResume()
        requireView().findViewById<WVJBWebView>(R.id.webview).resumeTimers()
        WVJBWebX5ViewHelper.instance.resumeWebView(requireView().findViewById(R.id.webview))
        //此处作为页面上报，不要修改
        MobclickAgent.onPageStart(X5WebViewPageFragment::class.java.simpleName)
        // 页面统计 start
        kotlin.runCatching {
            val path = android.net.Uri.parse(url).lastPathSegment
            if (path != null) PageTrackRepository.onPageStart(path)
        }
    }

    /**
     * Mirrors onResume. onPageEnd uses the same class name and path as onPageStart so the two
     * calls pair up.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<WVJBWebView>(R.id.webview).onPause()
        requireView().findViewById<WVJBWebView>(R.id.webview).pauseTimers()
        WVJBWebX5ViewHelper.instance.pauseWebView(requireView().findViewById(R.id.webview))
        //此处作为页面上报，不要修改
        MobclickAgent.onPageEnd(X5WebViewPageFragment::class.java.simpleName)
        // 页面统计 end
        kotlin.runCatching {
            val path = android.net.Uri.parse(url).lastPathSegment
            if (path != null) PageTrackRepository.onPageEnd(path)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != permissionRequestCode) {
            return
        }
        toast(permissions.size.toString())

    }


    /**
     * Requires the view to exist, since requireView throws otherwise.
     */
    fun reloadWebView() {
        WVJBWebX5ViewHelper.instance.reload(requireView().findViewById(R.id.webview))
    }

    /**
     * On baseUrl pages the back press is always consumed at once. The page's clickBack handler
     * decides later, and only a reply equal to the String "0" navigates back. A numeric 0 would
     * not match. Other URLs return false so the host handles back.
     */
    override fun onBackPressed(): Boolean {
        // url can be null before anything has loaded, which falls through to false.
        val currentUrl = requireView().findViewById<WebView>(R.id.webview).url
        if (currentUrl != null && currentUrl.startsWith(AppEnvironment.baseUrl)) {
            requireView().findViewById<WVJBWebView>(R.id.webview).callHandler("clickBack", null, object : WVJBWebView.WVJBResponseCallback<Any> {
                override fun onResult(data: Any) {
                    //在H5实现回调clickBack，然后回跳到你回调的地方，这里如果传是0则表示要执行返回操作
                    Log.d("back", data.toString())
                    if ("0" == data) {
                        router.back()
                    }
                }
            })

        } else {
            return false
        }
        return true
    }
}
