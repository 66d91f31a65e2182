/*
 * Fetches the system notice list through kueOkHttp with isSynch set and parses it into
 * SysNotifyEntity items, and separately posts an id and show_id pair to mark one notice read,
 * ignoring any reply.
 */
package com.cynemex.weather.repository

import com.cynemex.weather.data.SysNotifyEntity
import com.zm.common.Kue
import com.zm.common.repository.http.okhttp.HttpResponse
import configs.kueOkHttp
import configs.parseList

object SysNotifyRepository {

    /***
     * 获取系统通知
     */
 fun getSysNotify(): List<SysNotifyEntity>? {
        val httpResponse: HttpResponse? =
            kueOkHttp(Kue.instance.context).execute {
                    url = "/sys_notify/get_list"
                    isSynch = true
                }
        // A null response gives null here, not an empty list.
        return httpResponse?.let { parseList(it, SysNotifyEntity::class.java) }
    }

    /**
     * 通知已读
     */
    fun readSysNotify(id: Int,showId:Int){
        kueOkHttp(Kue.instance.context).execute {
                url = "/sys_notify/read_notify"
                data= mapOf("id" to id,"show_id" to showId)
            }
    }
}
