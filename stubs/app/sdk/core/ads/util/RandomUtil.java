// Stand-in for the realization SDK's chance roll (app.sdk.core.ads.util.RandomUtil).
package app.sdk.core.ads.util;

import java.util.Random;

public final class RandomUtil {
    private static final Random RANDOM = new Random();

    private RandomUtil() {}

    /** A roll that hits [rate] times in 100. */
    public static boolean isHit(int rate) {
        return RANDOM.nextInt(100) < rate;
    }
}
