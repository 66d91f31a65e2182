package data

/**
 * One of the user's cities (/city/userCityList, pref "city_list_data"). The first parameter is
 * optional, so both CityListEntity(null, id, name) and CityListEntity(city_id = .., city_name = ..)
 * work; Gson uses the no-arg constructor the defaults give.
 */
class CityListEntity(
    var id: String? = null,
    var city_id: String = "",
    var city_name: String = ""
)
