package data

/**
 * One entry of the home activity grid (/homePage/getActivityList). An empty link means the
 * activity is not ready yet.
 */
class ActivityEntity {
    var link: String = ""
    var campaign_id: String = ""
}
