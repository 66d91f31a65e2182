/*
 * Serializable record of four strings and a nullable PostBody; a non-null PostBody must also be
 * serializable.
 */
package com.cynemex.module.weather.data

import java.io.Serializable

class WeatherAdviceData(val name:String, val describe:String, val type:String, val detail:String,
                        val post_body: PostBody?):Serializable
