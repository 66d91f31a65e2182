package service.weather

/**
 * The home panel red packets (/floatRedPackage/getUserPanelRedPackage); status 0 leaves the
 * panel as it is.
 */
class PanelRedPackageList {
    var status: Int = 0
    var list: List<PanelRedPackage>? = null
}

/**
 * One panel red packet; is_get 0 means not yet claimed.
 */
class PanelRedPackage {
    var img: String = ""
    var coin: Int = 0
    var is_get: Int = 0
}
