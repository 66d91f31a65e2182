/*
 * Binds each life-advice row: name and description text, plus an icon picked by name when isAdvice
 * is true or a hidden icon otherwise; in wedding mode two named rows get fixed replacement texts.
 */
package com.cynemex.module.weather.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cynemex.module.weather.R
import com.cynemex.module.weather.data.WeatherAdviceData
import com.cynemex.module.weather.utils.WeatherResMapper
import configs.Constants

/**
 * 天气瞧生活 adapter
 */
class WeatherAdviceAdapter(private val isAdvice: Boolean = true) : BaseQuickAdapter<WeatherAdviceData, BaseViewHolder>(
    R.layout.item_weather_advice
) {

    override fun convert(helper: BaseViewHolder, item: WeatherAdviceData) {

        with(item) {
            helper.getView<TextView>(R.id.tv_advice_name).text = name
            helper.getView<TextView>(R.id.tv_advice).text = describe


            val adviceImg = helper.getView<ImageView>(R.id.advice_img)
            // isAdvice is fixed per adapter, so an image hidden with GONE never needs to be shown
            // again.
            if (isAdvice) {

                adviceImg.setImageResource(
                    WeatherResMapper.getAdviceIcon(item.name)
                )

            } else {
                adviceImg.visibility = View.GONE
            }

            // Replacements run after the normal text is set and match the original item name, so
            // the icon still follows that name.
            if (Constants.appConfig.isWeddingMode()) {
                if (name == "好看视频") {
                    helper.getView<TextView>(R.id.tv_advice_name).text = "出行指数"
                    helper.getView<TextView>(R.id.tv_advice).text = "适宜"
                }
                if (name == "吉祥时辰") {
                    helper.getView<TextView>(R.id.tv_advice_name).text = "婚嫁指数"
                    helper.getView<TextView>(R.id.tv_advice).text = "适宜"
                }
            }
        }
    }
}
