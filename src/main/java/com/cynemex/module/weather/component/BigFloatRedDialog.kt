/*
 * Full-screen dialog that shows the image at imageUrl, calls clickCallback when the image is
 * tapped, and counts down before a close button appears. onViewCreated loads the image, resets the
 * countdown to 4000 ms and starts the timer, whose ticks update the seconds label. onStop cancels
 * the timer and shows the close button at once. Each close handler logs a tracking event before
 * dismissing.
 */
package com.cynemex.module.weather.component

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.RotateAnimation
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.cynemex.module.weather.R
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import helpers.EventTracker
import kotlinx.android.synthetic.main.dialog_big_float_red.*

class BigFloatRedDialog : DialogFragment() {

    companion object DialogFactory {
        fun create(): BigFloatRedDialog {
            return BigFloatRedDialog()
        }
    }

    override fun getTheme(): Int = R.style.NoBackGroundDialog

    var imageUrl: String = ""
    // Overwritten to 4000 in onViewCreated, so a value set beforehand does not change the
    // duration; each tick stores the time left here.
    var countdownMillis: Long = 4000
    var countDownTimer: CountDownTimer? = null
    var clickCallback: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoBackGroundDialog)
        // While no dialog exists these calls do nothing; onCreateView and onStart apply the same
        // size and flags again.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.decorView?.apply {
            // Hides the status and navigation bars; immersive mode keeps them hidden until the
            // user swipes.
            systemUiVisibility = (systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.decorView?.apply {
            systemUiVisibility = (systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
        return inflater.inflate(R.layout.dialog_big_float_red, container, false)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs only if a timer is still held; it is cancelled and its remaining time cleared.
        countDownTimer?.apply {
            cancel()
            countDownTimer = null
            countdownMillis = 0L
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.decorView?.apply {
            systemUiVisibility = (systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.apply {
            if (imageUrl.isNotEmpty()) {
                // Drops any query, so "a.gif?v=2" still counts as a GIF through name "a.gif"; both
                // checks ignore case.
                val name = imageUrl.split("?")[0]
                if (imageUrl.endsWith(".gif", true) || name.endsWith(".gif", true)) {
                    Glide.with(this)
                            .asGif()
                            .load(imageUrl)
                            .into(operate_dialog_image)
                } else {
                    Glide.with(this)
                            .load(imageUrl)
                            .into(operate_dialog_image)
                }
            } else {
                // An empty imageUrl closes the dialog at once.
                dismissAllowingStateLoss()
            }
        }
        img_dialog_dismiss.visibility = View.INVISIBLE
        // Shown until the first tick replaces it.
        txt_dialog_dismiss.text = "3"

        operate_dialog_image.setOnClickListener {
            clickCallback.invoke()
        }
        countdownMillis = 4000
        // Stops any earlier timer so a recreated view does not run two.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(countdownMillis, 1000) {
            override fun onFinish() {
                txt_dialog_dismiss.visibility = View.INVISIBLE
                img_dialog_dismiss.run {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        EventTracker.track(
                                "user_action", listOf("null", "float_big_redbag_closebutton", "null", "null")
                        )
                        // Reports the close tap under the FLOAT_RED_EN key before dismissing.
                        BigDataReportV2.report(BigDataReportKey.FLOAT_RED_EN.value, "dhb_g_c")
                        dismissAllowingStateLoss()
                    }
                }
            }

            override fun onTick(millisUntilFinished: Long) {

                countdownMillis = millisUntilFinished
                // Integer division truncates: the first tick comes just under 4000 ms and shows 3,
                // then 2 and 1, and the tick just under 1000 ms gives 0.
                val secondsRemaining = (millisUntilFinished / 1000).toInt()
                if (secondsRemaining != 0) {
                    txt_dialog_dismiss.text = secondsRemaining.toString()
                    txt_dialog_dismiss.visibility = View.VISIBLE
                    img_dialog_dismiss.visibility = View.INVISIBLE
                } else {
                    txt_dialog_dismiss.visibility = View.INVISIBLE
                    img_dialog_dismiss.run {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            EventTracker.track(
                                    "user_action", listOf("null", "float_big_redbag_closebutton", "null", "null")
                            )
                            BigDataReportV2.report(BigDataReportKey.FLOAT_RED_EN.value, "dhb_g_c")
                            dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }.start()
    }

    private fun createRotateAnimation(
            count: Float = 4.0f,
            mDuration: Long = 3000
    ): Animation {
        // The angle is 0 plus 10 times the interpolated value. CycleInterpolator yields
        // sin(2π·count·t), which lies in -1..1, so the view swings between -10 and 10 degrees
        // about its centre, 4 times per 3000 ms by default, repeating forever.
        return RotateAnimation(
                0f, 10f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            interpolator = CycleInterpolator(count)
            repeatCount = Animation.INFINITE
            duration = mDuration
        }
    }


    override fun show(manager: FragmentManager, tag: String?) {
        try {

            // The normal show commits with a state check and throws IllegalStateException once
            // state is saved; the fallback adds the dialog with a commit that allows state loss.
            super.show(manager, tag)

        } catch (e: IllegalStateException) {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
    }

    override fun dismissAllowingStateLoss() {
        // Clears the remaining time on every dismissal path, since each close handler calls this.
        countdownMillis = 0L
        super.dismissAllowingStateLoss()
    }

    override fun onStop() {
        super.onStop()
        // The countdown is stopped, so the close button is shown right away.
        countDownTimer?.apply {
            cancel()
            countDownTimer = null
        }
        txt_dialog_dismiss.visibility = View.INVISIBLE
        img_dialog_dismiss.run {
            visibility = View.VISIBLE
        }
        // Replaces any earlier close handler; this one logs a different event name and makes no
        // BigDataReportV2 call.
        img_dialog_dismiss.setOnClickListener {
            EventTracker.track(
                    "user_action", listOf("null", "float_big_redbag1_closebutton", "null", "null")
            )
            dismissAllowingStateLoss()
        }
    }
}
