package com.cynemex.weather.data

/**
 * A bottom tab: its title, its page path and whether it is selected at start (1).
 */
class NavTabEntity(val name: String, val path: String, val selected: Int)
