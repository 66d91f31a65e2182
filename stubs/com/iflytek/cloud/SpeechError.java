// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which can't be had here.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String message) {
        super(message);
    }
}
