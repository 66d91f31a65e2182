package com.mx.brivonix.calendar.model

/** A two-hour lucky slot (location 1..12): its coins, its status (0 got, 1 not yet) and its extra coins. */
class LuckCoinBean(val coin: Int, val location: Int, var status: Int, val reward_coin: Int)
