/*
 * Shows a list of brands for the device type given in the "type" extra, then opens the matching
 * remote screen for the brand the user picks. bindListeners chooses one of three brand lists by
 * that type and hands it to DeviceTypeAdapter. It also wires list taps, the back arrow and a
 * throttled ll_ad click. A tapped row and a confirmed random pick both end in navigateToBrand,
 * which starts the next activity and finishes this one.
 */
package com.lanravik.pdkdke.uikkde.remote

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.home.DeviceTypeAdapter
import app.device.home.LockPromptDialog
import app.util.StatusBarUtils
import app.util.ThrottledClicks
import app.util.common.getAllAirConditionerBrands
import app.util.common.getAllTvBrands
import app.util.common.getSetTopBoxBrands
import app.util.common.randomInt
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.hbht.control.wxwnykq.R

class BrandSelectActivity : BaseActivity() {
    private var brands = arrayListOf<String>()
    private var adapter: DeviceTypeAdapter? = null
    /**
     * Kotlin's toString on a null String? gives the text "null", so a missing extra matches no
     * branch of the when below.
     */
    private val deviceType: String by lazy { intent.getStringExtra("type").toString() }

    override fun getLayoutId(): Int {
        return R.layout.node
    }

    override fun setupViews() {
    }

    override fun bindListeners(savedInstanceState: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtils.applyStatusBarPadding(this, rlTop)

        //创建布局管理
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val llAd = findViewById<LinearLayout>(R.id.ll_ad)
        // ll_ad is hidden here, so its throttled listener further down only fires if the view is
        // made visible again.
        llAd.visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_brand).setLayoutManager(layoutManager)
        adapter = DeviceTypeAdapter()
        //设置适配器
        findViewById<RecyclerView>(R.id.rv_brand).setAdapter(adapter)
        // A type outside the three branches leaves brands as the empty list, and the adapter then
        // shows no rows.
        when (deviceType) {
            "电视" -> {
                brands = getAllTvBrands()
            }

            "空调" -> {
                brands = getAllAirConditionerBrands()
            }

            "机顶盒" -> {
                brands = getSetTopBoxBrands()
            }
        }
        adapter?.setList(brands)
        adapter?.setOnItemClickListener { adapter, view, position ->
            onBrandClick(adapter, view, position)
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClicked(it)
        }
        ThrottledClicks.setOnThrottledClickListener(llAd, object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                val dialog = LockPromptDialog(this@BrandSelectActivity)
                dialog.listener = object : LockPromptDialog.OnConfirmListener {
                    override fun onConfirm() {
                        // This runs only from the LockPromptDialog confirm callback, not when
                        // ll_ad is clicked.
                        val randomIndex = randomInt(0, brands.size - 1)
                        selectRandomBrand(brands[randomIndex])
                    }
                }
                dialog.show()
            }

        })
    }

    fun selectRandomBrand(brand: String) {
        navigateToBrand(brand)
    }

    fun onBrandClick(adapter: BaseQuickAdapter<*,*>, view: View, position: Int) {
        // The rows are the brand strings given to setList, so the item is cast back to String.
        val brand = adapter.getItem(position) as String
        navigateToBrand(brand)
    }

    fun navigateToBrand(brand: String) {
        // Air conditioners get their own screen that needs only the brand, while every other type
        // goes to RemoteControlActivity with both type and brand. Calling finish() in both
        // branches removes this screen, so pressing back skips it.
        if (deviceType == "空调") {
            val intent = Intent(this, AirConditionerActivity::class.java)
            intent.putExtra("brand", brand)
            startActivity(intent)
            finish()

        } else {
            val intent = Intent(this, RemoteControlActivity::class.java)
            intent.putExtra("type", deviceType)
            intent.putExtra("brand", brand)
            startActivity(intent)
            finish()
        }
    }

    fun onBackClicked(view: View) {
        finish()
    }
}
