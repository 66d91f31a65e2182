package livedata

import androidx.lifecycle.MutableLiveData

/** The login attempt: 0 started, 1 succeeded, 2 failed. */
object LoginLiveData : MutableLiveData<Int>()
