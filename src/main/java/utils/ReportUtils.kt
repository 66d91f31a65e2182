/*
 * Turns UI action names into analytics events and maps dashboard and bubble action names to short
 * sub-codes. Each report method sends the same action twice: once to EventTracker as a
 * "user_action" event with a four-item list, and once to BigDataReportV2 with a BigDataReportKey
 * value and a sub-code. The two getters only build such a sub-code and send nothing themselves.
 * The object holds no state, so its methods can be called in any order.
 */
package utils

import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import helpers.EventTracker

object ReportUtils {

    fun reportActivityClick(name: String) {
        // The four-item list is passed as is; the "null" entries are literal strings, not Kotlin
        // nulls.
        EventTracker.track("user_action", listOf("ddhd", "ddhd_click_$name", "null", "null"))
        // Matching is exact and case-sensitive. Any name outside the five listed, including an
        // empty string, falls to RED_RAIN_EN, the same key as "redpacketrain". The EventTracker
        // label above still embeds the raw name, e.g. "quiz" gives "ddhd_click_quiz" plus
        // DAILY_QUIZ_EN.
        val cid: String = when (name) {
            "health" ->
                BigDataReportKey.FAT_EN.value
            "quiz" ->
                BigDataReportKey.DAILY_QUIZ_EN.value
            "lottery" ->
                BigDataReportKey.ROUNDABOUT_EN.value
            "jump" ->
                BigDataReportKey.JUMP_EN.value
            "redpacketrain" ->
                BigDataReportKey.RED_RAIN_EN.value
            else ->
                BigDataReportKey.RED_RAIN_EN.value
        }

        // Every click is sent with the fixed sub-code "tq_c", whichever entry was chosen.
        BigDataReportV2.report(cid, "tq_c")
    }

    /**
     * The index goes into both events unchecked, e.g. index 2 gives "float_small_redbag2_show" and
     * "xhb_s_2". The float methods below follow this pattern with their own suffixes.
     */
    fun reportFloatSmallRedShow(index: Int) {
        EventTracker.track("user_action", listOf("null", "float_small_redbag${index}_show", "null", "null"))
        BigDataReportV2.report(BigDataReportKey.FLOAT_RED_EN.value, "xhb_s_$index")
    }

    fun reportFloatSmallRedClick(index: Int) {
        EventTracker.track("user_action", listOf("null", "float_small_redbag${index}_click", "null", "null"))
        BigDataReportV2.report(BigDataReportKey.FLOAT_RED_EN.value, "xhb_c_$index")
    }

    fun reportFloatSmallRedVideoSuccess(index: Int) {
        EventTracker.track(
            "user_action",
            listOf("null", "float_small_redbag${index}_video_play_success", "null", "null")
        )
        BigDataReportV2.report(BigDataReportKey.FLOAT_RED_EN.value, "xvd_o_$index")
    }

    fun reportFloatSmallRedGetCoin(index: Int) {
        EventTracker.track(
            "user_action",
            listOf("null", "float_small_redbag${index}_video_play_success_show_dialog", "null", "null")
        )
        BigDataReportV2.report(BigDataReportKey.FLOAT_RED_EN.value, "xdl_s_$index")
    }

    /**
     * Shares the FLOAT_RED_EN key with the float methods above and is told apart only by the
     * "thb_" sub-code prefix.
     */
    fun reportTuiaShow(index: Int) {
        EventTracker.track(
            "user_action",
            listOf("null", "tq_fuchuang${index}_show", "null", "null")
        )
        BigDataReportV2.report(BigDataReportKey.FLOAT_RED_EN.value, "thb_s_$index")
    }

    fun reportTuiaClick(index: Int) {
        EventTracker.track(
            "user_action",
            listOf("null", "tq_fuchuang${index}_click", "null", "null")
        )
        BigDataReportV2.report(BigDataReportKey.FLOAT_RED_EN.value, "thb_c_$index")
    }

