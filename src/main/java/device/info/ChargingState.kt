/*
 * Mutable charging snapshot; every field except isCharging defaults to 0 or null.
 */
package device.info

/**
 * Whether the battery is charging, with the plug type, health and level when they are known.
 */
class ChargingState(var isCharging: Boolean = false) {
    var plugType = 0
    var health = 0
    var level = 0
    var temperature: String? = null
}
