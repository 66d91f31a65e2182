/*
 * Holds nullable view references for one native ad item, filled by the caller and read when
 * binding, with no logic of its own.
 */
package ad.view.tuia

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

open class AdViewHolder {
    //广告标题
    var mTitle: TextView? = null

    //广告描述
    var mDescription: TextView? = null

    //图片
    var mIcon: ImageView? = null

    //来源
    var mSource: TextView? = null

    var mCreativeButton: Button? = null

    var mStopButton: Button? = null

    //移除原生广告
    var mRemoveButton: Button? = null
}
