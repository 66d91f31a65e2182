/*
 * Contract a caller consults before showing a popup; true allows it.
 */
package com.cynemex.module.weather.operate.check

/**
 * 弹窗显示前的校验条件
 */
interface ShowCondition {
    fun isEligible(): Boolean
}
