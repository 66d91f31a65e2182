package livedata

import androidx.lifecycle.MutableLiveData

/**
 * Tells the coin views that the balance changed: each refresh posts the time it was asked.
 */
object CoinInfoLiveData : MutableLiveData<Long>() {
    fun refresh() = postValue(System.currentTimeMillis())
}
