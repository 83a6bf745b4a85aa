/*
 * Lets the user search the brands of the category named by the type extra. With an empty query a
 * grid of popular brands shows, and typing swaps it for a list of brands whose names contain the
 * text. The type picks both lists the same way as in BrandPickerActivity. onTextChanged toggles
 * the two panes and refills BrandAdapter from filterBrands. Taps in either pane reach
 * openBrandDetail, which chooses the air-conditioner or general remote screen. Cancel only
 * finishes the activity.
 */
package com.lanravik.pdkdke.uikkde.remote

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.home.BrandAdapter
import app.device.home.SpacingItemDecoration
import app.device.home.TextItemAdapter
import app.util.DensityUtils
import app.util.StatusBarUtils
import app.util.common.getAllAirConditionerBrands
import app.util.common.getAllTvBrands
import app.util.common.getPopularAirConditionerBrands
import app.util.common.getPopularTvBrands
import app.util.common.getSetTopBoxBrands
import app.util.common.getTvBoxBrands
import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.hbht.control.wxwnykq.R

/**
 * 品牌搜索界面
 */
class BrandSearchActivity : BaseActivity() {

    private var hotBrandNames = arrayListOf<String>()
    private var brandNames = arrayListOf<String>()
    private var type = ""
    /**
     * Holds the current matches. It is created in bindListeners with item_no_brand set as its
     * empty view.
     */
    private var brandAdapter:BrandAdapter?=null
    override fun getLayoutId(): Int {
        return R.layout.activity_brand_search
    }

    override fun setupViews() {}

    override fun bindListeners(savedInstanceState: Bundle?) {
        val rlTop = findViewById<LinearLayout>(R.id.rl_top)
        StatusBarUtils.applyStatusBarPadding(this, rlTop)

        // A missing extra becomes the text "null" and matches no branch, so the lists stay empty
        // and every query finds nothing.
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
        // Four-column hot grid with a 10 dp gap, shown while the query is empty.
        findViewById<RecyclerView>(R.id.rv_hot)
            .layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rv_hot)
            .addItemDecoration(SpacingItemDecoration(DensityUtils.dpToPx(10f)))

        val hotAdapter = TextItemAdapter()
        findViewById<RecyclerView>(R.id.rv_hot).adapter = hotAdapter
        hotAdapter.setList(hotBrandNames)
        hotAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as String
            onBrandSelected(item)
        }
        
        // 品牌列表布局管理器
        findViewById<RecyclerView>(R.id.rv_brand).layoutManager = LinearLayoutManager(this)
        brandAdapter = BrandAdapter()
        findViewById<RecyclerView>(R.id.rv_brand).adapter = brandAdapter
        // When a query matches nothing, the result list shows item_no_brand instead of staying
        // blank.
        brandAdapter?.setEmptyView(R.layout.item_no_brand)
        // 设置品牌列表点击监听器
        brandAdapter?.setOnItemClickListener { adapter, view, position ->
            val brand = adapter.getItem(position) as String
            openBrandDetail(brand)
        }
        val etBrand = findViewById<EditText>(R.id.etBrand)
        etBrand.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Runs on every edit. Clearing the box hides the result list and brings back the
                // hot grid, while the old results stay in the adapter until the next non-empty
                // query.
                if(TextUtils.isEmpty(s.toString())){
                    findViewById<RecyclerView>(R.id.rv_brand).visibility= View.GONE
                    findViewById<LinearLayout>(R.id.ll_hot).visibility= View.VISIBLE
                }else{
                    findViewById<RecyclerView>(R.id.rv_brand).visibility= View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_hot).visibility= View.GONE
                    // Each keystroke filters the full brandNames again rather than the previous
                    // results, so deleting characters widens the matches.
                    val newList = filterBrands(s.toString())
                    brandAdapter?.items = newList
                    brandAdapter?.setList(newList)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })


        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            finish()
        }

    }

    /**
     * Returns every name in brandNames that contains keyword as an exact, case-sensitive
     * substring, keeping brandNames order. For keyword "ab", "xaby" matches but "AB" does not. An
     * empty brandNames, as with an unknown type, gives an empty list.
     */
    private fun filterBrands(keyword: String): List<String> {
        val filteredList = ArrayList<String>()
        if (brandNames.size > 0) {
            for (brand in brandNames) {
                if (brand.contains(keyword)) {
                    filteredList.add(brand)
                }
            }
        }
        return filteredList
    }

    /**
     * Hot-grid taps come through here. Result-list taps call openBrandDetail directly, with the
     * same effect.
     */
    private fun onBrandSelected(brand: String) {
        openBrandDetail(brand)
    }


    /**
     * 打开品牌详情/遥控器界面
     */
    private fun openBrandDetail(brand: String) {

        // Air conditioners open their own screen with only the brand. Other types go to
        // RemoteControlActivity with both type and brand.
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

}
