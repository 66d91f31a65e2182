/*
 * Shows an SDK interstitial ad, taken either from the preload cache or from a live load. create
 * tries to take a cached ADItemInterstitial; otherwise it loads an interstitial, sets the listener
 * and calls load(). onCacheSuccess stores the item, fires the loaded callback and renders it at
 * once. The show then happens in one of two places: in loadAD if the item is already stored, or in
 * onRenderSuccess if loadAD ran earlier with lazyLoad true. Every show needs a live activity.
 */
package ad.view.dsp2

import ad.AdView
import ad.BaseAdView
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.repository.AdEventReporter
import android.app.Activity
import android.magic.sdk.ad.ADConfig
import android.magic.sdk.ad.ADSlot
import android.magic.sdk.ad.ADType
import android.magic.sdk.ad.InterstitialAdListener
import android.magic.sdk.ad.NativeExpressAdListener
import android.magic.sdk.ad.dispatch.DispatchParam
import android.magic.sdk.adItems.ADItem
import android.magic.sdk.adItems.ADItemInterstitial
import android.view.View
import android.view.ViewGroup
import com.zm.common.BaseActivity

class DspInterstitialAd2 : BaseAdView() {
	
	/**
	 * Set on cache success and cleared after doShow, so one cached item is passed to doShow only
	 * once through either path.
	 */
	private var dspInsertAd: ADItemInterstitial? = null
	private var preAdView: ADItemInterstitial? = null
	private var lazyLoad = false
	
	override fun create(posId: String, sspName: String, strategyId: Int): AdView {
		this.sspName = sspName
		this.strategyId = strategyId
		this.posId = posId
		optimizeEnable = false
		
		// On a cache hit, super.create and the network request are skipped.
		if (createFromPreLoad()) {
			AdConfigManager.logApplyCache(
				sspName,
				strategyId,
				session = session,
				level = level
			)
			return this
		}
		super.create(posId, sspName, strategyId)
		val slot = ADSlot(posId, "", ADType.interstitial())
		ADConfig.loadNativeExpressAd(slot, object : NativeExpressAdListener {
			override fun onError(code: Int, message: String) {
				errorCode = code
				errorMsg = message
				adNoAdCallBack.invoke()
			}
			
			override fun onNativeExpressAdLoad(ads: List<ADItem>) {
				if (ads.isNotEmpty()) {
					// The safe cast gives null for a non-interstitial item. setInsertListener then
					// returns early and load() is not called.
					val item = ads[0] as? ADItemInterstitial
					setInsertListener(item)
					item?.load()
				} else {
					errorCode = -404
					errorMsg = "无广告数据"
					adNoAdCallBack.invoke()
				}
			}
		})
		return this
	}
	
	override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
		return AdConfigManager.isPreload(sspName, strategyId) &&
			PreloadAdCachePool.peek(posId) is ADItemInterstitial
	}
	
	private fun createFromPreLoad(): Boolean {
		if (AdConfigManager.isPreload(sspName, strategyId)) {
			val m = PreloadAdCachePool.take(posId)
			if (m != null && m is ADItemInterstitial) {
				preAdView = m
				this.adState = 2
				this.isPreload = true
				this.isTimeout = false
				return true
			} else {
				fillOne()
			}
		}
		return false
	}
	
	override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
		super.loadAD(container, lazyLoad)
		
		// A cached item gets its listener here because createFromPreLoad does not set one, and it
		// is shown at once.
		if (this.preAdView != null) {
			setInsertListener(preAdView)
			doShow(preAdView)
		} else if (this.dspInsertAd != null) {
			doShow(dspInsertAd)
			dspInsertAd = null
		} else {
			// Nothing is ready yet, so onRenderSuccess will show the item later if lazyLoad is
			// true.
			this.lazyLoad = lazyLoad
		}
	}
	
	/**
	 * Does nothing when there is no activity, when the activity is finishing or destroyed, or when
	 * the item is null.
	 */
	private fun doShow(dspInsertAd: ADItemInterstitial?) {
		val realActivity = getRealActivity()
		if (realActivity != null &&
			!realActivity.isFinishing &&
			!realActivity.isDestroyed &&
			dspInsertAd != null
		) {
			dspInsertAd.show(realActivity)
		}
	}
	
	// Falls back to the current activity when the container has no activity context
	private fun getRealActivity(): Activity? {
		return container?.context as? Activity ?: BaseActivity.currentActivity()
	}
	
	private fun setInsertListener(insertAd: ADItemInterstitial?) {
		insertAd ?: return
		insertAd.setInterstitialListener(object : InterstitialAdListener {
			
			override fun onRenderSuccess(view: View, width: Float, height: Float) {
				// Shows only if loadAD already ran without a ready item and asked for lazy
				// loading. If render finishes before loadAD, the second branch of loadAD shows the
				// item instead.
				if (dspInsertAd != null &&
					dspInsertAd!!.isReady() &&
					lazyLoad
				) {
					doShow(dspInsertAd)
					dspInsertAd = null
				}
			}
			
			override fun onError(
				code: Int, message: String,
			) {
				errorCode = code
				errorMsg = message
				adNoAdCallBack.invoke()
			}
			
			override fun onCacheSuccess() {
				if (insertAd.isValid()) {
					dspInsertAd = insertAd
					adLoadedCallBack.invoke()
					insertAd.render()
				}
			}
			
			// A cache failure is reported with code 404 through the no-ad callback.
			override fun onCacheFail() {
				errorCode = 404
				errorMsg = "缓存失败"
				adNoAdCallBack.invoke()
			}
			
			override fun onAdClicked(
				view: View,
				type: Int
			) {
				adClickCallBack.invoke()
				AdEventReporter.onInteract(container)
			}
			
			// Unlike the icon ad, every show callback from the SDK is reported.
			override fun onAdCShow(
				view: View,
				type: Int
			) {
				AdEventReporter.onShow(container)
				adShowCallBack.invoke()
			}
			
			override fun onAdCClose() {
				adCloseCallBack.invoke()
				AdEventReporter.stop(container)
			}
			
			override fun onDispatch(param: DispatchParam) {
			}
		})
	}
}
