// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads), which can't be had here.
package com.iflytek.voiceads.conn;

import android.view.View;
import java.util.Collections;
import java.util.List;

/**
 * A loaded native ad's data, made from the request: its title names the slot, its picture is
 * one the app's server serves. The app reports the
 * ad's exposure and clicks to it; showIntroduce opens the "why this ad" window (counted here).
 */
public class NativeDataRef {
    private final String posId;
    private boolean exposed;
    private int clicks;
    private int introductions;

    public NativeDataRef(String posId) {
        this.posId = posId;
    }

    public String getTitle() {
        return "广告 " + posId;
    }

    public String getDesc() {
        return "讯飞广告位 " + posId;
    }

    public String getContent() {
        return "";
    }

    public String getAdSourceMark() {
        return "广告";
    }

    /** A picture the app's server serves (the SDK's own ad server can't be had here). */
    public String getImgUrl() {
        return configs.AppEnvironment.INSTANCE.getBaseUrl() + "/res/float_red.png";
    }

    public List<String> getImgList() {
        return Collections.emptyList();
    }

    public String getIconUrl() {
        return null;
    }

    /** Counts the first exposure only; true when this one counted. */
    public boolean onExposure(View view) {
        if (exposed) return false;
        exposed = true;
        return true;
    }

    public boolean onClick(View view) {
        clicks++;
        return true;
    }

    public void showIntroduce() {
        introductions++;
    }

    public boolean isExposed() {
        return exposed;
    }

    public int getClicks() {
        return clicks;
    }
}
