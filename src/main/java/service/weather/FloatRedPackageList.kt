package service.weather

/**
 * Float red packets of a page (/floatRedPackage/getUserFloatRedPackage). list is either null or
 * non-empty; readers take list[0].
 */
class FloatRedPackageList {
    var info: FloatRedPackageInfo? = null
    var list: List<FloatRedPackage>? = null
}
