package utils

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    /** The object as a map; nested objects and arrays become maps and lists. */
    fun toMap(json: JSONObject): Map<String?, Any?> {
        val map = LinkedHashMap<String?, Any?>()
        for (key in json.keys()) map[key] = unwrap(json.get(key))
        return map
    }

    private fun unwrap(value: Any?): Any? = when (value) {
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { unwrap(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
