package ad.ifly

import android.os.CountDownTimer
import java.util.Locale

/** Counts the video's time down on the screen's label, in whole seconds; at the end it reads 关闭. */
class CountDownTimerTask(private val activity: IFLYRewardVideoActivity, millis: Long, interval: Int) :
    CountDownTimer(millis, interval.toLong()) {

    override fun onTick(millisUntilFinished: Long) {
        activity.time = millisUntilFinished
        activity.mCountDownText.text = String.format(Locale.CHINA, "%d", millisUntilFinished / 1000)
    }

    override fun onFinish() {
        activity.time = 0
        activity.mCountDownText.text = "关闭"
    }
}
