package data

/**
 * One day of the week's almanac.
 */
class WeekAlmanacEntity {
    var date: String = ""
    var yi: String = ""
    var ji: String = ""
}
