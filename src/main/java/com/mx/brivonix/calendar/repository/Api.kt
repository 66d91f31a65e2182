/*
 * Holds the server paths for fetching and adding lucky reward coins.
 */
package com.mx.brivonix.calendar.repository

object Api {
    const val URL_ADD_LUCK_REWARD_COIN = "/coin/add_luck_reward_coin"
    const val URL_GET_LUCK_REWARD_COIN = "/coin/luck_reward_coin"
}
