/*
 * Subclassing TypeToken keeps List<WeekAlmanacEntity> at runtime so Gson can parse it.
 */
package com.cynemex.module.weather.component

import com.google.gson.reflect.TypeToken
import data.WeekAlmanacEntity

class WeekAlmanacListTypeToken : TypeToken<List<WeekAlmanacEntity>>()
