package ad

/**
 * The ad kinds a script's adtype names.
 */
enum class AdType(val value: Int) {
    TUIA_FOX_WALL(21),
}
