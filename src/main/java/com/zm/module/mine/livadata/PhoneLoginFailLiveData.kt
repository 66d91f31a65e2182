package com.zm.module.mine.livadata

import androidx.lifecycle.MutableLiveData

/** True when a phone login hit a deleted account. */
object PhoneLoginFailLiveData : MutableLiveData<Boolean>()
