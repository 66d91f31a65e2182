/*
 * Builds the large-picture ad view from a Tuia data bean. getLargeAdView inflates the layout,
 * collects its child views into a LargeAdViewHolder stored as the root's tag, and hands them to
 * bindData. bindData fills in the image, title and description, passing along null fields as they
 * are when the bean or a field is null.
 */
@file:JvmName("TuiaSdkAdKt")

package ad.view.tuia

import download.utils.loadImage

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.mediamain.android.view.bean.FoxResponseBean
import com.zm.common.BaseApplication
import com.zm.lib.ads.R

fun getLargeAdView(mDataBean: FoxResponseBean.DataBean?): View {
    // Inflated with no parent, so the root gets its final layout params only when render adds it
    // to the container.
    val rootView = LayoutInflater.from(BaseApplication.getApp()).inflate(R.layout.listitem_ad_large_pic, null, false)
    val viewHolder = LargeAdViewHolder()
    viewHolder.mTitle = rootView.findViewById<View>(R.id.tv_listitem_ad_title) as TextView
    viewHolder.mDescription = rootView.findViewById<View>(R.id.tv_listitem_ad_desc) as TextView
    viewHolder.mSource = rootView.findViewById<View>(R.id.tv_listitem_ad_source) as TextView
    viewHolder.mLargeImage = rootView.findViewById<View>(R.id.iv_listitem_image) as ImageView
    viewHolder.mIcon = rootView.findViewById<View>(R.id.iv_listitem_icon) as ImageView
    viewHolder.mCreativeButton = rootView.findViewById<View>(R.id.btn_listitem_creative) as Button
    viewHolder.mStopButton = rootView.findViewById<View>(R.id.btn_listitem_stop) as Button
    viewHolder.mRemoveButton = rootView.findViewById<View>(R.id.btn_listitem_remove) as Button
    rootView.tag = viewHolder
    bindData(mDataBean, viewHolder)
    return rootView
}
/**
 * Only the image, title and description are bound; source, icon and the three buttons keep
 * whatever the layout defines.
 */
fun bindData(mDataBean: FoxResponseBean.DataBean?, adViewHolder: LargeAdViewHolder) {
    adViewHolder.mLargeImage?.let { loadImage(it, mDataBean?.imageUrl) }
    adViewHolder.mTitle?.text = mDataBean?.extTitle
    adViewHolder.mDescription?.text = mDataBean?.extDesc
}
