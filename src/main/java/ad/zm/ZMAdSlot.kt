package ad.zm

/**
 * A self-run video ad as the server's script describes it (its assets JSON): the video, the
 * pictures, titles and ratings of its bottom and end cards, the button text and the landing page;
 * and the placement it was loaded for.
 */
class ZMAdSlot {
    var main_video_1: String? = null
    var main_img_1: String? = null
    var main_title_1: String? = null
    var main_img_2: String? = null
    var main_title_2: String? = null
    var main_button_scheme: String? = null
    var main_comments: Int = 0
    var main_star_level: Int = 0
    var landing_page: String? = null
    var sspName: String = ""
    var strategyId: Int = 0
    var pid: String? = null
    var bc: Boolean = false
}
