/*
 * Reports whether 1000 ms have passed since the previous check; every call, allowed or not,
 * restarts that shared timer.
 */
package utils

/**
 * 按钮点击间隔时间
 *
 */
object ClickThrottle {

    //点击间隔
    private val interval: Int = 1000

    private var lastTime: Long = 0


    /**
     * 判断从上次到当前点击是否足够时间间隔
     *
     * @return 两次点击时间间隔是否足够
     */
    fun isIntervalElapsed(): Boolean {
        val current = System.currentTimeMillis()
        val result = (current - lastTime) >= interval
        lastTime = current
        return result
    }
}
