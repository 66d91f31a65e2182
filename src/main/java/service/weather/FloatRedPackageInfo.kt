package service.weather

/**
 * Display switches of the float red packets: status 0 hides them, tui_state 1 shows the TuiA
 * float, priority 0 shows the red packet, location_state 0 = left (else right), move_state 1
 * animates, speed_state 0 = slow.
 */
class FloatRedPackageInfo {
    var status: Int = 0
    var tui_state: Int = 0
    var priority: Int = 0
    var location_state: Int = 0
    var move_state: Int = 0
    var speed_state: Int = 0
}
