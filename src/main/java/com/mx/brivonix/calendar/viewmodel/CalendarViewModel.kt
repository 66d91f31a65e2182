package com.mx.brivonix.calendar.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mx.brivonix.calendar.model.AlmanacEntity
import com.mx.brivonix.calendar.model.FortunesBean
import com.mx.brivonix.calendar.model.HolidayEntity
import com.mx.brivonix.calendar.model.LuckCoinBean
import com.mx.brivonix.calendar.repository.CalendarRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The calendar tab's data: holidays, the almanac and the fortune of a day, and the lucky-hour coins.
 */
class CalendarViewModel : ViewModel() {
    val holidays = MutableLiveData<List<HolidayEntity>>()
    val almanac = MutableLiveData<AlmanacEntity>()
    val fortunes = MutableLiveData<FortunesBean>()
    val luckyHoursTimes = MutableLiveData<List<LuckCoinBean>>()
    val addHoursCoinResult = MutableLiveData<LuckCoinBean>()
    val luckyRewardCoin = MutableLiveData<LuckCoinBean>()
    val addRewardCoinResult = MutableLiveData<LuckCoinBean>()

    // The repository posts null for a failed almanac; the tab's observers take the same LiveData.
    @Suppress("UNCHECKED_CAST")
    fun loadHolidayByYear() = CalendarRepository.getHolidayList(holidays as MutableLiveData<List<HolidayEntity>?>)

    @Suppress("UNCHECKED_CAST")
    fun loadAlmanac(date: String) = CalendarRepository.getAlmanac(date, almanac as MutableLiveData<AlmanacEntity?>)

    fun loadFortunes(date: String, constellation: String) = CalendarRepository.getFortunes(date, constellation, fortunes)

    fun loadLuckyHoursTime() = CalendarRepository.getLuckyHoursTime(luckyHoursTimes)

    fun addLuckyHoursCoin(bean: LuckCoinBean?) = CalendarRepository.addLuckyHoursCoin(bean, addHoursCoinResult)

    /** The repository waits for these two replies, so they run off the main thread. */
    fun loadLuckyRewardCoin(coin: Int, location: Int) {
        viewModelScope.launch(Dispatchers.IO) { CalendarRepository.getLuckyRewardCoin(coin, location, luckyRewardCoin) }
    }

    fun addLuckyRewardCoin(extraCoin: Int, location: Int) {
        viewModelScope.launch(Dispatchers.IO) { CalendarRepository.addLuckyRewardCoin(extraCoin, location, addRewardCoinResult) }
    }
}
