/*
 * Supplies one NewsChildFragment per news column for a ViewPager. Each page is built from its
 * position, the channel index and the column's id and name. Returning POSITION_NONE together with
 * column-based item ids makes a data change rebuild the pages.
 */
package com.cynemex.module.weather.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.cynemex.module.weather.component.NewsChildFragment
import com.cynemex.module.weather.data.NewsNaviBarEntity

internal class NewsPageAdapter(fm: FragmentManager, private val channelIndex: Int, private val data: List<NewsNaviBarEntity>) : FragmentPagerAdapter(fm) {
    
    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet under the tag derived from
     * getItemId.
     */
    override fun getItem(position: Int): Fragment {
        return NewsChildFragment.newInstance(
            position,
            channelIndex,
            data[position].column_id,
            data[position].column
        )
    }
    
    override fun getCount(): Int {
        return data.size
    }
    
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }
    
    override fun getPageTitle(position: Int): CharSequence? {
        return data[position].name
    }
    
    override fun getItemPosition(`object`: Any): Int {
        //None => POSITION_NONE 刷新重新加载视图
        return PagerAdapter.POSITION_NONE
    }
    
    
    /**
     * FragmentPagerAdapter builds fragment tags from this id, so keying by column_id keeps each
     * column matched with its own fragment. If the conversion throws, the position is used
     * instead.
     */
    override fun getItemId(position: Int): Long {
        return try {
            data[position].column_id.toLong()
        } catch (e: Exception) {
            position.toLong()
        }
        
    }
}
