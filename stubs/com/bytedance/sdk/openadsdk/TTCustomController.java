// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here.
package com.bytedance.sdk.openadsdk;

/** Lets the app hand device values to the SDK; only the OAID is asked for here. */
public abstract class TTCustomController {
    /** The device OAID, or null when the app supplies none. */
    public String getDevOaid() {
        return null;
    }
}
