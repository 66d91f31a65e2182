/*
 * Shows a weather life-index detail screen: it reads a WeatherAdviceData plus weather and
 * temperature strings from the arguments, fills the header views, and pages news into a
 * RecyclerView with ad placeholders between items. On first visibility showContent sets up the
 * adapter and the news observer, then the first request goes out and the listeners are bound. The
 * loading flag is shared by the scroll and load-more triggers so only one request is pending at a
 * time. postBody is replaced from each response and sent with the next request, while page decides
 * whether a response replaces or appends the list. Ad placeholders are filled asynchronously, and
 * the adapter is notified at each placeholder's position.
 */
package com.cynemex.module.weather.component

import ad.AdViewFactory
import ad.AdViewPool
import ad.repository.AdConfigManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ad.repository.AdLoadResult
import com.alibaba.android.arouter.facade.annotation.Route
import com.cynemex.module.weather.R
import com.cynemex.module.weather.adapter.NewsAdapter
import com.cynemex.module.weather.data.AdViewEntity
import com.cynemex.module.weather.data.NewsAdBaseEntity
import com.cynemex.module.weather.data.NewsEntity
import com.cynemex.module.weather.data.PostBody
import com.cynemex.module.weather.data.WeatherAdviceData
import com.cynemex.module.weather.utils.WeatherResMapper
import com.cynemex.module.weather.viewmodel.WeatherViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.zm.common.BaseFragment
import com.zm.common.util.Logger
import configs.Constants

/**
 * 天气生活指数
 */
@Route(path = "/module_weather/life")
class LifeFragment : BaseFragment() {
    /**
     * Created lazily on first use and scoped to this fragment.
     */
    private val viewModel: WeatherViewModel by lazy {
        ViewModelProviders.of(this).get(WeatherViewModel::class.java)
    }

    private var advice: WeatherAdviceData? = null
    /**
     * Parameters for the next news request, replaced by each response; while null, requestNews
     * sends nothing.
     */
    private var postBody: PostBody? = null
    /**
     * Set when a request starts and cleared when the observer fires or the request throws; both
     * scroll triggers check it first.
     */
    private var loading = false
    private var weatherText = ""
    private var temperatureText = ""
    /**
     * Counts follow-up requests; it is not sent to the server. At 0 a response replaces the list,
     * otherwise it is appended, and ads are only inserted while it is below 20.
     */
    private var page = 0
    private var adapter: NewsAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Starts empty, so the first loadAdView call picks BANNER_KEY; after that each call switches
     * to the other key.
     */
    private var adKey = ""
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        val toolBar = requireView().findViewById<Toolbar>(R.id.toolbar)
        // mutate() gives this toolbar its own drawable state, so setting alpha does not change
        // other views sharing the drawable; updateToolbarAlpha later raises it from 0 as the page
        // scrolls.
        val bg = toolBar.background.mutate()
        bg.alpha = 0
        // The safe cast yields null when the argument is missing or of another type, and that case
        // leaves the screen below.
        advice = arguments?.get("data") as? WeatherAdviceData
        weatherText = arguments?.getString("weather") ?: ""
        temperatureText = arguments?.getString("weather_temp") ?: ""

