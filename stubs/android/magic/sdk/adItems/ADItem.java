// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.adItems;

import android.app.Activity;
import android.content.Context;
import java.lang.reflect.Field;
import java.util.Map;

/** An ad of a slot: caches its material when loaded, then renders and shows as its kind does. */
public class ADItem {
    final String posId;
    final int width;
    final int height;
    boolean cached;
    boolean shown;

    ADItem(String posId, int width, int height) {
        this.posId = posId;
        this.width = width;
        this.height = height;
    }

    /** The ad of [kind] (feed, rewardVideo, interstitial) that a load of the slot answers with. */
    public static ADItem make(String kind, String posId, int width, int height) {
        switch (kind) {
            case "rewardVideo":
                return new ADItemVideo(posId);
            case "interstitial":
                return new ADItemInterstitial(posId);
            default:
                return new ADItemFeed(posId, width, height);
        }
    }

    public boolean isValid() {
        return cached && !shown;
    }

    /** The app, whose context the SDK's views are made with. */
    static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The app's resumed activity, where the SDK shows its full-screen ads. */
    static Activity resumedActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activities = threadClass.getDeclaredField("mActivities");
            activities.setAccessible(true);
            for (Object record : ((Map<?, ?>) activities.get(thread)).values()) {
                Field activity = record.getClass().getDeclaredField("activity");
                Field paused = record.getClass().getDeclaredField("paused");
                activity.setAccessible(true);
                paused.setAccessible(true);
                Activity a = (Activity) activity.get(record);
                if (a != null && !paused.getBoolean(record) && !a.isFinishing()) {
                    return a;
                }
            }
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return null;
    }
}
