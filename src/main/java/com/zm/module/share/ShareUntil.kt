package com.zm.module.share

import android.content.Intent
import com.zm.common.BaseActivity

/**
 * Shares a link through the apps the user picks.
 */
object ShareUntil {

    /** Shares [url] with its [title] and [summary]; [imgUrl] is the link's picture. */
    fun share(url: String, title: String, summary: String, imgUrl: String) {
        val activity = BaseActivity.currentActivity() ?: return
        val text = listOf(title, summary, url).filter { it.isNotEmpty() }.joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, text)
        if (imgUrl.isNotEmpty()) intent.putExtra("image_url", imgUrl)
        activity.startActivity(Intent.createChooser(intent, title.ifEmpty { "分享" }))
    }
}
