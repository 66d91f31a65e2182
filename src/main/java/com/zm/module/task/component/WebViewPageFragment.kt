/*
 * Hosts a bridged WebView page reached through the router. It loads the injected url field, or the
 * "url" argument when that field is empty, and sets up toolbar, reload and bind-result observers
 * the first time the fragment becomes visible. For pages on the app's H5 host it also runs
 * floating red-packet ads. observeFloatRedPackages fetches the package list, keeps it in
 * redPackageList, and shows a left or right float view, optionally animated, plus an optional
 * FoxWall slot. Tapping a float view plays a rewarded ad through loadFloatRedAd, and the view
 * model's coin live data then opens the exchange dialog. The WebView is resumed, paused and
 * destroyed along with the fragment, and most view lookups assume the view exists.
 */
package com.zm.module.task.component

import ad.AdViewFactory
import ad.AdViewPool
import ad.repository.AdConfigManager
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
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
import com.umeng.analytics.MobclickAgent
import com.cynemex.module.weather.view.ProgressView
import com.zm.common.BaseFragment
import com.zm.common.router.Router
import com.zm.common.util.ToastUtils
import com.zm.common.util.StringUtils
import com.zm.module.task.R
import component.ExchangeDialog
import configs.AppEnvironment
import configs.Constants
import helpers.EventTracker
import kotlin.jvm.JvmField
import livedata.AppEventBus
import livedata.WxBindStateLiveData
import repository.PageTrackRepository
import service.weather.FloatRedPackageList
import com.cynemex.module.weather.viewmodel.WeatherViewModel
import utils.ReportUtils
import wendu.webviewjavascriptbridge.WVJBWebView
import java.util.UUID

