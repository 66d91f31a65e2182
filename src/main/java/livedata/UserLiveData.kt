package livedata

import androidx.lifecycle.MutableLiveData

/** Posted when the user's info changed. */
object UserLiveData : MutableLiveData<Int>()
