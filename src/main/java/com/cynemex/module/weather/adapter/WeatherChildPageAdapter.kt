/*
 * Pages one routed city fragment per CityListEntity, passing its name, city id and index.
 */
package com.cynemex.module.weather.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zm.common.router.Router
import data.CityListEntity

class WeatherChildPageAdapter(fm: FragmentManager, private var data: MutableList<CityListEntity>) : FragmentPagerAdapter(fm){

    /**
     * A null list is ignored; only the reference is swapped, so notifyDataSetChanged must follow
     * for the pager to see the new list.
     */
    fun setData(mData: MutableList<CityListEntity>?){
        mData?.let {
            data = it
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }

    override fun getCount(): Int {
        return data.size
    }

    /**
     * Throws if the router returns no fragment for the path.
     */
    override fun getItem(position: Int): Fragment {
        return Router.createFragment("/module_weather/child",
            mapOf(
                "name" to data[position].city_name,
                "city_id" to data[position].city_id,
                "index" to position)
        )!!
    }

    /**
     * The id is the numeric city id, e.g. "123" gives 123, so a city keeps its cached fragment
     * after reordering; a non-numeric id falls back to the position.
     */
    override fun getItemId(position: Int): Long {
        var mPosition: Long = position.toLong()
        try {
            mPosition = data[position].city_id.toLong()
        } catch (e: Exception) {
        }

        return mPosition
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
