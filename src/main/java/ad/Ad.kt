package ad

/**
 * An ad whose create gives itself back as an Ad (the iFlytek, Tuia and self-run video ads).
 */
interface Ad : AdView {
    override fun create(posId: String, sspName: String, strategyId: Int): Ad
}
