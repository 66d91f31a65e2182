/*
 * Captures List<CityListEntity> as a generic type for Gson deserialization.
 */
package com.cynemex.module.weather

import com.google.gson.reflect.TypeToken
import data.CityListEntity

class CityListTypeToken : TypeToken<List<CityListEntity>>() {
}
