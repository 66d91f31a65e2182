package com.zm.module.task.data

/**
 * The game's coins: [coin] won by the last level, [total] the user's coins, [level] the level.
 */
data class GameCoinEntity(val coin: Int = 0, val total: Int = 0, val level: Int = 0)
