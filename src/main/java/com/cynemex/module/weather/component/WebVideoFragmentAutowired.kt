/*
 * Copies routed arguments into a WebVideoFragment. inject casts its target to WebVideoFragment and
 * sets url from the "url" string argument, or empty when that entry is missing. The target must
 * already have its arguments set.
 */
package com.cynemex.module.weather.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WebVideoFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any?) {
        serializationService =
                ARouter.getInstance().navigation(SerializationService::class.java)
        (`object` as WebVideoFragment).also {
            it.url = it.arguments!!.getString("url") ?: ""
        }
    }
}
