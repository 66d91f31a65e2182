// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad;

/** The SDK's other spelling of ADFeedListener. */
public interface FeedAdListener extends ADFeedListener {
}
