package com.mx.brivonix.calendar.model

/** One holiday of the year: its days off and its make-up work days, as yyyy-MM-dd. */
class HolidayEntity(val rest_day: List<String>, val work_day: List<String>)
