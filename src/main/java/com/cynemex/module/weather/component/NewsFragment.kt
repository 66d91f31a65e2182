/*
 * Shows a tabbed pager of news pages whose tab list comes from `WeatherViewModel`. Setup is
 * deferred until the fragment is first visible: it reads the "index" argument, builds the adapter
 * over the shared `naviBarEntities` list, binds pager and tab strip, then starts observing. Each
 * LiveData emission appends to that same list and refreshes both views. The inflated root view is
 * kept across view recreations and detached from its old parent before reuse.
 */
package com.cynemex.module.weather.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cynemex.module.weather.R
import com.cynemex.module.weather.adapter.NewsPageAdapter
import com.cynemex.module.weather.data.NewsNaviBarEntity
import com.cynemex.module.weather.viewmodel.WeatherViewModel
import com.zm.common.BaseFragment
import kotlinx.android.synthetic.main.fragment_news.*

class NewsFragment : BaseFragment() {

    // Created at most once in `setupPager`; while non-null, `onFragmentFirstVisible` skips setup.
    private var pageAdapter: NewsPageAdapter? = null

    var rootView: View? = null

    private var pageIndex = 0

    // The adapter receives this exact list instance, so entries added by the observer appear after
    // the notify calls; each emission is appended, not swapped in.
    private var naviBarEntities = mutableListOf<NewsNaviBarEntity>()

    private val viewModel: WeatherViewModel by lazy {
        ViewModelProviders.of(this).get(WeatherViewModel::class.java)
    }

    companion object {
        /**
         * The index is read back in `onFragmentFirstVisible` as the adapter's starting page,
         * falling back to 0 without arguments.
         */
        fun newInstance(index: Int): Fragment {
            val fragment = NewsFragment()
            val bundle = Bundle()
            bundle.putInt("index", index)
            fragment.arguments = bundle

            return fragment
        }
    }

    private fun observeNaviBar() {
        viewModel.setNaviRowKey("z00888")
        // The observer is bound to this fragment's lifecycle, and null emissions are ignored.
        viewModel.newsNaviBarLiveData.observe(this, Observer { data ->
            data ?: return@Observer
            try {
                naviBarEntities.addAll(data)
                // The adapter already exists here because `setupPager` runs before
                // `observeNaviBar`.
                pageAdapter?.let {
                    news_tab?.notifyDataSetChanged()
                    it.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    private fun setupPager() {
        val vp = news_vp
        if (pageAdapter == null)
            pageAdapter =
                NewsPageAdapter(childFragmentManager, pageIndex, naviBarEntities)
        vp.adapter = pageAdapter
        // Keeps one page on each side of the current one alive.
        vp.offscreenPageLimit = 1
        news_tab.setViewPager(news_vp)

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A view can have only one parent, so a reused root view is first removed from its
        // previous container.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_news, container, false)
        else
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
        return rootView
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        if (pageAdapter == null) {
            // `setupPager` comes first so that data LiveData delivers right after `observe` finds
            // an adapter to notify.
            pageIndex = arguments?.getInt("index") ?: 0
            setupPager()
            observeNaviBar()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
