package com.zm.module.task.component

import com.zm.common.repository.http.okhttp.KueOkHttp

/**
 * Sends the given map unchanged as the data of the join-game report.
 */
class JoinGameReportRequest(val map: Map<*, *>): (KueOkHttp.RequestWrapper)->Unit{
    override fun invoke(request: KueOkHttp.RequestWrapper) {
        request.setUrl("/report/joinGame")
        request.setData(map)
    }
}
