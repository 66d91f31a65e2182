// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad;

import android.content.Context;

/** A request made with the app's context. */
public class AdRequest extends ADParams {
    public AdRequest(Context context, String posId, ADType type) {
        super(posId, "", type);
    }
}
