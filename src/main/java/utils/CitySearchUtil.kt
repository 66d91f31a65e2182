package utils

import com.zm.common.Kue
import org.json.JSONArray
import java.io.IOException

/**
 * Finds cities by name, province or pinyin in the city list the app ships (assets/city_list.json,
 * the cities the server knows).
 */
class CitySearchUtil private constructor() {

    private class City(val id: String, val name: String, val province: String, val pinyin: String)

    private var cities: List<City>? = null

    /**
     * The cities whose name or province holds [keyword], or whose pinyin starts with it (any case),
     * in list order. Each is a map of "cityCode", "cityName" and the row text "result".
     */
    @Throws(IOException::class)
    fun search(keyword: String): List<Map<String, String>> {
        val key = keyword.trim()
        if (key.isEmpty()) return emptyList()
        return load().filter {
            it.name.contains(key) || it.province.contains(key) || it.pinyin.startsWith(key, ignoreCase = true)
        }.map {
            mapOf(
                "cityCode" to it.id,
                "cityName" to it.name,
                "result" to if (it.province.isEmpty() || it.province == it.name) it.name else "${it.name} - ${it.province}"
            )
        }
    }

    @Synchronized
    private fun load(): List<City> {
        cities?.let { return it }
        val text = Kue.instance.context.assets.open(FILE_NAME).bufferedReader(Charsets.UTF_8).use { it.readText() }
        val array = JSONArray(text)
        val list = (0 until array.length()).map {
            val o = array.getJSONObject(it)
            City(o.getString("city_id"), o.getString("city_name"), o.optString("province"), o.optString("pinyin"))
        }
        cities = list
        return list
    }

    companion object {
        private const val FILE_NAME = "city_list.json"

        val instance: CitySearchUtil by lazy { CitySearchUtil() }
    }
}
