package com.mx.brivonix.calendar.model

/** A constellation's fortune for the day asked for. */
class FortunesBean(val constellation: String?, val today: Today) {
    class Today(val lucky_color: String, val lucky_number: String)
}