@Route(path = "/module_task/page")
class WebViewPageFragment : BaseFragment() {
    @Autowired(name = "url")
    @JvmField
    var url: String = ""
    /**
     * Created lazily and scoped to this fragment, so every observer below shares one view model
     * and its live data.
     */
    private val weatherViewModel by lazy {
        ViewModelProviders.of(this).get(WeatherViewModel::class.java)
    }
    /*必需先定义一个int常量，在请求权限的回调中使用*/
    private val permissionRequestCode = 1

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are passed to super and otherwise ignored.
        if (requestCode != permissionRequestCode) {
            return
        }
        toast(permissions.size.toString())

    }

    /**
     * Holds the running float slide animation so onDestroyView can cancel it. Each call to
     * animateFloatView replaces it.
     */
    private var floatAnimator: AnimatorSet? = null
    /**
     * Stays null until the package list has been observed with a non-zero status. The float view
     * click handlers do nothing while it is null.
     */
    private var redPackageList: FloatRedPackageList? = null
    private fun animateFloatView(
        view: View,
        isLeft: Boolean,
        isSlowMove: Boolean,
        delay: Int = 1000
    ) {
        // The view travels almost the full screen width, stopping dp_53 short of the edge. For
        // example, with a 1080 px wide screen and dp_53 resolving to 159 px, a left view slides
        // +921 px and a right view slides −921 px.
        val slideOffset = if (isLeft) {
            resources.displayMetrics.widthPixels - resources.getDimension(R.dimen.dp_53)
        } else {
            -resources.displayMetrics.widthPixels.toFloat() + resources.getDimension(R.dimen.dp_53)
        }
        // The 0 → offset → 0 keyframes, combined with infinite REVERSE repeats, make the view
        // glide across and back continuously. The first run waits for the given delay.
        val animators = mutableListOf<Animator>(
            ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("translationX", 0f, slideOffset, 0f)
            ).apply {
                duration = if (isSlowMove) 8000L else 5000L
                repeatCount = ObjectAnimator.INFINITE;
                repeatMode = ObjectAnimator.REVERSE;
                startDelay = delay.toLong()
            }
        )
        floatAnimator = AnimatorSet()
        floatAnimator?.playTogether(animators)
        floatAnimator?.start()
    }

    private fun appendGoIndex(url: String): String {
        if (url.indexOf("goindex=true") > 0) return url
        return StringBuilder(url)
            .append(if (url.indexOf("?") > 0) "&goindex=true" else "?goindex=true")
            .toString()
    }

    /**
     * Shows the float ad on the side chosen by location_state: 0 is the left view, any other value
     * is the right view. It loads the first list entry's image and coin into that view and starts
     * the slide when move_state is 1. The show report is sent on every call, even when the list is
     * empty.
     */
    private fun showFloatAd(entity: FloatRedPackageList) {
        context ?: return
        val info = entity.info
        if (info?.location_state == 0) {
            val adView = view!!.findViewById<FrameLayout>(R.id.float_ad_left_view)
            adView.visibility = View.VISIBLE
            entity.list?.let {
                if (it.isNotEmpty()) {
                    // An image counts as a GIF if either the full string or the part before any
                    // query ends in ".gif". For example, "a.gif?v=2" gives the path "a.gif", so
                    // Glide decodes it as an animated GIF.
                    val path = it[0].img.split("?")[0]
                    if (it[0].img.endsWith(".gif", true) || path.endsWith(".gif", true)) {
                        context?.let { c ->
                            Glide.with(c)
                                .asGif()
                                .load(it[0].img)
                                .into(view!!.findViewById<ImageView>(R.id.float_ad_left_img))
                        }
                    } else {
                        context?.let { c ->
                            Glide.with(c)
                                .load(it[0].img)
                                .into(view!!.findViewById<ImageView>(R.id.float_ad_left_img))
                        }
                    }
                    val textView = view!!.findViewById<TextView>(R.id.float_ad_left_tv)
                    textView.text = it[0].coin.toString()
                }
            }
            // isLeft is true only in this branch, so a left view always slides right. speed_state
            // 0 selects the slow 8 s cycle.
            if (info?.move_state == 1) {
                animateFloatView(
                    adView,
                    info?.location_state == 0,
                    info?.speed_state == 0
                )
            }

        } else {
            val adView = view!!.findViewById<FrameLayout>(R.id.float_ad_right_view)
            adView.visibility = View.VISIBLE
            entity.list?.let {
                if (it.isNotEmpty()) {
                    val path = it[0].img.split("?")[0]
                    if (it[0].img.endsWith(".gif", true) || path.endsWith(".gif", true)) {
                        Glide.with(context!!)
                            .asGif()
                            .load(it[0].img)
                            .into(view!!.findViewById<ImageView>(R.id.float_ad_right_img))
                    } else {
                        Glide.with(context!!)
                            .load(it[0].img)
                            .into(view!!.findViewById<ImageView>(R.id.float_ad_right_img))
                    }
                    val textView = view!!.findViewById<TextView>(R.id.float_ad_right_tv)
                    textView.text = it[0].coin.toString()
                }
            }
            // Here location_state is non-zero, so isLeft is false and the right view slides left.
            if (info?.move_state == 1) {
                animateFloatView(
                    adView,
                    info?.location_state == 0,
                    info?.speed_state == 0
                )
            }
        }
        ReportUtils.reportFloatSmallRedShow(5)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The animator repeats forever, so it is cancelled here to stop it running against a dead
        // view.
        floatAnimator?.cancel()
        val webView = view?.findViewById<WVJBWebView>(R.id.webview)
        if (webView != null) {
            // detach the WebView from its parent before destroying it
            if (webView.parent != null) {
                (webView.parent as ViewGroup).removeView(webView)
            }
            // History and cache are cleared before destroy() because the WebView cannot be used
            // after it is destroyed.
            webView.clearHistory()
            webView.clearCache(true)
            webView.destroy()
        }
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()

        // Any event on the app bus reloads the page.
        AppEventBus.observe(this, Observer {
            WVJBWebViewHelper.reload(view!!.findViewById(R.id.webview))
        })



        WxBindStateLiveData.observe(this, Observer {
            // Bind results are acted on only while this fragment is resumed. A failure message is
            // shown only when the router's current path is this page's route.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                if (it.errorCode == 0) {
                    WVJBWebViewHelper.reload(view!!.findViewById(R.id.webview))
                    toast("绑定微信成功！")
                } else if (router.currentPath() == "/module_task/page") {
                    toast(it.errorMessage)
                }
            }
        })

        // The arguments are captured before the WebView helper receives them, so the bar and
        // toolbar flags below read this reference.
        val originArgument = arguments
        // The WebView must be configured before the URL and arguments are applied to it.
        initWebView()

        WVJBWebViewHelper.applyArguments(view!!.findViewById(R.id.webview), this.url, arguments)
        originArgument?.let {
            if (it.getBoolean("no_bar", false)) {
                view!!.findViewById<AppBarLayout>(R.id.app_bar).visibility = View.GONE
            }
            if (it.getBoolean("show_toolbar", false)) {
                view!!.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
                    router.back()
                }
                view!!.findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                val title = it.getString("title", "")
                if (title?.isNotEmpty() == true) {
                    view!!.findViewById<TextView>(R.id.name_toolbar).text = title
                } else {
                    view!!.findViewById<TextView>(R.id.name_toolbar).text = "提示"
                }

            }
        }
        // Tracking and the float red-packet feature run only for pages on the app's H5 host.
        if (this.url.startsWith(AppEnvironment.h5Host)) {
            EventTracker.track(
                "user_action",
                mutableListOf(
                    "null",
                    "cctq_preview_show",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.WEATHER_EN.value, "jy_s")
            bindFloatAdClicks()
        }
        WVJBWebViewHelper.registerHandlers(
            this,
            view!!.findViewById(R.id.webview),
            view!!.findViewById<CoordinatorLayout>(R.id.root_view)
        )

        // This local url shadows the field: the injected value wins, otherwise the "url" argument
        // is used. Null or empty means nothing is loaded.
        var url = if (TextUtils.isEmpty(this.url)) {
            originArgument?.getString("url")
        } else {
            this.url
        }
        url?.let {
            if (url.isNotEmpty()) {
                WVJBWebViewHelper.loadUrl(
                    url,
                    this,
                    view!!.findViewById<CoordinatorLayout>(R.id.root_view)
                )
            }
        }

    }

    /**
     * One dialog instance is reused for every exchange. showExchangeDialog dismisses it before
     * showing it again.
     */
    private var exchangeDialog: ExchangeDialog = ExchangeDialog.newInstance()

    private fun initWebView() {
        // Returns early without a context, leaving the WebView unconfigured.
        context ?: return
        WVJBWebViewHelper.setupWebView(this, view!!.findViewById(R.id.webview), ProgressChromeClient())
        val webSettings = view!!.findViewById<WVJBWebView>(R.id.webview).settings
        // 设置允许访问文件数据
        webSettings.allowFileAccess = true

        webSettings.setAppCacheEnabled(true)
        // -1 is WebSettings.LOAD_DEFAULT, the WebView's standard cache behaviour.
        webSettings.cacheMode = -1
    }

    private fun bindFloatAdClicks() {
        // When ads are hidden, both float views start hidden. The click handlers and observers
        // below are still attached.
        if (Constants.isAdHidden()) {
            view!!.findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
            view!!.findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.GONE
        }
        view!!.findViewById<FrameLayout>(R.id.float_ad_left_view).setOnClickListener {
            if (redPackageList != null) {
                loadFloatRedAd(0)
                ReportUtils.reportFloatSmallRedClick(5)
            }
        }
        view!!.findViewById<FrameLayout>(R.id.float_ad_right_view).setOnClickListener {
            if (redPackageList != null) {
                loadFloatRedAd(0)
                ReportUtils.reportFloatSmallRedClick(5)
            }
        }
        // Each coin result from the view model opens the exchange dialog with that amount and
        // records a coin report.
        weatherViewModel.addFloatRedPackageCoinLiveData.observe(this, Observer {
            if (it != null) {
                showExchangeDialog(it.coin)
                ReportUtils.reportFloatSmallRedGetCoin(5)
            }
        })
        // The float package data is fetched only after the click handlers exist.
        observeFloatRedPackages()
    }

    /**
     * Plays the "tc_fuchuang2" rewarded ad for a float red packet. Nothing happens if the ad
     * config is flagged unusual. If no strategy is available, both float views are hidden instead.
     */
    private fun loadFloatRedAd(isEnter: Int) {
        if (AdConfigManager.hasUnusualConfig()) {
            return
        }
        ToastUtils.show("正在加载视频")
        val lastTime = System.currentTimeMillis()
        // The ad show time is recorded before the request, even if the ad later fails.
        Router.updateAdShowTime(lastTime)
        if (AdConfigManager.hasAvailableStrategy("tc_fuchuang2")) {
            val adLiveData = AdViewFactory.requestAd("tc_fuchuang2")
            adLiveData?.observe(this, Observer { result ->
                if (result != null && result.isSuccess()) {
                    AdViewPool.instance.showFromAdWorkInfo(result, view!!.findViewById<CoordinatorLayout>(R.id.root_view))
                        ?.apply {
                            // On reward, both float views are hidden and the coin is taken from
                            // the first package entry, or 0 if there is none. addFloatRedPackage
                            // is then called with that coin.
                            onReward {
                                this@WebViewPageFragment.view?.findViewById<FrameLayout>(R.id.float_ad_left_view)
                                    ?.visibility = View.GONE
                                this@WebViewPageFragment.view?.findViewById<FrameLayout>(R.id.float_ad_right_view)
                                    ?.visibility = View.GONE
                                val coin = weatherViewModel.floatRedPackageListLiveData.value?.let {
                                    it.list?.getOrNull(0)?.coin
                                } ?: 0
                                weatherViewModel.addFloatRedPackage(0, 4, coin)
                                // The video-success report is sent only when isEnter is 0.
                                if (isEnter == 0) {
                                    ReportUtils.reportFloatSmallRedVideoSuccess(5)
                                }
                            }
                        }?.onAdVideoSkip {
                            view?.findViewById<FrameLayout>(R.id.float_ad_left_view)?.visibility =
                                View.GONE
                            view?.findViewById<FrameLayout>(R.id.float_ad_right_view)?.visibility =
                                View.GONE
                        }
                }
            })
        } else {
            view?.findViewById<FrameLayout>(R.id.float_ad_left_view)?.visibility = View.GONE
            view?.findViewById<FrameLayout>(R.id.float_ad_right_view)?.visibility = View.GONE
        }
    }

    private fun observeFloatRedPackages() {
        // Starts the fetch before observing, so the observer sees the result whether it arrives
        // before or after observe().
        weatherViewModel.getFloatRedPackage(4)
        weatherViewModel.floatRedPackageListLiveData.observe(this, Observer {
            val info = it?.info
            // A missing list or info, a status of 0, or hidden ads takes the else branch, which
            // hides all three ad areas.
            if (it != null && info != null && info.status != 0 && !Constants.isAdHidden()) {
                this.redPackageList = it
                // tui_state 1 shows the FoxWall slot and loads an ad into it. Any other value
                // hides the slot.
                if (info.tui_state == 1) {
                    view!!.findViewById<FrameLayout>(R.id.float_tuia_ad).visibility = View.VISIBLE
                    var adCount = 0
                    // The session id hashes the current time, the placement tag and a random UUID.
                    // If hashing throws, a bare UUID is used instead.
                    val session = try {
                        StringUtils.hash(
                            System.currentTimeMillis()
                                .toString() + "tc_fuchuang1" + UUID.randomUUID()
                                .toString()
                        )
                    } catch (e: Exception) {
                        UUID.randomUUID().toString()
                    }
                    // The entrance and apply logs are written only when a script exists for the
                    // placement. The FoxWall id comes from the script's posid, and is 0 when
                    // either the script or the posid is missing.
                    val tuiAdId: Int = AdConfigManager.findScript(
                        "tc_fuchuang1",
                        21
                    )?.run {
                        adCount.also {
                            AdConfigManager.logEntrance(
                                "tc_fuchuang1",
                                adCount, session
                            )
                        }
                        AdConfigManager.logApply(
                            "tc_fuchuang1",
                            adCount,
                            session,
                            1
                        )
                        this.contentObj?.posid?.toInt() ?: 0
                    } ?: 0
                    val foxWall =
                        view!!.findViewById<FoxWallView>(R.id.TMAw1)
                    // The listener receives the same placement, counter and session, so its click,
                    // exposure and failure logs line up with the entrance and apply logs above.
                    foxWall.setAdListener(TuiaAdListener("tc_fuchuang1", adCount, session))
                    foxWall.loadAd(tuiAdId)

                } else {
                    view!!.findViewById<FrameLayout>(R.id.float_tuia_ad).visibility = View.GONE
                }
                // A non-zero priority hides both float red-packet views.
                if (info.priority != 0) {
                    view!!.findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
                    view!!.findViewById<FrameLayout>(R.id.float_ad_right_view).visibility =
                        View.GONE
                } else {
                    val list = it.list
                    // is_get 1 on the first entry hides both views and stops here, so showFloatAd
                    // is not called.
                    if (list != null && list.isNotEmpty() && list[0].is_get == 1) {
                        view!!.findViewById<FrameLayout>(R.id.float_ad_left_view).visibility =
                            View.GONE
                        view!!.findViewById<FrameLayout>(R.id.float_ad_right_view).visibility =
                            View.GONE
                        return@Observer
                    }
                    showFloatAd(it)
                }
            } else {
                view!!.findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
                view!!.findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.GONE
                view!!.findViewById<FrameLayout>(R.id.float_tuia_ad).visibility = View.GONE
            }
        })
    }

    private fun showExchangeDialog(coin: Int, type: Int = 0) {
        // If the dialog is already added it is dismissed first, so show() never runs on an added
        // fragment. It is then marked non-cancelable and shown under the tag "exchange".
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
     * Navigation is delegated to the router. Returning true reports the back press as handled.
     */
    override fun onBackPressed(): Boolean {
        router.back()
        return true
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<WVJBWebView>(R.id.webview).onResume()
        // resumeTimers and pauseTimers act on all WebViews in the process, not just this one.
        view!!.findViewById<WVJBWebView>(R.id.webview).resumeTimers()
        WVJBWebViewHelper.onResume(view!!.findViewById(R.id.webview))
        MobclickAgent.onPageStart(WebViewPageFragment::class.java.simpleName)
        try {
            val uri = Uri.parse(url)
            val pageId = uri.lastPathSegment //最后一个路径
            if (pageId != null) {
                PageTrackRepository.onPageStart(pageId)
            } else if (url.contains("plane")) {
                PageTrackRepository.onPageStart("health")
            }
        } catch (e: Throwable) {
        }
    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<WVJBWebView>(R.id.webview).onPause()
        view!!.findViewById<WVJBWebView>(R.id.webview).pauseTimers()
        WVJBWebViewHelper.onPause(view!!.findViewById(R.id.webview))
        MobclickAgent.onPageEnd(WebViewPageFragment::class.java.simpleName)
        try {
            val uri = Uri.parse(url)
            // Mirrors onResume so each onPageStart gets a matching onPageEnd with the same id.
            val pageId = uri.lastPathSegment //最后一个路径
            if (pageId != null) {
                PageTrackRepository.onPageEnd(pageId)
            } else if (url.contains("plane")) {
                PageTrackRepository.onPageEnd("health")
            }

        } catch (e: Throwable) {
        }
    }

    /**
     * Reloads the page through the bridge helper. It requires the fragment's view to exist.
     */
    fun refreshWebView() {
        WVJBWebViewHelper.reload(view!!.findViewById(R.id.webview))
    }

    inner class ProgressChromeClient : WebChromeClient() {
        /**
         * At 100 % the progress view is hidden. Below 100 only its value is updated.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                this@WebViewPageFragment.view?.findViewById<ProgressView>(R.id.progressView)?.visibility = View.GONE
            } else {
                this@WebViewPageFragment.view?.findViewById<ProgressView>(R.id.progressView)?.setProgress(newProgress)
            }
            super.onProgressChanged(view, newProgress)
        }
    }
}
