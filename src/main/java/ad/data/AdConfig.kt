package ad.data

/**
 * One ad slot of a placement's script: the SDK kind (adtype), its slot id and how many to preload.
 */
class AdConfig(var posid: String = "", var adtype: Int? = null) {
    var preload: Int? = null
    var preapply: Int? = null
    var width: Int? = null
    var height: Int? = null
    var strategy_id: Int = 0
    var count: Int? = null
}
