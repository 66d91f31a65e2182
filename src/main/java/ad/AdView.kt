package ad

/**
 * A loaded ad shown in a container: it tells when it is shown, closed or has nothing to show.
 */
interface AdView {
    fun onAdShow(callback: () -> Unit)
    fun onAdClose(callback: () -> Unit)
    fun onNoAD(callback: () -> Unit)
    fun destroy()
}
