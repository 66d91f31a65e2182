// Stand-in for the Baidu ad SDK (com.baidu.mobad.feeds), which can't be had here.
package com.baidu.mobad.feeds;

/** Why a native request failed. */
public enum NativeErrorCode {
    LOAD_AD_FAILED
}
