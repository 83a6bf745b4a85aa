/*
 * Describes one device entry that is saved as JSON by `DeviceStorage`.
 */
package app.device.home

class DeviceItem(
    val id: Int = 0,
    val name: String = "",
    val icon: Int = com.hbht.control.wxwnykq.R.mipmap.smart_tv1,
    brand: String = "",
    var selected: Boolean = false
)
