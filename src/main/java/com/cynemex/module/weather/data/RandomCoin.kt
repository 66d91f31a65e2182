package com.cynemex.module.weather.data

/**
 * One coin bubble (/getRandomCoin/getCoinList). is_random 1 hides the amount, is_get 1 means
 * already collected.
 */
class RandomCoin {
    var coin: Int = 0
    var is_random: Int = 0
    var is_get: Int = 0
}
