/*
 * Shows four location choices in a two-column grid for the device type received in the "type"
 * extra. Any tap runs the navigation inside the block given to checkLogin. That block opens
 * RoomSelectActivity with the same type and finishes this screen.
 */
package com.lanravik.pdkdke.uikkde.remote

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.device.home.DeviceAdapter
import app.device.home.DeviceItem
import app.util.StatusBarUtils
import app.util.common.attachViewGroupWithDefaults
import app.util.common.checkLogin

import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.hbht.control.wxwnykq.R

class RemoteLocationActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return 2131427367
    }
    private var locations: MutableList<DeviceItem> = mutableListOf()

    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Same per-activity view cache: hits skip findViewById, and ids that resolved to null are
     * looked up again.
     */
    private fun <T : View> RemoteLocationActivity.findViewCached(id: Int): T? =
        (viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }) as? T

    private var adapter: DeviceAdapter? = null

    override fun setupViews() {
        (findViewCached<FrameLayout>(R.id.fl_n_a))?.let {
            attachViewGroupWithDefaults(it)
        }
    }

    override fun bindListeners(savedInstanceState: Bundle?) {
        (findViewCached<RelativeLayout>(R.id.rl_top))?.let { StatusBarUtils.applyStatusBarPadding(this, it) }

        // Read once and captured by the click lambda; it is null when the extra is absent and is
        // passed on as it is.
        val type = intent.getStringExtra("type")

        (findViewCached<RecyclerView>(R.id.rv_location))?.layoutManager = GridLayoutManager(this@RemoteLocationActivity, 2, RecyclerView.VERTICAL, false)
        adapter = DeviceAdapter()
        (findViewCached<RecyclerView>(R.id.rv_location))?.apply {
            adapter = this@RemoteLocationActivity.adapter
        }


        locations.add(DeviceItem(1, "家", 2131492943))
        locations.add(DeviceItem(2, "公司", 2131492919))
        locations.add(DeviceItem(3, "学校", 2131493017))
        locations.add(DeviceItem(4, "其它", 2131492997))



        adapter?.setList(locations)
        // All three listener arguments are ignored, so every location item leads to the same
        // screen and only the type is forwarded.
        adapter?.setOnItemClickListener { _, _, _ ->
            checkLogin {
                val intent = Intent(this@RemoteLocationActivity, RoomSelectActivity::class.java)
                intent.putExtra("type", type)
                startActivity(intent)

                // Finishing removes this screen, so going back from room selection skips the
                // location list.
                finish()
            }
        }

        (findViewCached<ImageView>(R.id.iv_back))?.setOnClickListener { view ->
            finish()
        }
    }



}
