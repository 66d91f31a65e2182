// Stand-in for the ad loader SDK (com.android.sdk.loader), which can't be had here.
package com.android.sdk.loader;

public interface ProxyMethodCall {
    void call(Object[] objects);
}
