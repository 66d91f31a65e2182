/*
 * A plain class rather than a data class, so it gets no generated equals or copy.
 */
package com.cynemex.module.weather.data

class VoiceInfoEntity(
    val voice_broadcast_text: String,
    val assistant_text: List<String>) {

}
