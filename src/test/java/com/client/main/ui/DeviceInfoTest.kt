/*
 * Checks the battery panel of the device info tab. It reads a sticky ACTION_BATTERY_CHANGED
 * broadcast when shown, then follows power connect and disconnect broadcasts. The sticky intent is
 * sent before MainActivity exists. Its values can therefore only arrive as the sticky intent
 * returned when the panel registers for that action.
 */
package com.client.main.ui

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.hbht.control.wxwnykq.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import com.hbht.control.AppTestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs posted main-thread work, such as receiver deliveries and tab switches, before the next
     * check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @get:Rule
    val appRule = AppTestRule()

    @Test
    fun batteryTabShowsStickyValuesAndFollowsThePlug() {
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 53).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
            .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<ViewGroup>(R.id.ll_two).performClick()
        idle()

        // Each value sits right below the label that names it.
        fun shown(id: Int): Pair<String, String> {
            val value = main.findViewById<TextView>(id)
            val parent = value.parent as ViewGroup
            val label = parent.getChildAt(parent.indexOfChild(value) - 1) as TextView
            return label.text.toString() to value.text.toString()
        }
        // Level 53 of scale 100 shows as 53%, and voltage 4123 mV shows as 4.1V.
        assertEquals("电量" to "53%", shown(R.id.tv_battery_level))
        assertEquals("电压" to "4.1V", shown(R.id.tv_battery_voltage))
        // Temperature comes in tenths of a degree: 315 shows as 31°C, so the half degree is
        // dropped rather than rounded up.
        assertEquals("温度" to "31°C", shown(R.id.tv_battery_temperature))
        assertEquals("电池技术" to "Li-ion", shown(R.id.tv_battery_technology))
        assertEquals("充电状态" to "充电中", shown(R.id.tv_battery_charging))
        assertEquals("电池健康" to "过热", shown(R.id.tv_battery_health))
        assertEquals("充电方式" to "USB", shown(R.id.tv_battery_plug))

        // Unplugging alone switches both the charging state and the plug to their not-connected
        // texts.
        app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        idle()
        assertEquals("未充电", shown(R.id.tv_battery_charging).second)
        assertEquals("未插入", shown(R.id.tv_battery_plug).second)
        // The sticky intent still says USB, so showing 交流电 means the plug type comes from
        // EXTRA_PLUGGED on this broadcast.
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        idle()
        assertEquals("充电中", shown(R.id.tv_battery_charging).second)
        assertEquals("交流电", shown(R.id.tv_battery_plug).second)
    }
}
