// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which can't be had here.
package com.iflytek.cloud;

public interface InitListener {
    /** code 0: the engine is ready. */
    void onInit(int code);
}
