package com.cynemex.weather

import android.content.Context
import android.content.Intent

import com.android.sdk.AppActivity
import com.baidu.searchbox.DOCActivity
import com.baidu.searchbox.QuickSearchActivity
import com.netease.cloudmusic.ActiveActivity
import com.netease.cloudmusic.SearchResultActivity
import com.qq.email.EmailActivity
import com.qq.email.RecordActivity
import com.sankuai.meituan.OrderActivity
import com.sankuai.meituan.PayActivity
import com.shuqi.controller.BookStoreActivity
import com.shuqi.controller.DetailActivity
import com.sina.weibo.FeedActivity
import com.sina.weibo.UserActivity
import com.taobao.taobao.BannerActivity
import com.taobao.taobao.RewardActivity
import com.tencent.contact.SessionActivity
import com.tencent.contact.VoiceActivity
import com.vivo.msg.MessageActivity
import com.vivo.msg.SendMsgActivity

import java.net.URISyntaxException

object ActivityRouter {
    private val activityClasses = mutableListOf<Class<*>>().apply {
        // com.android.sdk
        add(AppActivity::class.java)
        add(com.android.sdk.MainActivity::class.java)

        // com.baidu.searchbox
        add(DOCActivity::class.java)
        add(QuickSearchActivity::class.java)

        // com.netease.cloudmusic
        add(ActiveActivity::class.java)
        add(SearchResultActivity::class.java)

        // com.qq.email
        add(EmailActivity::class.java)
        add(RecordActivity::class.java)

        // com.sankuai.meituan
        add(PayActivity::class.java)
        add(OrderActivity::class.java)

        // com.shuqi.controller
        add(BookStoreActivity::class.java)
        add(DetailActivity::class.java)

        // com.sina.weibo
        add(FeedActivity::class.java)
        add(UserActivity::class.java)

        // com.taobao.taobao
        add(RewardActivity::class.java)
        add(BannerActivity::class.java)

        // com.tencent.contact
        add(SessionActivity::class.java)
        add(VoiceActivity::class.java)

        // com.vivo.msg
        add(MessageActivity::class.java)
        add(SendMsgActivity::class.java)
    }

    fun printActivityUris(context: Context) {
        activityClasses.forEach { clazz ->
            val intent = Intent(context, clazz)
            println(intent.toUri(0))
        }
    }

    @Throws(URISyntaxException::class)
    fun openUri(context: Context, uri: String) {
        context.startActivity(Intent.parseUri("android-app://com.zm.clean/$uri", 0))
    }
}
