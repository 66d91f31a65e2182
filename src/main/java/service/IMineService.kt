package service

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * The user's account ("/mine/service").
 */
interface IMineService : IProvider {
    /** Makes sure there is a signed-in user (a tourist when none): true when there is one. */
    fun initUserInfo(): Boolean

    /** Selects the main screen's bottom tab at position [tab] ("0" the first). */
    fun setTab(tab: String)
}
