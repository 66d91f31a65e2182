/*
 * A plain holder of one calendar day's solar, lunar, holiday, term and week texts.
 */
package data

/**
 * 月日格子的一天：公历、农历、节日、节气和星期
 */
class DateBean {
    var solar: IntArray = IntArray(3)
    var lunar: Array<String> = arrayOf("", "")
    var lunarHoliday: String = ""
    var type: Int = 0
    var term: String = ""
    var solarHoliday: String = ""
    var week: String = ""
}
