package utils

import kotlin.random.Random

object RateUtil {
    /** True with a chance of [rate] percent: 0 never, 100 and above always. */
    fun calculation(rate: Int): Boolean = Random.nextInt(100) < rate
}
