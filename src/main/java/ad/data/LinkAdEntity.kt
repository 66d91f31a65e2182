package ad.data

/** A self-run ("zhike") ad as the server's script describes it (its assets JSON). */
class LinkAdEntity {
    class MainImg {
        var url: String? = null
        var w: Int? = null
        var h: Int? = null
    }

    var title: String? = null
    var main_img: MainImg = MainImg()
    var count_time: Int? = null
}
