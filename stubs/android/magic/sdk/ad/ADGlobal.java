// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad;

import java.util.HashMap;
import java.util.Map;

/** Values the SDK sends with every request. */
public final class ADGlobal {
    private static final Map<String, String> extra = new HashMap<>();

    private ADGlobal() {
    }

    public static Map<String, String> getExtra() {
        return extra;
    }
}
