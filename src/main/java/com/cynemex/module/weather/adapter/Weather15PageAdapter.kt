/*
 * Supplies one SeventyTwoHourChildFragment per day in the forecast list. Each page is built from
 * the city id and that day's weather_date, and the page count equals the list size.
 */
package com.cynemex.module.weather.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.cynemex.module.weather.component.SeventyTwoHourChildFragment
import data.WeatherModel

/**
 * purpose: 15日天气数据 Fragment Adapter
 */
internal class Weather15PageAdapter(fm: FragmentManager, private val cityId: String, private val data: List<WeatherModel>) :
    FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return SeventyTwoHourChildFragment.newInstance(cityId, data[position].weather_date)
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged drop and re-add every page.
     */
    override fun getItemPosition(`object`: Any): Int {
        //None => POSITION_NONE 刷新重新加载视图
        return PagerAdapter.POSITION_NONE
    }


    /**
     * Ids are the page index, so FragmentPagerAdapter looks up each cached fragment by position
     * alone.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
