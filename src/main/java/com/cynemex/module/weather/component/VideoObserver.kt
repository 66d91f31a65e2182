/*
 * Shows or hides the video card in a WeatherChildFragment's view as CCTVWeather values are
 * observed. A non-null value fills the card's title and image. It also makes the top image open
 * the "/module_video/page" route, which WebVideoFragment declares, passing the video URL, a fixed
 * title and show_toolbar set to true. A null value hides the whole group.
 */
package com.cynemex.module.weather.component

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import com.cynemex.module.weather.R
import com.cynemex.module.weather.data.CCTVWeather
import download.utils.loadImage
import helpers.EventTracker

class VideoObserver(private val fragment: WeatherChildFragment) : Observer<CCTVWeather> {


    /**
     * Each view lookup goes through requireView, which throws when the fragment has no view, so
     * values must only arrive while the fragment's view exists.
     */
    override fun onChanged(t: CCTVWeather?) {
        if (t != null) {
            fragment.requireView().findViewById<Group>(R.id.video_group).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.video_title2).text = t?.title ?: ""
            fragment.requireView().findViewById<ImageView>(R.id.video_img_top).setOnClickListener(VideoClickListener(t))
            loadImage(fragment.requireView().findViewById<ImageView>(R.id.video_img), t.img)
        } else {
            fragment.requireView().findViewById<Group>(R.id.video_group).visibility = View.GONE
        }
    }

    inner class VideoClickListener(val weather: CCTVWeather) : View.OnClickListener {
        override fun onClick(v: View?) {
            EventTracker.track("user_action", listOf("null", "cctq_video_click",
                    "null", "null"))
            // A missing video becomes an empty url, and navigation still happens with it.
            var url: String = weather?.video ?: ""
            fragment.router.navigate(
                    "/module_video/page", mapOf("url" to url, "title" to "天气预报", "show_toolbar" to true)
            )
        }
    }
}