        postBody = advice?.post_body
        if (advice == null) {
            router.back()
            return
        }
        showContent()
        // Set before the first request so a scroll event during the load cannot start a second
        // one.
        loading = true
        requestNews()
        bindListeners()
    }

    private fun requestNews() {
        // The values all come from the last postBody, so paging depends on what the server
        // returned, not on the local page counter.
        postBody?.let {
            try {
                viewModel.loadNextNewsData(
                    mapOf(
                        "columnId" to it.column_id,
                        "last_news_id" to it.last_news_id,
                        "column" to it.column,
                        "page" to it.page,
                        "size" to it.size,
                        "qid" to it.qid
                    )
                )
            } catch (e: Exception) {
                // Only a failure thrown at call time lands here; clearing loading and stopping the
                // spinner lets the next scroll retry, though page stays incremented.
                loading = false
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_view).finishLoadMore()
                e.printStackTrace()
            }
        }
    }

    private fun bindListeners() {
        view!!.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            router.back()
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_view)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Ignored while a request is pending.
                    if (loading) return
                    loading = true
                    page++
                    requestNews()
                }
            })

        view!!.findViewById<NestedScrollView>(R.id.scrollView)
            .setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    v: NestedScrollView?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    // Runs on every scroll, even while a request is pending.
                    updateToolbarAlpha(scrollY)
                    if (loading) return
                    // Example: scrollY 1000 and scroll view height 800 give 2600, which exceeds a
                    // list height of 2500 and triggers the next page.
                    if (scrollY + view!!.findViewById<NestedScrollView>(R.id.scrollView).height * 2
                        > view!!.findViewById<RecyclerView>(R.id.recyclerView).height
                    ) {
                        loading = true
                        page++
                        requestNews()
                    }
                }
            })

    }

    private fun showContent() {
        advice?.let {
            view!!.findViewById<TextView>(R.id.tv_title).text = it.name
            view!!.findViewById<TextView>(R.id.tv_description).text = it.describe
            view!!.findViewById<TextView>(R.id.tv_details).text = it.detail
        }
        view!!.findViewById<ImageView>(R.id.weather_icon)
            .setImageResource(WeatherResMapper.getWeatherIcon(weatherText))
        view!!.findViewById<TextView>(R.id.weather_temperature).text = temperatureText
        view!!.findViewById<TextView>(R.id.weather_details).text = weatherText

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Kept in fields so a second call reuses the same layout manager and adapter.
        if (layoutManager == null) layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager

        if (adapter == null) {
            adapter = NewsAdapter(-1)
        }
        recyclerView.adapter = adapter

        // Bound to the fragment's lifecycle, so updates arrive only while it is active.
        viewModel.newsLiveData.observe(this, object : Observer<NewsEntity?> {
            override fun onChanged(t: NewsEntity?) {
                // Cleared even for a null result, so paging is not blocked.
                loading = false
                if (t == null) return
                val list = t.list
                postBody = t.post_body
                val resList = mutableListOf<NewsAdBaseEntity>()
                // Example: 10 items (lastIndex 9) get placeholders after indices 0, 4 and 8,
                // giving 13 entries. A single item gets none, because index 0 is also the last
                // index.
                list?.forEachIndexed { index, item ->
                    resList.add(item)
                    if (!Constants.isAdHidden() && page < 20 && index % 4 == 0 && index != list.lastIndex)
                        resList.add(AdViewEntity())
                }

                if (page == 0) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_view).finishRefresh()
                    adapter?.setNewData(resList)
                    context?.let { loadAdView(it, resList, 0) }
                } else {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_view).finishLoadMore()
                    // Read before addData, so new positions are offset correctly. With 13 existing
                    // entries, a placeholder at index 1 sits at adapter position 14.
                    val preSize = adapter?.data?.size ?: 0
                    adapter?.addData(resList)
                    context?.let { loadAdView(it, resList, preSize) }
                }
            }
        })

    }

    private fun loadAdView(context: Context, list: List<NewsAdBaseEntity>, preSize: Int) {
        // The key switches on every call, so consecutive pages request ads under different keys.
        adKey = if (adKey == BANNER_KEY) BANNER_KEY_ALT else BANNER_KEY
        // Without a strategy for the key, the placeholders stay empty.
        if (!AdConfigManager.instance.hasAvailableStrategy(adKey)) return
        list.forEachIndexed { index, item ->
            val adPosition = index + preSize
            // Only placeholders without a view are requested; news items and filled ads are
            // skipped.
            if (item is AdViewEntity && item.adView == null) {
                try {
                    val data = AdViewFactory.instance.requestAd(adKey)
                    if (data != null) {
                        data.observe(this, object : Observer<AdLoadResult> {
                            override fun onChanged(workInfo: AdLoadResult?) {
                                if (workInfo != null && workInfo.isSuccess()) {
                                    // A temporary host: when a child is added, the listener moves
                                    // its first child into the placeholder, empties the host and
                                    // refreshes that row so the adapter can show item.adView.
                                    val parent = FrameLayout(context)
                                    parent.setOnHierarchyChangeListener(object :
                                        ViewGroup.OnHierarchyChangeListener {
                                        override fun onChildViewAdded(parentView: View?, child: View?) {
                                            item.adView = parent.get(0)
                                            parent.removeAllViews()
                                            adapter?.notifyItemChanged(adPosition)
                                        }

                                        override fun onChildViewRemoved(parentView: View?, child: View?) {

                                        }
                                    })
                                    val adView = AdViewPool.instance.showFromAdWorkInfo(workInfo, parent)
                                    // When the ad is closed, the placeholder is cleared and its
                                    // row is redrawn.
                                    adView?.onAdClose {
                                        //自己关闭了
                                        item.adView = null
                                        adapter?.notifyItemChanged(adPosition)
                                    }
                                    // Clears the reference but does not refresh the row.
                                    adView?.onNoAD {
                                        item.adView = null
                                    }
                                }
                            }
                        })
                    } else {
                        // No request was produced for this key, so the placeholder is left empty.
                        item.adView = null
                        Logger.tag(adKey).d("ssp = null")
                    }
                } catch (e: Exception) {
                    item.adView = null
                    e.printStackTrace()
                }
            }
        }
    }

    private fun updateToolbarAlpha(scrollY: Int) {
        val toolBar = view?.findViewById<Toolbar>(R.id.toolbar)
        toolBar?.let {
            // Example: toolbar height 200 and scrollY 100 give 127.5, stored as 127. Any scroll of
            // 200 or more is capped at 255, and negative values are clamped to 0.
            val alpha = scrollY.toFloat() / it.height * 255
            var ialpha = if (alpha >= 255) 255F else alpha
            if (ialpha <= 0) ialpha = 0f
            val background = toolBar.background
            background?.mutate()?.apply {
                this.alpha = ialpha.toInt()
            }
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached to the container here; the fragment manager attaches it.
        return inflater.inflate(R.layout.fragment_life, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * The two ad keys that loadAdView switches between.
     */
    companion object {
        const val BANNER_KEY = "tc_news_banner3"
        const val BANNER_KEY_ALT = "tc_news1_banner3"
    }
}
