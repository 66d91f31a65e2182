package ad.data

/**
 * A placement ("tc_kaiping1" …) and its strategies, tried in order.
 */
class AdConfigInfo {
    var name: String = ""
    var extend: String? = null
    var width: Int? = null
    var height: Int? = null
    var script: MutableList<Script>? = null
}
