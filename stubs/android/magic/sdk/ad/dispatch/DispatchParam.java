// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad.dispatch;

/** Where the SDK sends a tapped ad (not used off a device). */
public class DispatchParam {
}
