package com.mx.brivonix.calendar.model

/** A day's almanac: what the day suits (宜) and what it should avoid (忌), space-separated. */
class AlmanacEntity(val yi: String?, val ji: String?)
