/*
 * Lets the user pick one of four fixed rooms in a two-column grid before moving on to brand
 * selection for the device type in the "type" extra. selectRoom keeps a single DeviceItem marked
 * selected. The throttled tv_add click checks that flag before opening BrandSelectActivity. Only
 * the type is forwarded, and the chosen room is not put in the intent.
 */
package com.lanravik.pdkdke.uikkde.remote

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.home.DeviceAdapter
import app.device.home.DeviceItem
import app.util.StatusBarUtils
import app.util.ThrottledClicks
import app.util.ToastUtils
import app.util.common.attachViewGroupWithDefaults
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.hbht.control.wxwnykq.R

class RoomSelectActivity : BaseActivity() {

    private val rooms = mutableListOf<DeviceItem>()
    private var adapter: DeviceAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.periperi
    }

    override fun setupViews() {
        val flContainer = findViewById<FrameLayout>(R.id.fl_n_a)
        attachViewGroupWithDefaults(flContainer)
    }

    override fun bindListeners(savedInstanceState: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtils.applyStatusBarPadding(this, rlTop)
        // This may be null and is passed on as is; BrandSelectActivity then reads it as the text
        // "null".
        val type = intent.getStringExtra("type")
        findViewById<RecyclerView>(R.id.rv_room).layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        adapter = DeviceAdapter()
        findViewById<RecyclerView>(R.id.rv_room).adapter = adapter
        // Four fixed rooms, with ids 1 to 4 and their own icons.
        rooms.add(DeviceItem(1, "客厅", R.mipmap.dep_live))
        rooms.add(DeviceItem(2, "卧室", R.mipmap.dep_bed))
        rooms.add(DeviceItem(3, "餐厅", R.mipmap.dep_eat))
        rooms.add(DeviceItem(4, "书房", R.mipmap.dep_study))
        adapter?.setList(rooms)
        adapter?.setOnItemClickListener { adapter, view, position ->
            selectRoom(adapter, view, position)
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClicked(it)
        }
        val tvAdd = findViewById<TextView>(R.id.tv_add)
        ThrottledClicks.setOnThrottledClickListener(tvAdd, object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                val list = adapter?.data as MutableList<DeviceItem>
                // If no room is selected, nothing opens and a toast asks the user to choose one.
                if (list.any { it.selected })
                {
                    val intent = Intent(this@RoomSelectActivity, BrandSelectActivity::class.java)
                    intent.putExtra("type", type)
                    startActivity(intent)
                    finish()
                }else
                {
                    ToastUtils.showToast("请选择设备所在的房间")
                }
            }

        })
    }


    fun onBackClicked(view: View) {
        finish()
    }

    fun selectRoom(adapter: BaseQuickAdapter<*,*>, view: View, position: Int)
    {
        // Clearing every item first keeps the selection single: tapping position 2 after position
        // 0 leaves only item 2 marked.
        val item = adapter.getItem(position) as DeviceItem
        (adapter.data as MutableList<DeviceItem>).forEach {
            it.selected = false
        }
        item.selected = true
        // Redraws all rows, because both the previously selected row and the new one have changed.
        adapter.notifyDataSetChanged()
    }
}
