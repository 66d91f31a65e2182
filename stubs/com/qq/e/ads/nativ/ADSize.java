// Stand-in for the GDT (Tencent 优量汇) ad SDK (com.qq.e), which can't be had here.
package com.qq.e.ads.nativ;

/** The size asked of a template ad, in dp; FULL_WIDTH and AUTO_HEIGHT leave it to the view. */
public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
