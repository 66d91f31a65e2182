package com.zm.module.task.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zm.module.task.R

/**
 * A task page popup (layout dialog_task_ad): its text, a button that offers a reward video and one
 * that declines, each with its label and its tap.
 */
abstract class TaskAdDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_task_ad, container, false)

    protected fun bind(view: View, text: String, video: String, onVideo: () -> Unit, close: String, onClose: () -> Unit) {
        view.findViewById<TextView>(R.id.tv_task_ad_text).text = text
        view.findViewById<Button>(R.id.btn_task_ad_video).apply {
            this.text = video
            setOnClickListener { onVideo() }
        }
        view.findViewById<Button>(R.id.btn_task_ad_close).apply {
            this.text = close
            setOnClickListener { onClose() }
        }
    }

    /** Plays reward video [slot] in the popup; [onReward] runs once it rewarded. */
    protected fun playVideo(slot: String, onReward: () -> Unit) {
        WVJBWebX5ViewHelper.playRewardVideo(this, slot, requireView().findViewById(R.id.task_ad_container), onReward)
    }
}
