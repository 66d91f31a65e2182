/*
 * LiveData observer that ignores the delivered coin entity, even when it is null, and only
 * refreshes the shared coin-info data.
 */
package com.zm.module.task.component

import androidx.lifecycle.Observer
import com.zm.module.task.data.GameCoinEntity
import livedata.CoinInfoLiveData

object CoinInfoObserver : Observer<GameCoinEntity> {
    override fun onChanged(t: GameCoinEntity?) {
        CoinInfoLiveData.refresh()
    }
}
