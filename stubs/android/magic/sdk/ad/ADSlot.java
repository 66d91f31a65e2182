// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad;

/** The SDK's other spelling of ADParams, for loadNativeExpressAd. */
public class ADSlot extends ADParams {
    public ADSlot(String posId, String extra, ADType type) {
        super(posId, extra, type);
    }
}
