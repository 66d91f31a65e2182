package data

/** A date (and time) picked in DateChooseDialogV2: solar year, month, day, the lunar texts, hour, minute, all day. */
class DateChooseBean(
    val year: Int,
    val month: Int,
    val day: Int,
    val lunarYear: String,
    val lunarMonth: String,
    val lunarDay: String,
    val hour: Int,
    val minute: Int,
    val allDay: Boolean
)
