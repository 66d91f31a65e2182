// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads), which can't be had here.
package com.iflytek.voiceads.config;

/** Why a load gave no ad: the SDK's code and its description. */
public class AdError {
    /** The SDK's no-ad code. */
    public static final int NO_AD = 70200;

    private final int errorCode;
    private final String errorDescription;

    public AdError(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
