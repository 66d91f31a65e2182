// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad;

import android.util.Size;

/** A request for ads of one slot: its id, the kind of ad and the size asked for. */
public class ADParams {
    final String posId;
    final ADType type;
    Size size;

    public ADParams(String posId, String extra, ADType type) {
        this.posId = posId;
        this.type = type;
    }

    public void setSize(Size size) {
        this.size = size;
    }
}
