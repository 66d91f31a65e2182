package ad.ifly

import android.view.View

/** The countdown label closes the screen once the time is up (it then reads 关闭). */
class CountDownClickListener(private val activity: IFLYRewardVideoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.time < 1000) activity.finish()
    }
}
