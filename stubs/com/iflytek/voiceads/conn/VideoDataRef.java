// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads), which can't be had here.
package com.iflytek.voiceads.conn;

import android.view.View;

/** A loaded video ad's data: its length in seconds; the app reports exposure and clicks to it. */
public class VideoDataRef {
    /** The stand-in's videos last five seconds. */
    public static final int DURATION = 5;

    private final String posId;
    private boolean exposed;
    private int clicks;

    public VideoDataRef(String posId) {
        this.posId = posId;
    }

    public String getPosId() {
        return posId;
    }

    public int getDuration() {
        return DURATION;
    }

    public boolean onExposure(View view) {
        if (exposed) return false;
        exposed = true;
        return true;
    }

    public boolean onClick(View view) {
        clicks++;
        return true;
    }

    public boolean isExposed() {
        return exposed;
    }

    public int getClicks() {
        return clicks;
    }
}
