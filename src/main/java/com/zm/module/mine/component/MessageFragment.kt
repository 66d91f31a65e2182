/*
 * Loads the system notices on the IO dispatcher, then on the main thread adds one full-width image
 * per notice to a vertical list. The empty hint shows when there are none. Tapping an image
 * reports the notice read to SysNotifyRepository and opens its path through Router.
 */
package com.zm.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.liveData
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.cynemex.weather.R
import com.cynemex.weather.repository.SysNotifyRepository
import com.zm.common.BaseFragment
import com.zm.common.router.Router
import kotlinx.android.synthetic.main.fragment_message.*
import kotlinx.coroutines.Dispatchers

/**
 * The user's messages: the system notices, each opening its page and read once tapped.
 */
@Route(path = "/module_mine/index/message")
class MessageFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // orEmpty turns a null result into an empty list, which shows the empty hint. The block
        // runs once per created view, so each view gets each notice's image once.
        liveData(Dispatchers.IO) { emit(SysNotifyRepository.getSysNotify().orEmpty()) }.observe(viewLifecycleOwner, Observer { notices ->
            tv_message_empty.visibility = if (notices.isEmpty()) View.VISIBLE else View.GONE
            notices.forEach { notice ->
                val picture = ImageView(requireContext())
                // Lets the image's height follow the picture's aspect ratio under the match-parent
                // width and wrap-content height it is added with.
                picture.adjustViewBounds = true
                Glide.with(this).load(notice.imageUrl).into(picture)
                picture.setOnClickListener {
                    // The read report is sent on every tap, so tapping the same notice twice
                    // reports it twice.
                    SysNotifyRepository.readSysNotify(notice.notifyId, notice.showId)
                    Router.openUrl(notice.path)
                }
                ll_message.addView(picture, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        })
    }
}
