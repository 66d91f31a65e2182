package ad

import ad.repository.AdRepository
import java.util.concurrent.atomic.AtomicInteger

/**
 * Reports that an ad SDK had no ad to give, with how many times that happened since the app started.
 */
object AdErrorReporter {
    private val count = AtomicInteger()

    fun report() {
        AdRepository.report(
            action = "sdk_no_ad", sspName = null, configInfo = null, strategyId = null, session = "", level = -1,
            extra = mapOf("count" to count.incrementAndGet().toString())
        )
    }
}
