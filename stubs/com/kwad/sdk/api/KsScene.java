// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here.
package com.kwad.sdk.api;

/** An ad request: the slot (posId), how many ads and their size. */
public class KsScene {
    private final long posId;
    private int adNum = 1;
    private int width;
    private int height;

    private KsScene(long posId) {
        this.posId = posId;
    }

    public long getPosId() {
        return posId;
    }

    public int getAdNum() {
        return adNum;
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public static class Builder {
        private final long posId;

        public Builder(long posId) {
            this.posId = posId;
        }

        public KsScene build() {
            return new KsScene(posId);
        }
    }
}
