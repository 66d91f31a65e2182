/*
 * Observer that sends each delivered coin entity, possibly null, through the helper's game-coin
 * logic with the fragment, web view and view model, and then refreshes the shared coin info.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.zm.module.task.data.GameCoinEntity
import com.zm.module.task.viewmodel.GameViewModel
import livedata.CoinInfoLiveData
import wendu.WVJBWebView
import kotlin.reflect.KProperty

class CoinUpdateObserver(
    private val fragment: Fragment,
    private val viewModelLazy: Lazy<GameViewModel>,
    private val property: KProperty<*>,
    private val webView: WVJBWebView
) : Observer<GameCoinEntity> {
    override fun onChanged(t: GameCoinEntity?) {
        // The game-result handler calls this same helper, passing null, when a level fails.
        WVJBWebX5ViewHelper.handleGameCoin(fragment, t, viewModelLazy.value, webView)
        CoinInfoLiveData.refresh()
    }
}
