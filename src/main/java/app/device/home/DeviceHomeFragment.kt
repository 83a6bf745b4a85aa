/*
 * Shows the user's saved remote devices in a two-column grid and sends taps to the screens for
 * adding or picking a device. initData sets up the grid and the click handling for the settings
 * icon, the add button and the underlined footer link. refreshDeviceList reloads devices from
 * DeviceStorage there and on every onResume, so coming back from another screen shows any change.
 * It also switches between the grid and the empty text and sets whether the add button shows. A
 * stored "isFirst1" flag is written true in initData and cleared in onResume, so the view-group
 * attach runs once after each time it is set.
 */
package app.device.home

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.fragment.BaseFragment
import app.util.KvStore
import app.util.StatusBarUtils
import app.util.ThrottledClicks
import app.util.common.attachViewGroupWithDefaults
import app.util.common.checkLoginThen
import app.util.common.runChecked
import app.web.launcher.WebLauncher
import com.ixsavo.app.ui.mine.SettingsActivity
import com.lanravik.pdkdke.uikkde.remote.BrandPickerActivity
import com.lanravik.pdkdke.uikkde.remote.RemoteCategoryActivity
import com.hbht.control.wxwnykq.R
import org.jetbrains.anko.support.v4.startActivity

class DeviceHomeFragment : BaseFragment() {
    /**
     * Replaced whole on each refreshDeviceList call, and the adapter is given this same list.
     */
    var devices: MutableList<DeviceItem> = ArrayList()
    /**
     * Null until initData creates it, so every use goes through a safe call.
     */
    var adapter: IconAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_home
    }

    override fun initView() {}

    override fun initData() {
        KvStore.putValue("isFirst1", true)
        StatusBarUtils.applyStatusBarPadding(requireActivity(), requireView().findViewById(R.id.rl_top))
        StatusBarUtils.setLightStatusBar(requireActivity(), false)
        requireView().findViewById<RecyclerView>(R.id.rv_device).layoutManager = GridLayoutManager(requireActivity(), 2)
        adapter = IconAdapter(1)
        requireView().findViewById<RecyclerView>(R.id.rv_device).adapter = adapter
        refreshDeviceList()
        // Each tap first passes through checkLoginThen. An item named "add" opens the category
        // screen, and any other name is passed on as the device type.
        adapter?.setOnItemClickListener { adapter, view, position ->
            requireActivity().checkLoginThen {
                val item: DeviceItem = adapter.getItem(position) as DeviceItem
                if (item.name == "add") {
                    startActivity<RemoteCategoryActivity>()
                } else {
                    startTypeActivity(item.name)
                }
            }
        }

        ThrottledClicks.setOnThrottledClickListener(requireView().findViewById<ImageView>(R.id.iv_setting), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                startActivity<SettingsActivity>()
            }
        })
        ThrottledClicks.setOnThrottledClickListener(requireView().findViewById<LinearLayout>(R.id.iv_add), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                // Unlike the grid taps and the footer link, this button goes through
                // runChecked(false) rather than checkLoginThen.
                requireActivity().runChecked(false) {
                    startActivity<RemoteCategoryActivity>()
                }
            }
        })
        requireView().findViewById<TextView>(R.id.tv_home_bah).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        ThrottledClicks.setOnThrottledClickListener(requireView().findViewById<TextView>(R.id.tv_home_bah), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                requireActivity().checkLoginThen {
                    WebLauncher.startTitledWebActivity(requireActivity(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案")
                }
            }
        })
    }

    /**
     * The tapped item's name travels to BrandPickerActivity under the "type" extra.
     */
    private fun startTypeActivity(type: String) {
        val intent: Intent = Intent(requireActivity(), BrandPickerActivity::class.java)
        intent.putExtra("type", type)
        startActivity(intent)
    }

    /**
     * The grid shows when at least one device is stored, and the empty text shows otherwise. On an
     * empty load the adapter keeps its old items, but the grid stays hidden.
     */
    fun refreshDeviceList() {
        devices = DeviceStorage.loadDevices()
        if (devices.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rv_device).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
            adapter?.setNewInstance(devices)
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_device).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
        }
        // Each flag becomes true when any stored item's name equals its literal. For example,
        // items matching only the first two names leave hasBox false, so shouldShowAdd is true and
        // the add button stays visible.
        var hasAir = false
        var hasTV = false
        var hasBox = false
        for (item in devices) {
            if (item.name == "空调") hasAir = true
            if (item.name == "电视") hasTV = true
            if (item.name == "机顶盒") hasBox = true
        }
        // The add button is hidden once every device type has been added
        val shouldShowAdd: Boolean = !hasAir || !hasTV || !hasBox
        requireView().findViewById<LinearLayout>(R.id.iv_add).visibility = if (shouldShowAdd) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        refreshDeviceList()
        // True only after initData stored it, so the attach runs on the first resume after that
        // and later resumes skip it.
        if (KvStore.getBoolean("isFirst1")) {
            KvStore.putValue("isFirst1", false)
            requireActivity().attachViewGroupWithDefaults(requireView().findViewById(R.id.fl_n_a))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
