/*
 * Wraps one shared SpeechSynthesizer for reading text aloud. initialize creates the synthesizer,
 * and the cloud-engine parameters are applied only when initListener reports code 0. start stores
 * a single completion callback, so each new call replaces the previous callback. That callback
 * runs at once when there is nothing to speak or no synthesizer. Otherwise it runs from
 * synthesizerListener.onCompleted. stop and destroy act on whatever synthesizer is currently held.
 */
package utils

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.util.Log
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SynthesizerListener
import com.zm.common.util.Logger

object XFVoiceUtils {
    private var voiceName = "xiaoyan" // 默认发音人
    private var synthesizer: SpeechSynthesizer? = null
    private var initialized = true // 判断是否初始化成功
    const val TAG = "XFVoiceUtils"

    private fun configureSynthesizer() {
        // 清空参数
        synthesizer?.setParameter("params", null)
        // 根据合成引擎设置相应参数
        synthesizer?.setParameter("engine_type", "cloud")
        // 开启合成音频数据回调
        synthesizer?.setParameter("tts_data_notify", "1")
        // 设置在线合成发音人
        synthesizer?.setParameter("voice_name", voiceName)
        // 设置合成语速
        synthesizer?.setParameter("speed", 50.toString())
        // 设置合成音调
        synthesizer?.setParameter("pitch", 50.toString())
        // 设置合成音量
        synthesizer?.setParameter("volume", 50.toString())
        // 设置播放器音频流类型
        synthesizer?.setParameter("stream_type", 3.toString())
        // 设置播放合成音频打断音乐播放，默认为true
        synthesizer?.setParameter("request_audio_focus", "false")
        // 设置合成音频保存格式
        synthesizer?.setParameter("audio_format", "pcm")
        // 设置音频保存路径
        synthesizer?.setParameter(
            "tts_audio_path",
            Environment.getExternalStorageDirectory().toString() + "/msc/tts.pcm"
        )
    }

    fun initialize(context: Context) {
        // Parameters are not set here; configureSynthesizer runs only from initListener.
        synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener)
    }

    fun isSpeaking(): Boolean {
        return synthesizer?.isSpeaking ?: false
    }

    /**
     * Speech is stopped before the engine is released.
     */
    fun destroy() {
        synthesizer?.stopSpeaking()
        synthesizer?.destroy()
    }

    private var completeCallBack: (() -> Unit) = {} // 播放完成回调
    fun start(text: String?, callBack: (() -> Unit) = {}) {
        completeCallBack = callBack
        // Null or empty text, or no synthesizer, completes immediately, so a caller waiting on the
        // callback still gets it.
        if (text.isNullOrEmpty() || synthesizer == null) {
            completeCallBack.invoke()
            return
        }
        synthesizer?.startSpeaking(text, synthesizerListener)
    }

    fun stop() {
        synthesizer?.stopSpeaking()
    }

    // 合成回调监听。
    private val synthesizerListener: SynthesizerListener = object : SynthesizerListener {
        override fun onSpeakBegin() {
            Logger.tag(TAG).d("开始播放")
        }

        override fun onSpeakPaused() {
            Logger.tag(TAG).d("暂停播放")
        }

        override fun onSpeakResumed() {
            Logger.tag(TAG).d("继续播放")
        }

        override fun onBufferProgress(percent: Int, beginPos: Int, endPos: Int, info: String) {
            Logger.tag(TAG).d("MscSpeechLog_" + "    percent =" + percent)
        }

        override fun onSpeakProgress(percent: Int, beginPos: Int, endPos: Int) {
            Logger.tag(TAG).d("MscSpeechLog_" + "    percent =" + percent)
        }

        override fun onCompleted(error: SpeechError?) {
            Logger.tag(TAG).d("oncompleted")
            // This runs whether or not error is null, so the callback also follows a failed
            // synthesis.
            completeCallBack.invoke()
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
            // Only these two event codes are handled: one logs the "session_id" string from the
            // bundle, and the other logs the size of its "buffer" byte array.
            if (20001 == eventType) {
                val sid = obj?.getString("session_id")
                Log.d(TAG, "session id = $sid")
            }
            if (21001 == eventType) {
                val buf = obj?.getByteArray("buffer")
                Log.e(
                    "MscSpeechLog_",
                    "bufis = " + buf?.size + ""
                )
            }
        }
    }

    private val initListener: InitListener = InitListener { code ->
        Log.d(TAG, "InitListener init() code = $code")
        // A non-zero code leaves the synthesizer unconfigured, but it stays assigned, so start
        // still hands text to it.
        if (code != 0) {
            initialized = false
            Logger.tag(TAG)
                .d("初始化失败,错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
        } else {
            // 初始化成功，之后可以调用startSpeaking方法
            initialized = true
            configureSynthesizer()
        }
    }
}
