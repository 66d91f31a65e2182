package com.cynemex.module.weather.data

/**
 * One task of /bddTask/getTasks; coin is null when the server leaves it out.
 */
class TaskEntity {
    var coin: Int? = null
}
