package device.info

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
        batteryViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        ).get(BatteryViewModel::class.java)
    }

    override fun initView() {
        val view = requireView()
        batteryViewModel.batteryInfoLiveData.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.tv_battery_level).text = "${it.percent}%"
            view.findViewById<TextView>(R.id.tv_battery_voltage).text = it.voltage
            view.findViewById<TextView>(R.id.tv_battery_temperature).text =
                getString(R.string.start_temperature, it.temperature)
            view.findViewById<TextView>(R.id.tv_battery_technology).text = it.technology
        }
        batteryViewModel.powerStateLiveData.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.tv_battery_charging)
                .setText(if (it.isCharging) R.string.start_charging else R.string.start_not_charging)
        }
    }
}
