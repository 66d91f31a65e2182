/*
 * Carries position, coin, isDouble and chip values; chip defaults to 0.
 */
package com.cynemex.module.weather.data

import data.BaseEntity

data class AddCoin(val position: Int, val coin: Int, val isDouble: Int, val chip: Int = 0) :
    BaseEntity()
