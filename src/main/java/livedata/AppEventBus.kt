package livedata

import androidx.lifecycle.MutableLiveData

/**
 * App-wide events; today the login state (true once signed in).
 */
object AppEventBus : MutableLiveData<Boolean>() {
    fun postLoginState(loggedIn: Boolean) = postValue(loggedIn)
}
