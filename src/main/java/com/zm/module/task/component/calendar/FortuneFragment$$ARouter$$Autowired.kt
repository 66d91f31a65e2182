/*
 * Sets a FortuneFragment's url from the "url" entry of its arguments, or to an empty string when
 * that entry is absent. The target must be a FortuneFragment with non-null arguments, or inject
 * throws.
 */
package com.zm.module.task.component.calendar

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FortuneFragment$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any){
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as FortuneFragment
        substitute.url = substitute.arguments!!.getString("url") ?: ""
    }
}
