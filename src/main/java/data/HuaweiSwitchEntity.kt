/*
 * Holds a single string state, empty until set.
 */
package data

class HuaweiSwitchEntity {
    var state: String = ""
}
