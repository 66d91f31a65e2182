// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad;

import java.util.Map;

/** A template (feed) ad request carrying the SDK's global extras. */
public class ADRequest extends ADParams {
    final Map<String, String> globalExtra;

    public ADRequest(String posId, String extra, Map<String, String> globalExtra) {
        super(posId, extra, ADType.FEED);
        this.globalExtra = globalExtra;
    }
}
