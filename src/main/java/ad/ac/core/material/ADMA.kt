package ad.ac.core.material

/**
 * Reads what an SDK's ad shows (its creative) for the ad reports: the values of the ad's
 * title/description/source/interaction-type getters that it has.
 */
object ADMA {
    private val getters = listOf("getTitle", "getDescription", "getSource", "getInteractionType", "getImageMode")

    fun materialType(): String = "sdk_ad"

    /** The ad's creative as name → value, with the material [type]; null without an ad. */
    fun extractMaterial(ad: Any?, type: String): Map<String, String>? {
        ad ?: return null
        val material = linkedMapOf("type" to type, "class" to ad.javaClass.simpleName)
        for (name in getters) {
            val value = runCatching { ad.javaClass.getMethod(name).invoke(ad) }.getOrNull() ?: continue
            material[name.removePrefix("get").replaceFirstChar { it.lowercase() }] = value.toString()
        }
        return material
    }
}
