package ad.data

/**
 * One strategy of a placement: its slot and its daily limits ("-1" or absent: no limit).
 */
class Script {
    var strategy_id: Int = 0
    var contentObj: AdConfig? = null
    var assets: String? = null
    var landing_page: String? = null
    var extend: String? = null
    var day_uv_click: String? = null
    var uv_click_day: String? = null
    var day_uv_load: String? = null
    var uv_load_day: String? = null
    var day_uv_click2: String? = null
    var uv_click_day2: String? = null
}
