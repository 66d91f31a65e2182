/*
 * Shows a link ad as a single large image. create parses the script's assets into LinkAdEntity,
 * stores the landing page and reports loaded directly. loadAD inflates an image-only layout and
 * loads the main image with Glide through ImageTransform. It then records the material and reports
 * the show. Clicks go through LinkBCAdView.doClick. Unlike LinkAd, this ad computes no height and
 * shows no title.
 */
package ad.view.link

import ad.AdView
import ad.ac.core.material.ADMA
import ad.data.AdConfig
import ad.data.LinkAdEntity
import ad.repository.AdConfigManager
import ad.repository.AdEventReporter
import download.utils.ImageTransform
import download.utils.findActivity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions

import selviria.ad.R

class LinkBigImageAd : LinkBCAdView(), View.OnClickListener {
    private var context: Context? = null
    private lateinit var adView: View
    private var data: LinkAdEntity? = null

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        super.create(posId, sspName, strategyId)
        val adConfigManager = AdConfigManager.instance
        if (posId == adConfigManager.getUnusualName()) {
            this.sspName = adConfigManager.getUnusualName()
        }
        optimizeEnable = false
        val script = adConfigManager.getScript2(this.sspName, strategyId)
        if (script
                ?.assets != null
        ) {
            data = adConfigManager.getGson().fromJson<LinkAdEntity>(script.assets,
                LinkAdEntity::class.java)
            landing_page=script.landing_page
            // Loaded is reported here directly instead of through checkBC, which makes the same
            // call.
            adLoadedCallBack.invoke()
        } else {
            errorCode = 404
            errorMsg = "assets note is empty!"
            adNoAdCallBack.invoke()
        }
        return this
    }

    @SuppressLint("CheckResult")
    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        val adConfigManager = AdConfigManager.instance
        val script = adConfigManager.getScript2(sspName, strategyId)
        if (script != null) {
            val extend = script.extend
            if (extend != null) {
                Log.d("AdFrameLayoutProxy", "action = AdManager start")
                var optConfig: AdConfig? = null
                // A malformed extend string yields null and skips event binding.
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
            val adView = LayoutInflater.from(container.context).inflate(R.layout.link_ad_only_large_pic, container, false)
            this.adView = adView
            // The view is added before the destroyed-Activity check. An early return therefore
            // leaves the bare layout in the container, with no image and no show report.
            container.addView(this.adView)
            val adLargeImageView = this.adView.findViewById<ImageView>(R.id.ad_large_img)

            val activity = context?.findActivity()
            // Glide.with rejects a destroyed Activity, so loading stops here.
            if (activity != null && activity.isDestroyed) {
                return
            }

           val requestBuilder:RequestBuilder<Drawable>  = Glide.with(adLargeImageView)
                .asDrawable()
                .load(it.main_img.url)
                .thumbnail()
            val transform= RequestOptions().apply {
                transform(ImageTransform())
            }
           val optionsBuilder = requestBuilder.apply(transform)
           // The image entry's width and height may be null. The sized submit runs only when both
           // are set, while loading into the view runs either way.
           val w = it.main_img.w
           val h = it.main_img.h
            if(w!=null && h!=null){
                optionsBuilder.submit(w,h)
            }
            optionsBuilder.into(adLargeImageView)

            val adInfo = ADMA.materialType()
            val material = ADMA.extractMaterial(data, adInfo)
            this.material = material

            this.adView.setOnClickListener(this)

            // As in LinkAd, the show is reported without waiting for the image request to finish.
            adShowCallBack.invoke()
            AdEventReporter.onShow(container)
        }
    }

    override fun onClick(v: View?) {
        doClick(v,clazz = LinkBigImageAd::class)

    }
}
