/*
 * Shows a paged news feed for one column, mixes ad placeholders into the list and fills them with
 * banner ads. When the fragment first becomes visible, it reads its arguments, wires the refresh
 * layout, recycler view and view-model observer, and requests page 0. Each response reaches the
 * `newsLiveData` observer, which builds the rows, replaces or appends them in the adapter, and
 * then calls `loadAdView` to request an ad for every empty placeholder. The fields `page`,
 * `postBody` and `loading` are shared across these steps. `loading` blocks overlapping requests
 * and is cleared by the observer or by a failed next-page request.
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

import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.cynemex.module.weather.R
import com.cynemex.module.weather.adapter.NewsAdapter
import com.cynemex.module.weather.data.AdViewEntity
import com.cynemex.module.weather.data.NewsAdBaseEntity
import com.cynemex.module.weather.data.NewsEntity
import com.cynemex.module.weather.data.PostBody
import com.cynemex.module.weather.view.MyRecyclerView
import com.cynemex.module.weather.viewmodel.WeatherViewModel
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zm.common.BaseFragment
import com.zm.common.util.Logger

import configs.Constants

import helpers.EventTracker

class NewsChildFragment : BaseFragment() {
    companion object Factory {
        /**
         * The argument keys written here must match the keys read back in
         * `onFragmentFirstVisible`, or the defaults (position 0, column id "1") are used.
         */
        fun newInstance(position: Int, index: Int, columnId: String, column: String): Fragment {
            return NewsChildFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                    putInt("index", index)
                    putString("column_id", columnId)
                    putString("column", column)
                }
            }
        }

        /**
         * These two slot ids are used in turn by `loadAdView`, one per load.
         */
        const val bannerSlotId = "tc_news_banner3"
        const val alternateBannerSlotId = "tc_news1_banner3"
    }

    private lateinit var root_view: View
    private var position = 0
    private var index = 0
    /**
     * Zero-based page counter; 0 means a first load or refresh, which replaces the list instead of
     * appending.
     */
    private var page = 0
    /**
     * Set from each successful response and serialized into the parameters for the next page.
     */
    private var postBody: PostBody? = null
    private var adapter: NewsAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Set before every request and cleared when a response or failure arrives, so scroll,
     * load-more and the refresh button cannot start a second request meanwhile.
     */
    private var loading = false
    private var columnId = "1"
    private var column = ""
    private val gson = Gson()
    /**
     * Starts empty, so the first call to `loadAdView` picks `bannerSlotId`.
     */
    private var adSlot = ""

    private val viewModel: WeatherViewModel by lazy {
        ViewModelProviders.of(this).get(WeatherViewModel::class.java)
    }

    private fun loadNews() {
        // Both tracking calls tag the request with the column position and page, for example
        // `zx_2_0_s` for the first page of position 2.
        EventTracker.track(
            "user_action",
            listOf(
                "null",
                "cctq_news_request_${position}_$page",
                "null",
                "null"
            )
        )
        BigDataReportV2.report(BigDataReportKey.NEWS_EN.value, "zx_${position}_${page}_s")
        // A null postBody means no response has arrived yet, and page 0 means a refresh, so both
        // start from page 0 with the column request.
        if (postBody == null || page == 0) {
            page = 0
            viewModel.loadNaviNewsData(columnId, column, "z00888", page, Math.random())
        } else {
            try {
                // Round-trips `postBody` through JSON into a map of request parameters; if this
                // throws, the load-more spinner is stopped and `loading` is cleared so a later
                // scroll can try again.
                val loadParams = gson.fromJson(gson.toJson(postBody), Map::class.java) as Map<String, String>
                viewModel.loadNextNewsData(loadParams)
            } catch (e: Exception) {
                loading = false
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore()
                e.printStackTrace()
            }
        }
    }

    /**
     * Called once, from `onFragmentFirstVisible`. Pull-to-refresh starts disabled and is only
     * enabled by the refresh button.
     */
    private fun setupViews() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setEnableAutoLoadMore(true)
        val recyclerView = requireView().findViewById<MyRecyclerView>(R.id.recyclerView)
        layoutManager = layoutManager ?: LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        adapter = adapter ?: NewsAdapter(position)
        recyclerView.adapter = adapter
        // Bound to the fragment's lifecycle. A null result only clears `loading`, and on page 0 it
        // also ends the refresh and shows the refresh button again.
        viewModel.newsLiveData.observe(this, Observer<NewsEntity?> {
            loading = false
            if (it == null) {
                if (page == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh()
                    requireView().findViewById<ImageView>(R.id.refresh_layout).visibility = View.VISIBLE
                }
                return@Observer
            }
            val dataList = it.list
            postBody = it.post_body
            val list = arrayListOf<NewsAdBaseEntity>()
            // With ads enabled and page below 20, a placeholder follows indices 0, 4, 8 and so on,
            // unless that index is the last one. For example, 10 items become 13 rows:
            // placeholders follow items 0, 4 and 8.
            dataList?.forEachIndexed { index, newsInfo ->
                list.add(newsInfo)
                // Ad placeholder after every fourth item on the first pages, never after the last item
                if (!Constants.isAdHidden()) {
                    if (page < 20 && index % 4 == 0 && index != dataList.lastIndex) {
                        list.add(AdViewEntity())
                    }
                }
            }
            if (page == 0) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh()
                requireView().findViewById<ImageView>(R.id.refresh_layout).visibility = View.VISIBLE
                adapter?.setNewData(list)
                context?.let { ctx -> loadAdView(ctx, list, 0) }
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore()
                // The adapter size is taken before `addData`, so `loadAdView` can turn list
                // indices into adapter positions for the appended rows.
                val start = adapter?.data?.size ?: 0
                adapter?.addData(list)
                context?.let { ctx -> loadAdView(ctx, list, start) }
            }
        })
        // Reached through `autoRefresh` from the refresh button; it resets to page 0 so `loadNews`
        // sends the column request again.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            loading = true
            page = 0
            loadNews()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setOnLoadMoreListener {
            if (loading) return@setOnLoadMoreListener
            loading = true
            page++
            loadNews()
        }

        // Hides the button, enables pull-to-refresh, scrolls to the top and starts a refresh,
        // which runs the refresh listener above.
        requireView().findViewById<ImageView>(R.id.refresh_layout).setOnClickListener {
            if (loading) return@setOnClickListener
            loading = true
            requireView().findViewById<ImageView>(R.id.refresh_layout).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setEnableRefresh(true)
            requireView().findViewById<MyRecyclerView>(R.id.recyclerView).scrollToPosition(0)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).autoRefresh()
        }
        // Checked on every scroll state change, not only when scrolling stops.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val versionCount = adapter?.data?.size ?: 0
                if (versionCount > 0) {
                    val end = layoutManager?.findLastVisibleItemPosition() ?: 0
                    // Load the next page when the last visible item is close to the end
                    if (!loading) {
                        // Loads early when fewer than five rows lie past the last visible one. For
                        // example, with 30 rows, a last visible position of 25 gives 30 < 30,
                        // which is false; a position of 26 gives 30 < 31, which starts a load.
                        if (versionCount < end + 5) {
                            loading = true
                            page++
                            loadNews()
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * Requests one ad for each placeholder in `list` that has no view yet. `preSize` is the
     * adapter position of `list[0]`, so each ad refreshes the right row.
     */
    private fun loadAdView(context: Context, list: List<NewsAdBaseEntity>, preSize: Int) {
        // Alternate between the two banner slots on each load
        adSlot = if (adSlot == bannerSlotId) alternateBannerSlotId else bannerSlotId
        // Without an available strategy for the slot, no ads are requested and the placeholders
        // keep a null `adView`.
        val ssp = AdConfigManager.instance.hasAvailableStrategy(adSlot)
        if (!ssp) return
        list.forEachIndexed { index, adBaseEntity ->
            val position = index + preSize
            if (adBaseEntity is AdViewEntity && adBaseEntity.adView == null) {
                try {
                    val adLiveData = AdViewFactory.requestAd(adSlot)
                    if (adLiveData != null) {
                        // Each request is observed on the fragment's lifecycle; only a successful
                        // result builds a view.
                        adLiveData.observe(this, androidx.lifecycle.Observer {
                            if (it != null && it.isSuccess()) {
                                // A temporary container receives the ad from the pool. The
                                // hierarchy listener takes the first child as the entity's view,
                                // then empties the container so the adapter can attach that view
                                // to its own row, and rebinds the row.
                                val adViewContainer = FrameLayout(context)
                                adViewContainer.let { container ->
                                    container.layoutParams =
                                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    container.setOnHierarchyChangeListener(object :
                                        ViewGroup.OnHierarchyChangeListener {
                                        override fun onChildViewAdded(parent: View?, child: View?) {
                                            adBaseEntity.adView = adViewContainer[0]
                                            adViewContainer.removeAllViews()
                                            adapter?.notifyItemChanged(position)
                                        }

                                        override fun onChildViewRemoved(parent: View?, child: View?) {
                                        }
                                    })
                                    val adWrapper = AdViewPool.instance.showFromAdWorkInfo(it, container)
                                    adWrapper?.let { ad ->
                                        ad.onAdClose {
                                            adBaseEntity.adView = null
                                            adapter?.notifyItemChanged(position)
                                        }
                                    }
                                    // On no ad, only the entity is cleared; the row is not rebound
                                    // here.
                                    adWrapper?.onNoAD {
                                        adBaseEntity.adView = null
                                    }
                                }
                            }
                        })
                    } else {
                        adBaseEntity.adView = null
                        Logger.tag(adSlot).d("ssp = null")
                    }
                } catch (e: Exception) {
                    adBaseEntity.adView = null
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The inflated root is kept in the field and returned again whenever the view is recreated, so
     * the layout is inflated only once per fragment instance.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!::root_view.isInitialized) {
            root_view = inflater.inflate(R.layout.fragment_news_child, container, false)
        }
        return root_view
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // `adapter` is null only before the first `setupViews`, so argument reading, view setup
        // and the first load run once per instance.
        if (adapter == null) {
            position = arguments?.getInt("position", 0) ?: 0
            index = arguments?.getInt("index", 0) ?: 0
            columnId = arguments?.getString("column_id", "1") ?: "1"
            column = arguments?.getString("column", "") ?: ""
            page = 0
            setupViews()
            loadNews()
        }
    }
}
