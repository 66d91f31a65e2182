/*
 * Binds a mixed news feed with three view types. Type 0 is a single-image article, type 1 a
 * three-image article, and type 2 an ad slot. convert dispatches on the holder's view type and
 * casts the item to the matching entity class, so each item's type must agree with its class. Both
 * article binders attach the same click behaviour: optional reporting when channelPosition is
 * non-negative, then navigation to the web page with the article URL and title.
 */
package com.cynemex.module.weather.adapter

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cynemex.module.weather.R
import com.cynemex.module.weather.data.AdViewEntity
import com.cynemex.module.weather.data.NewsAdBaseEntity
import com.cynemex.module.weather.data.NewsListEntity
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.zm.common.router.Router
import helpers.EventTracker

class NewsAdapter(val channelPosition: Int) :
    BaseMultiItemQuickAdapter<NewsAdBaseEntity, BaseViewHolder>(null) {
    
    /**
     * Registers which layout each item type inflates. These numbers must match the cases in
     * convert.
     */
    init {
        addItemType(0, R.layout.item_news_list_single_img)
        addItemType(1, R.layout.item_news_list_multi_img)
        addItemType(2, R.layout.item_news_ad)
    }
    
    override fun convert(helper: BaseViewHolder, item: NewsAdBaseEntity) {
        when (helper.itemViewType) {
            0 -> bindSingleImgItem(helper, item as NewsListEntity)
            1 -> bindMultiImgItem(helper, item as NewsListEntity)
            2 -> bindAdItem(helper, item as AdViewEntity)
        }
    }
    
    
    /**
     * Hosts a pre-built ad view. When there is none, the frame and its separator line are hidden.
     */
    private fun bindAdItem(helper: BaseViewHolder, item: AdViewEntity) {
        val frameLayout = helper.getView<FrameLayout>(R.id.frame_ad)
        val line = helper.getView<TextView>(R.id.line)
        frameLayout.clearFocus()
        try {
            if (item.adView == null) {
                // Clearing old children before hiding stops a recycled holder from showing a
                // previous row's ad.
                frameLayout.removeAllViews()
                frameLayout.visibility = View.GONE
                line.visibility = View.GONE
                return
            }
            frameLayout.visibility = View.VISIBLE
            line.visibility = View.VISIBLE
            frameLayout.removeAllViews()
            (item.adView?.parent as? ViewGroup)?.removeView(item.adView)
            frameLayout.addView(item.adView)
        } catch (e: Exception) {
            // Any exception while swapping the ad view is only printed, and the row keeps whatever
            // state it reached.
            e.printStackTrace()
        }
        
    }
    
    /**
     * Loads at most three images, the first three entries of content_img_list, into
     * iv_img1..iv_img3. An empty list loads none.
     */
    private fun bindMultiImgItem(helper: BaseViewHolder, item: NewsListEntity) {
        helper.getView<TextView>(R.id.tv_title2).text = item.title
        helper.getView<TextView>(R.id.tv_source2).text = item.source
        if (item.content_img_list.isNotEmpty()) {
            // Html.fromHtml decodes entities in the stored URL, e.g. "&amp;" becomes "&".
            Glide.with(context)
                .load(Html.fromHtml(item.content_img_list[0]).toString())
                .apply(RequestOptions().placeholder(null).error(R.drawable.default_image)).into(helper.getView<ImageView>(R.id.iv_img1))
            // Guards index 1, so a one-image list loads only iv_img1.
            if (item.content_img_list.size > 1) {
                Glide.with(context)
                    .load(Html.fromHtml(item.content_img_list[1]).toString())
                    .apply(RequestOptions().placeholder(null).error(R.drawable.default_image))
                    .into(helper.getView<ImageView>(R.id.iv_img2))
            }
            if (item.content_img_list.size > 2) {
                Glide.with(context)
                    .load(Html.fromHtml(item.content_img_list[2]).toString())
                    .apply(RequestOptions().placeholder(null).error(R.drawable.default_image))
                    .into(helper.getView<ImageView>(R.id.iv_img3))
            }
        }
        
        // layoutPosition is read when the tap happens, not at bind time, so it reflects the row's
        // current place. Example: channel 2, row 5 tracks "cctq_news_click_2_5" and reports
        // "zx_2_5_c".
        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (channelPosition >= 0) {
                    EventTracker.track(
                        "user_action",
                        listOf(
                            "null",
                            "cctq_news_click_${channelPosition}_${helper.layoutPosition}",
                            "null",
                            "null"
                        )
                    )
                    BigDataReportV2.report(BigDataReportKey.NEWS_EN.value, "zx_${channelPosition}_${helper.layoutPosition}_c")
                }
                // Navigation happens even when channelPosition is negative; only the reporting is
                // skipped.
                Router.navigate(
                    "/module_task/page_x5",
                    mapOf("url" to item.url, "title" to item.title, "show_toolbar" to true)
                )
            }
        })
        
    }
    
    /**
     * Same flow as the multi-image binder, but with a single image view and separate view ids.
     */
    private fun bindSingleImgItem(helper: BaseViewHolder, item: NewsListEntity) {
        helper.getView<TextView>(R.id.tv_title1).text = item.title
        helper.getView<TextView>(R.id.tv_source1).text = item.source
        
        // Decodes HTML entities in the stored URL, then shows default_image if the load fails.
        if (item.content_img_list.isNotEmpty()) {
            Glide.with(context)
                .load(Html.fromHtml(item.content_img_list[0]).toString())
                .apply(
                    RequestOptions()
                        .placeholder(null)
                        .error(R.drawable.default_image)
                )
                .into(helper.getView<ImageView>(R.id.iv_image1))
        }
        
        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (channelPosition >= 0) {
                    EventTracker.track(
                        "user_action",
                        listOf("null", "cctq_news_click_${channelPosition}_${helper.layoutPosition}", "null", "null")
                    )
                    BigDataReportV2.report(BigDataReportKey.NEWS_EN.value, "zx_${channelPosition}_${helper.layoutPosition}_c")
                }
                Router.navigate(
                    "/module_task/page_x5",
                    mapOf("url" to item.url, "title" to item.title, "show_toolbar" to true)
                )
            }
        })
    }
    
    
}
