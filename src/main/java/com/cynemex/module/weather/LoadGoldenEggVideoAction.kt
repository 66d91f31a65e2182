/*
 * When invoked, forwards its stored arguments to the fragment view model's openGoldenEgg call.
 */
package com.cynemex.module.weather

class LoadGoldenEggVideoAction(
    private val weatherFragment: WeatherFragment,
    private val adType: Int,
    private val tt: String,
    private val flg: Int
) : () -> Unit {
    override fun invoke() {
        weatherFragment.viewModelOf.openGoldenEgg(adType, tt, flg)
    }

}
