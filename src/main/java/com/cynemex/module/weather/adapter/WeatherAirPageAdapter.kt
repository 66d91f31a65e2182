/*
 * Supplies one AirQualityChildFragment per SecondaryVpDataEntity, built from that entry's city id
 * and type.
 */
package com.cynemex.module.weather.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cynemex.module.weather.component.AirQualityChildFragment
import com.cynemex.module.weather.data.SecondaryVpDataEntity

class WeatherAirPageAdapter(fm: FragmentManager, private val data: MutableList<SecondaryVpDataEntity>) : FragmentPagerAdapter(fm){

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Fragment {
        return AirQualityChildFragment.newInstance(data[position].cityId,data[position].type)
    }

    /**
     * FragmentPagerAdapter tags and reuses fragments by this id, so the entry's type serves as it;
     * if the lookup or conversion throws, the position is used instead.
     */
    override fun getItemId(position: Int): Long {
        var mPosition: Long = position.toLong()
        try {
            mPosition = data[position].type.toLong()
        } catch (e: Exception) {
        }

        return mPosition
    }

    /**
     * POSITION_NONE marks every page as changed on notifyDataSetChanged, so the pager
     * re-instantiates each item and finds fragments again by getItemId.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

}
