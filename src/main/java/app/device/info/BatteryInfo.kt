package app.device.info

/**
 * One battery reading: voltage and temperature as display text, percent as a number.
 */
class BatteryInfo {
    var temperature: String? = null
    var technology: String? = null
    var voltage: String? = null
    var scale = 0
    var percent = 0
    var status: String? = null
    var plugged = 0
}
