package ad

/**
 * Whether the app can show an adtype: it has a view for it.
 */
object AdTypeSupport {
    fun isSupported(adtype: Int): Boolean = AdViewFactory.viewFor(adtype) != null
}
