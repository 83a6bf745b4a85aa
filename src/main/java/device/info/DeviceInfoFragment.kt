/*
 * Gets a BatteryViewModel scoped to this fragment in initData, then in initView observes its two
 * LiveData streams and fills the battery labels. initData must run before initView, because the
 * lateinit model is read there. The observers use viewLifecycleOwner, so updates stop when the
 * view is destroyed.
 */
package device.info

import android.os.BatteryManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.base.fragment.BaseFragment
import com.hbht.control.wxwnykq.R
import com.lanravik.pdkdke.uikkde.battery.BatteryViewModel

/**
 * Device-info tab: shows the battery state that BatteryViewModel reads from the battery broadcasts.
 */
class DeviceInfoFragment : BaseFragment() {
    private lateinit var batteryViewModel: BatteryViewModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_info
    }

    override fun initData() {
        // AndroidViewModelFactory lets the model receive the Application, and the fragment scope
        // keeps one instance for as long as this fragment lives.
        batteryViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        ).get(BatteryViewModel::class.java)
    }

    override fun initView() {
        val view = requireView()
        batteryViewModel.batteryInfoLiveData.observe(viewLifecycleOwner) {
            // percent is an Int, so 85 shows as "85%".
            view.findViewById<TextView>(R.id.tv_battery_level).text = "${it.percent}%"
            // voltage and technology are already display text and are set as they are; null
            // empties the label.
            view.findViewById<TextView>(R.id.tv_battery_voltage).text = it.voltage
            view.findViewById<TextView>(R.id.tv_battery_temperature).text =
                getString(R.string.start_temperature, it.temperature)
            view.findViewById<TextView>(R.id.tv_battery_technology).text = it.technology
            // health holds a BatteryManager health constant; any value not listed here, including
            // the default 0, shows the unknown text.
            view.findViewById<TextView>(R.id.tv_battery_health).setText(when (it.health) {
                BatteryManager.BATTERY_HEALTH_GOOD -> R.string.start_health_good
                BatteryManager.BATTERY_HEALTH_COLD -> R.string.start_health_cold
                BatteryManager.BATTERY_HEALTH_DEAD -> R.string.start_health_dead
                BatteryManager.BATTERY_HEALTH_OVERHEAT -> R.string.start_health_overheat
                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> R.string.start_health_over_voltage
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> R.string.start_health_failure
                else -> R.string.start_health_unknown
            })
        }
        // Charging state comes from its own stream, so these labels update separately from the
        // battery labels above.
        batteryViewModel.powerStateLiveData.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.tv_battery_charging)
                .setText(if (it.isCharging) R.string.start_charging else R.string.start_not_charging)
            // A plugType of 0, the default, or any value not listed shows no plug.
            view.findViewById<TextView>(R.id.tv_battery_plug).setText(when (it.plugType) {
                BatteryManager.BATTERY_PLUGGED_AC -> R.string.start_plug_ac
                BatteryManager.BATTERY_PLUGGED_USB -> R.string.start_plug_usb
                BatteryManager.BATTERY_PLUGGED_WIRELESS -> R.string.start_plug_wireless
                else -> R.string.start_plug_none
            })
        }
    }
}
