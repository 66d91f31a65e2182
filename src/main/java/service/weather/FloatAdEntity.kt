package service.weather

/**
 * The float-ad setting (/floatRedPackage/setting). Nothing reads its fields yet, so none are
 * declared; Gson ignores the keys it has no field for.
 */
class FloatAdEntity
