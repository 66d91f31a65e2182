// Stand-in for the Baidu ad SDK (com.baidu.mobads), which can't be had here.
package com.baidu.mobads;

/** The callbacks of a Baidu splash ad; all arrive on the main thread. */
public interface SplashAdListener {
    void onADLoaded();

    /** The ad is on screen. */
    void onAdPresent();

    void onAdClick();

    /** The ad is over: skipped or run out. */
    void onAdDismissed();

    /** No ad for the request (an empty slot id gets this). */
    void onAdFailed(String message);
}
