package component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.cynemex.weather.R
import com.zm.common.Kue
import configs.Constants

/**
 * Asks before leaving the app. Once shown it is not due again for a day: the next Back presses
 * go through the main screen's press-twice exit.
 */
class BackDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_back, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Kue.instance.sharedPreferences.edit()
            .putLong("onBackPress_" + Constants.backPressSuffix, System.currentTimeMillis() + DAY)
            .apply()
        view.findViewById<View>(R.id.btn_exit).setOnClickListener {
            dismissAllowingStateLoss()
            activity?.finish()
        }
        view.findViewById<View>(R.id.btn_stay).setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object {
        private const val DAY = 24 * 60 * 60 * 1000L

        fun newInstance() = BackDialog()
    }
}
