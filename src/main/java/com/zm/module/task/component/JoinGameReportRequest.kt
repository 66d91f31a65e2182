/*
 * Points a request at the join-game report path, with the map's keys converted to strings.
 */
package com.zm.module.task.component

import configs.KueRequest

class JoinGameReportRequest(val map: Map<*, *>): (KueRequest)->Unit{
    override fun invoke(request: KueRequest) {
        request.url = "/report/joinGame"
        request.data = map.mapKeys { it.key.toString() }
    }
}
