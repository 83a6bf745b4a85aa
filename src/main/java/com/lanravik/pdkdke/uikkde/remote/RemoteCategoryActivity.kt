/*
 * Shows three remote-control categories in a two-column grid and routes a tap depending on whether
 * the device has an infrared emitter. Without one, a LockDialog is shown whose confirm opens
 * PlainPageActivity. With one, the tapped item's name is passed as the "type" extra to
 * RemoteLocationActivity and this screen finishes. Two boolean flags are written to KvStore, one
 * when listeners are bound and one on every pause.
 */
package com.lanravik.pdkdke.uikkde.remote

import android.content.Context
import android.content.Intent
import android.hardware.ConsumerIrManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.device.home.DeviceItem
import app.device.home.IconAdapter
import app.device.home.LockDialog
import app.util.KvStore
import app.util.StatusBarUtils
import app.util.common.attachViewGroupWithDefaults

import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.hbht.control.wxwnykq.R

import org.jetbrains.anko.startActivity

class RemoteCategoryActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return 2131427366
    }
    private var adapter: IconAdapter? = null
    private val categories: MutableList<DeviceItem> = mutableListOf()

    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Caches each view found by id so later calls skip findViewById; an id that resolves to null
     * is not cached and is looked up again on the next call.
     */
    private fun <T : View> RemoteCategoryActivity.findViewCached(id: Int): T? =
        (viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }) as? T

    override fun setupViews() {
        (findViewCached<FrameLayout>(R.id.fl_n_a))?.let {
            attachViewGroupWithDefaults(it)
        }
    }

    override fun bindListeners(savedInstanceState: Bundle?) {
        KvStore.putValue("isFirst1", true)

        (findViewCached<RelativeLayout>(R.id.rl_top))?.let { StatusBarUtils.applyStatusBarPadding(this, it) }

        (findViewCached<RecyclerView>(R.id.rv_device))?.layoutManager = GridLayoutManager(this@RemoteCategoryActivity, 2, RecyclerView.VERTICAL, false)
        adapter = IconAdapter()
        (findViewCached<RecyclerView>(R.id.rv_device))?.apply {
            adapter = this@RemoteCategoryActivity.adapter
        }

        categories.add(DeviceItem(1, "空调", 2131492973))
        categories.add(DeviceItem(2, "电视", 2131492939))
        categories.add(DeviceItem(3, "机顶盒", 2131492962))

        adapter?.setList(categories)
        // The lambda's adapter parameter is the clicked adapter and shadows the field; its
        // getItem(position) is cast to DeviceItem, which matches the list set just above.
        adapter?.setOnItemClickListener { adapter, view, position ->
            if (!hasIrEmitter(this)) {
                val lockDialog = LockDialog(this@RemoteCategoryActivity)
                lockDialog.listener = object : LockDialog.OnConfirmListener {
                    override fun onConfirm() {
                        this@RemoteCategoryActivity.startActivity<PlainPageActivity>()
                    }
                }
                lockDialog.show()
            } else {
                val deviceItem = adapter.getItem(position) as DeviceItem
                val intent = Intent(this@RemoteCategoryActivity, RemoteLocationActivity::class.java)
                intent.putExtra("type", deviceItem.name)
                startActivity(intent)

                // Finishing here means going back from the location screen does not return to this
                // one.
                finish()
            }
        }

        (findViewCached<ImageView>(R.id.iv_back))?.setOnClickListener { view ->
            finish()
        }
    }

    /**
     * Returns false when the system gives no consumer IR service or the service reports no
     * emitter; the null check runs first, so the cast only happens on a non-null service.
     */
    fun hasIrEmitter(context: Context): Boolean {
        return (context.getSystemService(Context.CONSUMER_IR_SERVICE) != null
                && (context.getSystemService(Context.CONSUMER_IR_SERVICE) as ConsumerIrManager).hasIrEmitter())
    }



    override fun onPause(){
        super.onPause()

        KvStore.putValue("isFirst_main", true)
    }
}
