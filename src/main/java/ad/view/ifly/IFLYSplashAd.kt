/*
 * Shows a splash ad: an IFLYNativeAd image filling a layout, with a five-second skip countdown.
 * create() builds the SDK object and starts the load on the main thread in a coroutine, and
 * returns before that runs. onAdLoaded keeps the NativeDataRef. loadAD() renders at once if the
 * data is present, and otherwise sets isLazy so onAdLoaded renders later. createView() reports
 * exposure immediately, forwards image taps as clicks, and closes once, when the timer ends or
 * when the countdown text is tapped.
 */
package ad.view.ifly

import ad.Ad
import ad.AppConfig
import ad.BaseAd

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.iflytek.voiceads.IFLYNativeAd
import com.iflytek.voiceads.config.AdError
import com.iflytek.voiceads.conn.NativeDataRef
import com.iflytek.voiceads.listener.IFLYNativeListener
import com.zm.common.BaseApplication
import com.zm.lib.ads.R
import download.utils.loadImage

import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import magic.oaid.OaidHelper

/**
 * 科大信飞开屏
 */
class IFLYSplashAd : BaseAd() {
    private var nativeAd: IFLYNativeAd? = null
    private var dataRef: NativeDataRef? = null
    /**
     * Set by loadAD when the container arrives before the data; it makes onAdLoaded call
     * createView.
     */
    private var isLazy: Boolean = false

    @SuppressLint("SetTextI18n")
    fun createView() {
        dataRef?.let { d ->
            val view = LayoutInflater.from(BaseApplication.getApp()).inflate(R.layout.ifly_splash_ad, container, false) as ViewGroup
            val fullscreenImg: ImageView = view.findViewById(R.id.fullscreen_img)
            val countDownTxt: TextView = view.findViewById(R.id.count_down_text)
            loadImage(fullscreenImg, d.imgUrl)


            //１、倒计时
            val curCloseTime = 5 * 1000L
            val countDownInterval = 1 * 1000L
            // Guards the close so adCloseCallBack fires at most once, whether the timer finishes
            // first or the skip text is tapped first.
            var isClick = false
            val timer = object : CountDownTimer(curCloseTime, countDownInterval) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division truncates. Example: millisUntilFinished 4300 shows 4.
                    countDownTxt.text = String.format(Locale.CHINA, "跳过 %d", (millisUntilFinished / 1000))
                }

                override fun onFinish() {
                    if (!isClick) {
                        adCloseCallBack.invoke()
                        isClick = true
                    }
                }
            }.start()


            //2、点击事件
            fullscreenImg.setOnClickListener {
                //上报点击坐标
                d.onClick(it)
                adClickCallBack.invoke()
            }
            countDownTxt.setOnClickListener {
                // Stops further ticks, so the countdown text no longer updates after a skip.
                timer.cancel()
                if (!isClick) {
                    adCloseCallBack.invoke()
                    isClick = true
                }
            }

            //3、曝光
            d.onExposure(fullscreenImg)

            //4、添加
            container?.addView(view)

            //显示了
            val adShow = adShowCallBack.invoke()
        }

    }

    override fun create(posId: String, sspName: String, strategyId: Int): Ad {
        super.create(posId, sspName, strategyId)

        setOptimizeEnable(false)
        // Construction is posted to the main dispatcher, so create() returns before nativeAd
        // exists or the load has started.
        GlobalScope.launch(Dispatchers.Main){
            nativeAd = IFLYNativeAd(BaseApplication.getApp(), posId, object : IFLYNativeListener {
                override fun onConfirm() {
                }

                override fun onCancel() {
                }

                override fun onAdFailed(error: AdError?) {
                    errorCode = error?.errorCode ?: -404
                    errorMsg = error?.errorDescription ?: "未知错误"
                    adNoAdCallBack.invoke()
                }

                override fun onAdLoaded(adData: NativeDataRef?) {
                    // adLoadedCallBack runs before dataRef is set. A loadAD called from inside it
                    // sees null and sets isLazy, and the lines below then render the view.
                    adLoadedCallBack.invoke()
                    dataRef = adData
                    if (isLazy) {
                        createView()
                    }
                }
            }).apply {
                setParameter("oaid", OaidHelper.getOaid(BaseApplication.getApp()))
                setParameter("debug_mode", AppConfig.isDebug)
                loadAd()
            }
        }
        return this
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        if (dataRef == null)//尚未加载到广告数据，加载完成后再创建视图
            isLazy = true
        else
            createView()
    }
}
