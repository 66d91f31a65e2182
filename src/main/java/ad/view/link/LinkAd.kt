/*
 * Renders a link ad from config. create reads the script for this ssp and strategy, parses its
 * assets JSON into LinkAdEntity and keeps the landing page. loadAD inflates a large-picture layout
 * into the container, sizes it, fills in the title and image, and reports the show. A click goes
 * to LinkBCAdView.doClick, which opens the landing page. If create finds no assets, data stays
 * null and loadAD only binds reporting and clears the container.
 */
package ad.view.link

import ad.AdView
import ad.ac.core.material.ADMA
import ad.data.AdConfig
import ad.data.LinkAdEntity
import ad.repository.AdConfigManager
import ad.repository.AdEventReporter
import download.utils.loadImage

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zm.common.util.ScreenUtils
import kotlin.math.roundToInt

import selviria.ad.R

class LinkAd : LinkBCAdView(), View.OnClickListener {

    private var context: Context? = null
    private lateinit var adView: View
    private var data: LinkAdEntity? = null

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        super.create(posId, sspName, strategyId)
        val adConfigManager = AdConfigManager.instance
        // When the position id equals the unusual name, that name also becomes the ssp name, so
        // the script lookups use it as their key.
        if (posId == adConfigManager.getUnusualName()) {
            this.sspName = adConfigManager.getUnusualName()
        }
        optimizeEnable = false
        val script = adConfigManager.getScript2(this.sspName, strategyId)
        if (script?.assets != null) {
            data = adConfigManager.getGson().fromJson<LinkAdEntity>(script.assets, LinkAdEntity::class.java)
            landing_page = script.landing_page
            // checkBC fires the loaded callback only after data and the landing page are set.
            checkBC()
        } else {
            errorCode = 404
            errorMsg = "assets note is empty!"
            adNoAdCallBack.invoke()
        }
        return this
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        val adConfigManager = AdConfigManager.instance
        val script = adConfigManager.getScript2(sspName, strategyId)
        if (script != null) {
            val extend = script.extend
            if (extend != null) {
                Log.d("AdFrameLayoutProxy", "action = AdManager start")
                var optConfig: AdConfig? = null
                // A malformed extend string yields null, which skips event binding without failing
                // the load.
                optConfig = try {
                    adConfigManager.getGson().fromJson(extend, AdConfig::class.java)
                } catch (e: Throwable) {
                    null
                }
                optConfig?.let {
                    AdEventReporter.bind(getOptConfig(it), container, 11)
                }
            }
        }
        container.removeAllViews()
        context = container.context
        data?.let {
            val adView = LayoutInflater.from(container.context).inflate(R.layout.link_ad_large_pic, container, false)
            // The height comes from the container's measured height if it has been laid out.
            // Otherwise it comes from its layout-param height, and for MATCH_PARENT from the
            // parent's layout-param height. For example, an unmeasured MATCH_PARENT container
            // inside a parent whose height param is 600 gives 600.
            var heightParam = 0
            if (container.height > 0) {
                heightParam = container.height
            } else {
                container.layoutParams?.apply {
                    heightParam = height
                    if (heightParam == ViewGroup.LayoutParams.MATCH_PARENT) {
                        (container.parent as? ViewGroup)?.layoutParams?.apply {
                            heightParam = height
                        }
                    }
                }
            }
            val adViewLayoutParams = adView.layoutParams
            // WRAP_CONTENT uses the inherited height converted from dp. Any other value that is
            // zero or negative, such as an unresolved MATCH_PARENT, leaves the inflated height
            // unchanged.
            if (heightParam == ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (height > 0) {
                    adViewLayoutParams.height = ScreenUtils.dp2px(height).roundToInt()
                }
            } else {
                if (heightParam > 0) {
                    adViewLayoutParams.height = heightParam
                }
            }

            this.adView = adView
            val adTitleView = this.adView.findViewById<TextView>(R.id.ad_title)

            val adLargeImageView = this.adView.findViewById<ImageView>(R.id.ad_large_img)
            // A null or empty title hides the text view instead of leaving a blank line.
            if (TextUtils.isEmpty(it.title)) {
                adTitleView.visibility = View.GONE
            } else {
                adTitleView.visibility = View.VISIBLE
                adTitleView.text = it.title
            }

            loadImage(adLargeImageView, it.main_img.url)

            val adInfo = ADMA.materialType()
            val material = ADMA.extractMaterial(data, adInfo)
            this.material = material

            container.addView(this.adView)
            //设置点击监听
            this.adView.setOnClickListener(this)

            // The show is reported right after the view is added, not when the image finishes
            // loading.
            adShowCallBack.invoke()
            AdEventReporter.onShow(container)
        }
    }

    override fun onClick(v: View?) {
        doClick(v, clazz = LinkAd::class)
    }
}
