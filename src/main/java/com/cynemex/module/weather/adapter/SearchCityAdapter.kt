/*
 * Lists city search results with every occurrence of the current keyword colored in the primary
 * color. The keyword field is set from outside and read on each bind.
 */
package com.cynemex.module.weather.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cynemex.module.weather.R

internal class SearchCityAdapter(layoutResId: Int, data: ArrayList<Map<String, String>>?) :
    BaseQuickAdapter<Map<String, String>, BaseViewHolder>(layoutResId, data) {

    /**
     * An empty keyword adds no highlight spans.
     */
    var keyword: String = ""

    override fun convert(helper: BaseViewHolder, item: Map<String, String>) {
        // The "result" entry must be present, or !! throws NullPointerException.
        if (!highlightKeyword(keyword, item["result"]!!, context).isNullOrEmpty()) {
            helper.getView<TextView>(R.id.tv_city).text = highlightKeyword(keyword, item["result"]!!, context)
        }
    }

    /**
     * Matches are case-sensitive and do not overlap. Each search continues after the end of the
     * previous match. Example: keyword "an" in "banana" colors 1–3 and 3–5, then the remainder "a"
     * has no match and the loop ends.
     */
    fun highlightKeyword(keyword: String, strtext: String, context: Context): SpannableStringBuilder {
        var j: Int
        var j3: Int = strtext.indexOf(keyword, 0, false)
        val spannableBuilder = SpannableStringBuilder(strtext)
        var i1 = 0
        while (j3 != -1 && keyword.isNotEmpty()) {
            i1 = j3 + keyword.length
            spannableBuilder.setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary)),
                j3,  //起始坐标
                j3 + keyword.length, //结束坐标
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val str: String = strtext.substring(i1, strtext.length)
            j = str.indexOf(keyword, 0, false)
            if (j != -1) {
                // Converts the match index within the substring back to an index in the full text.
                j3 = i1 + j
            } else {
                j3 = j
            }
        }

        return spannableBuilder

    }
}
