/*
 * Plain holder for one battery reading; every field is mutable and starts as null or 0 until it is
 * set.
 */
package app.device.info

/**
 * One battery reading: voltage and temperature as display text, percent as a number.
 */
class BatteryInfo {
    var temperature: String? = null
    var technology: String? = null
    var voltage: String? = null
    var chargeStatus = 0
    var percent = 0
    var levelText: String? = null
    var health = 0
}
