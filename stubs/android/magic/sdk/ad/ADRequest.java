// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad;

import java.util.Map;

/** A template (feed) ad request (the global extras are for the SDK's server, not used here). */
public class ADRequest extends ADParams {
    public ADRequest(String posId, String extra, Map<String, String> globalExtra) {
        super(posId, extra, ADType.FEED);
    }
}
