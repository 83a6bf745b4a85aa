/*
 * Lets the user pick a set-top box, TV or air-conditioner brand from an alphabetised list, with a
 * grid of popular brands as the list's header. The type extra picks both brand lists. Each name
 * gets a pinyin key, the list is sorted with ItemComparator and handed to ContactAdapter, and the
 * adapter's letter positions drive scrolling from LetterIndexView. A tap in the grid or the list
 * goes through onBrandSelected to openBrandDetail, which picks the target screen by type. The
 * search bar passes the same type to BrandSearchActivity.
 */
package com.lanravik.pdkdke.uikkde.remote

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.home.ContactAdapter
import app.device.home.ItemComparator
import app.device.home.PinyinUtils
import app.device.home.SpacingItemDecoration
import app.device.home.TextItemAdapter
import app.util.DensityUtils
import app.util.KvStore
import app.util.StatusBarUtils
import app.util.ThrottledClicks
import app.util.common.getAllAirConditionerBrands
import app.util.common.getAllTvBrands
import app.util.common.getPopularAirConditionerBrands
import app.util.common.getPopularTvBrands
import app.util.common.getSetTopBoxBrands
import app.util.common.getTvBoxBrands
import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.hbht.control.wxwnykq.R
import java.util.Collections

/**
 * 品牌选择界面
 */
class BrandPickerActivity : BaseActivity() {

    /**
     * Assigned once in bindListeners, and the letter listener later reads it to map a letter to a
     * row.
     */
    private var brandAdapter: ContactAdapter? = null
    private var hotBrandNames = arrayListOf<String>()
    private var brandNames = arrayListOf<String>()
    /**
     * Brand category from the intent. It picks the brand lists, decides which screen
     * openBrandDetail launches and is passed on to search.
     */
    private var type = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_brand_picker
    }

    override fun setupViews() {}

    override fun bindListeners(savedInstanceState: Bundle?) {
        // Written every time bindListeners runs, and nothing in this class reads it back.
        KvStore.putValue("isFirst1",true)
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtils.applyStatusBarPadding(this, rlTop)

        // A missing extra becomes the text "null" through toString and matches no branch, so both
        // lists stay empty.
        type = intent.getStringExtra("type").toString()
        when(type){
            "机顶盒"->{
                brandNames = getSetTopBoxBrands()
                hotBrandNames = getTvBoxBrands()
            }
            "电视"->{
                brandNames = getAllTvBrands()
                hotBrandNames = getPopularTvBrands()
            }
            "空调"->{
                brandNames = getAllAirConditionerBrands()
                hotBrandNames = getPopularAirConditionerBrands()
            }
        }
        // 初始化品牌列表（拼音）
        val brandItems = mutableListOf<BrandItem>()
        // Each name gets its pinyin from PinyinUtils, so getItemForIndex gives a pinyin key rather
        // than Chinese characters.
        for (name in brandNames) {
            val brandItem = BrandItem()
            brandItem.name=name
            brandItem.pinyin=PinyinUtils.toPinyin(name)
            brandItems.add(brandItem)
        }
        // Sorted before the adapter receives the list, so buildIndex below sees the final row
        // order.
        Collections.sort(brandItems, ItemComparator())

        brandAdapter = ContactAdapter(brandItems)
        brandAdapter?.setList(brandItems)
        brandAdapter?.buildIndex()
        // 设置热门品牌头部
        val headerView =
            LayoutInflater.from(this).inflate(R.layout.layout_header_hot_brands, null)
        // Four columns with a 10 dp gap, converted to pixels, between hot-brand cells.
        headerView.findViewById<RecyclerView>(R.id.rv_hot)
            .layoutManager = GridLayoutManager(this, 4)
        headerView.findViewById<RecyclerView>(R.id.rv_hot)
            .addItemDecoration(SpacingItemDecoration(DensityUtils.dpToPx(10f)))

        val hotAdapter = TextItemAdapter()
        headerView.findViewById<RecyclerView>(R.id.rv_hot).adapter = hotAdapter
        hotAdapter.setList(hotBrandNames)
        // Hot cells hold plain strings, so the item is cast to String. List rows below hold
        // BrandItem and pass on its name.
        hotAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as String
            onBrandSelected(item)
        }

        // The header takes the first row of rv_brand and pushes every brand row down by one.
        brandAdapter?.addHeaderView(headerView)
        
        // 品牌列表布局管理器
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_brand).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_brand).adapter = brandAdapter

        brandAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as BrandItem
            onBrandSelected(item.name)
        }
        
        findViewById<LetterIndexView>(R.id.sb_brand).setOverlay(findViewById<TextView>(R.id.tv_selected_letter))
        findViewById<LetterIndexView>(R.id.sb_brand).setOnLetterChangedListener(object : LetterIndexView.OnLetterChangedListener {
            override fun onLetterChanged(letter: String) {
                // If the adapter reports 3 for a letter, the list scrolls to row 4, past the
                // header. A result of 0 scrolls to row 0 so the header stays visible. A null or
                // negative result leaves the list where it is.
                val pos = brandAdapter?.getLetterPosition(letter)
                if (pos != null) {
                    if (pos >= 0) {
                        if (pos == 0) {
                            // 位置为0时滚动到列表顶部（包括热门品牌头部）
                            layoutManager.scrollToPositionWithOffset(pos, 0)
                        } else {
                            // 真实位置包含 header，因此需要 +1
                            layoutManager.scrollToPositionWithOffset(pos + 1, 0)
                        }
                    }
                }
            }
        })

        // 返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val llSearch = findViewById<LinearLayout>(R.id.ll_search)
        // Opens search with the same type so that it loads the same brand lists. The tap goes
        // through ThrottledClicks rather than a plain click listener.
        ThrottledClicks.setOnThrottledClickListener(llSearch, object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                startActivity(Intent(this@BrandPickerActivity,BrandSearchActivity::class.java)
                    .putExtra("type",type))
            }

        })

    }


    private fun onBrandSelected(brand: String) {
        openBrandDetail(brand)
    }

    
    /**
     * 打开品牌详情/遥控器界面
     */
    private fun openBrandDetail(brand: String) {

        // Air conditioners get their own screen, which receives only the brand. Every other type
        // goes to RemoteControlActivity with both type and brand.
        if(type=="空调"){
            val intent = Intent(this, AirConditionerActivity::class.java)
            intent.putExtra("brand",brand)
            startActivity(intent)
        }else{
            val intent = Intent(this, RemoteControlActivity::class.java)
            intent.putExtra("type",type)
            intent.putExtra("brand",brand)
            startActivity(intent)
        }

    }

    override fun onPause() {
        super.onPause()
        // Set on every pause, including when a brand screen or search opens on top of this one.
        KvStore.putValue("isFirst_main",true)
    }
}
