package com.cynemex.module.weather

/**
 * The reward of a golden egg's video: opens the egg the video was watched for.
 */
class GoldenEggRewardCallback(private val observer: GoldenEggVideoObserver) : () -> Unit {
    override fun invoke() {
        LoadGoldenEggVideoAction(observer.wf, observer.position, observer.tag, observer.amount).invoke()
    }
}