    /**
     * Tests prefixes top to bottom and takes the first match, so anything after a matched prefix
     * is ignored; ignoreCase is false, so case must match. Example:
     * "dashboard_redbag2_video_play_success_show_dialog" with index 3 starts with no show or click
     * prefix, reaches the dialog branch and yields "h2dl_o3".
     */
    fun getPanelSubEn(action: String, index: Int): String {
        // An unmatched action, including an empty string, ends in the else branch and returns
        // "yhb_s" with no index appended.
        return when {
            // This prefix cannot catch the numbered actions, since they have a digit where it has
            // an underscore.
            action.startsWith("dashboard_redbag_show", false) ->
                "yhb_s_$index"
            // Numbered codes join the index with no separator, e.g. index 0 gives "h1_s0", unlike
            // "yhb_s_0" above.
            action.startsWith("dashboard_redbag1_show", false) ->
                "h1_s$index"
            action.startsWith("dashboard_redbag2_show", false) ->
                "h2_s$index"
            action.startsWith("dashboard_redbag3_show", false) ->
                "h3_s$index"
            action.startsWith("dashboard_redbag4_show", false) ->
                "h4_s$index"
            action.startsWith("dashboard_redbag1_click", false) ->
                "h1_c$index"
            action.startsWith("dashboard_redbag2_click", false) ->
                "h2_c$index"
            action.startsWith("dashboard_redbag3_click", false) ->
                "h3_c$index"
            action.startsWith("dashboard_redbag4_click", false) ->
                "h4_c$index"
            // the longer "_show_dialog" prefixes must be checked before "_video_play_success"
            action.startsWith("dashboard_redbag1_video_play_success_show_dialog", false) ->
                "h1dl_o$index"
            action.startsWith("dashboard_redbag2_video_play_success_show_dialog", false) ->
                "h2dl_o$index"
            action.startsWith("dashboard_redbag3_video_play_success_show_dialog", false) ->
                "h3dl_o$index"
            action.startsWith("dashboard_redbag4_video_play_success_show_dialog", false) ->
                "h4dl_o$index"
            action.startsWith("dashboard_redbag1_video_play_success", false) ->
                "h1vd_o$index"
            action.startsWith("dashboard_redbag2_video_play_success", false) ->
                "h2vd_o$index"
            action.startsWith("dashboard_redbag3_video_play_success", false) ->
                "h3vd_o$index"
            action.startsWith("dashboard_redbag4_video_play_success", false) ->
                "h4vd_o$index"
            else ->
                "yhb_s"
        }
    }

    /**
     * Unlike getPanelSubEn, this takes no index and compares the whole action string for equality.
     * Any suffix or case change therefore falls through to "al_s", the same value that
     * "dd_qipao_show" returns.
     */
    fun getQipaoSubEn(action: String): String {
        return when (action) {
            "dd_qipao_show" ->
                "al_s"

            "dd_qipaols_show" ->
                "ls_s"
            "dd_qipaols_pop_show" -> "ls_p_s"
            "dd_qipaolx_show" -> "lx_s"
            "dd_qipaolx_pop_show" -> "lx_p_s"
            "dd_qipaors_show" -> "rs_s"
            "dd_qipaors_pop_show" -> "rs_p_s"
            "dd_qipaorx_show" -> "rx_s"
            "dd_qipaorx_pop_show" -> "rx_p_s"


            "dd_qipaols_click" -> "ls_c"
            "dd_qipaolx_click" -> "lx_c"
            "dd_qipaors_click" -> "rs_c"
            "dd_qipaorx_click" -> "rx_c"

            "dd_qipaols_doublepop_show" -> "ls_f_c"
            "dd_qipaolx_doublepop_show" -> "lx_f_c"
            "dd_qipaors_doublepop_show" -> "rs_f_c"
            "dd_qipaorx_doublepop_show" -> "rx_f_c"


            "dd_qipaols_pop_double_click" -> "ls_d_c"
            "dd_qipaolx_pop_double_click" -> "lx_d_c"
            "dd_qipaors_pop_double_click" -> "rs_d_c"
            "dd_qipaorx_pop_double_click" -> "rx_d_c"


            else -> "al_s"
        }
    }
}
