// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here.
package com.bytedance.sdk.openadsdk;

/**
 * The app's hand-off for the splash "click-eye" (点睛) view. The app calls nothing on it, so it
 * declares no methods.
 */
public interface ISplashClickEyeListener {
}
