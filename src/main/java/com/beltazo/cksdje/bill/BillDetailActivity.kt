/*
 * Shows one cached bill and lets the user edit or delete it. bindListeners copies the intent
 * extras into the mutable fields at the end of the class, and refreshBillViews shows them and sets
 * the icon and header colour through updateBillTypeStyle. Editing passes the same fields to
 * AddBillActivity under request code 100, and onActivityResult overwrites them from the returned
 * BillRecord and shows them again. Deleting changes the month list cached under billInfoList
 * directly. It finds the entry by chooseMonth, dailyBillId and billId, so these fields must match
 * the cached data for anything to be removed.
 */
package com.beltazo.cksdje.bill

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.bill.ui.DeleteBillDialog
import app.cache.CacheStore
import app.util.KvStore
import app.util.ThrottledClicks
import app.util.common.attachViewGroupWithDefaults
import app.util.common.checkLoginThen
import app.util.common.showToastOnMain
import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.beltazo.cksdje.amddh.bill.BillRecord
import com.beltazo.cksdje.amddh.bill.HomeBillState
import com.hbht.control.wxwnykq.R
import com.umeng.analytics.MobclickAgent

class BillDetailActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return 2131427357
    }

    override fun setupViews() {
        attachViewGroupWithDefaults(findViewById<FrameLayout>(R.id.fl_billdetail_container))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Editing opens only after the login check passes. The extras copy the current fields, so
        // the editor starts from the values this screen shows.
        ThrottledClicks.setOnThrottledClickListener(findViewById(R.id.tv_editor), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                MobclickAgent.onEvent(this@BillDetailActivity, "editBill")
                this@BillDetailActivity.checkLoginThen {
                    val intent = Intent(this@BillDetailActivity, AddBillActivity::class.java)
                    intent.putExtra("isAppend", 2)
                    intent.putExtra("billId", billId)
                    intent.putExtra("dailyBillId", dailyBillId)
                    intent.putExtra("billTypeName", billTypeName)
                    intent.putExtra("billName", billName)
                    intent.putExtra("billAmount", billAmount)
                    intent.putExtra("billDate", billDate)
                    intent.putExtra("remarks", remarks)
                    intent.putExtra("chooseMonth", chooseMonth)
                    // onActivityResult matches request code 100 to take back the edited bill.
                    startActivityForResult(intent, 100)
                }
            }
        })
        ThrottledClicks.setOnThrottledClickListener(findViewById(R.id.tv_delete), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                this@BillDetailActivity.checkLoginThen {
                    // Nothing is removed when the dialog is shown. The cache is changed only when
                    // the dialog calls its delete callback.
                    val deleteBillDialog = DeleteBillDialog(this@BillDetailActivity)
                    deleteBillDialog.setOnDeleteClickListener(object : DeleteBillDialog.OnDeleteClickListener {
                        override fun delete() {
                            MobclickAgent.onEvent(this@BillDetailActivity, "deleteBill")
                            // The cached months are changed in place and saved back under the same
                            // key. If nothing is cached under billInfoList, the callback does
                            // nothing: no toast is shown and the screen stays open.
                            val monthList = CacheStore.getInstance().loadList("billInfoList")
                            if (monthList != null) {
                                // Remove the bill from the cached month and subtract its amount from the daily and monthly totals
                                var isDeleteDone = false
                                // The month, day and entry loops each keep checking isDeleteDone,
                                // so after one entry is removed, no later match in any month or
                                // day changes the data again.
                                for (monthIndex in monthList.indices) {
                                    if (chooseMonth == monthList[monthIndex].date && !isDeleteDone) {
                                        // Each level uses !!, so a matched month with no
                                        // jzHomeBillBean or no day list throws here, and so does a
                                        // matched day with no userAccountBooks.
                                        for (dayIndex in monthList[monthIndex].jzHomeBillBean!!.dailyBillDetailList!!.indices) {
                                            if (monthList[monthIndex].jzHomeBillBean!!.dailyBillDetailList!![dayIndex].id == dailyBillId && !isDeleteDone) {
                                                for (entryIndex in monthList[monthIndex].jzHomeBillBean!!.dailyBillDetailList!![dayIndex].userAccountBooks!!.indices) {
                                                    if (monthList[monthIndex].jzHomeBillBean!!.dailyBillDetailList!![dayIndex].userAccountBooks!![entryIndex].id == billId && !isDeleteDone) {
                                                        // When billTypeName is 收入 the income totals are
                                                        // reduced, and for any other value the expenditure
                                                        // totals are reduced. This follows the same rule
                                                        // onActivityResult uses to set the field.
                                                        if (billTypeName == "收入") {
                                                            // The amounts are strings, so they are parsed as
                                                            // BigDecimal to avoid float rounding. For example,
                                                            // "120.50" minus "20.25" gives "100.25". A string
                                                            // that is not a number throws NumberFormatException.
                                                            monthList[monthIndex].jzHomeBillBean!!.dailyBillDetailList!![dayIndex].incomeAmount = java.math.BigDecimal(monthList[monthIndex].jzHomeBillBean!!.dailyBillDetailList!![dayIndex].incomeAmount).subtract(java.math.BigDecimal(billAmount)).toString()
                                                            monthList[monthIndex].jzHomeBillBean!!.totalIncomeAmount = java.math.BigDecimal(monthList[monthIndex].jzHomeBillBean!!.totalIncomeAmount).subtract(java.math.BigDecimal(billAmount)).toString()
                                                        } else {
                                                            monthList[monthIndex].jzHomeBillBean!!.dailyBillDetailList!![dayIndex].expenditureAmount = java.math.BigDecimal(monthList[monthIndex].jzHomeBillBean!!.dailyBillDetailList!![dayIndex].expenditureAmount).subtract(java.math.BigDecimal(billAmount)).toString()
                                                            monthList[monthIndex].jzHomeBillBean!!.totalExpenditureAmount = java.math.BigDecimal(monthList[monthIndex].jzHomeBillBean!!.totalExpenditureAmount).subtract(java.math.BigDecimal(billAmount)).toString()
                                                        }
                                                        // The entry is removed only after its amount has
                                                        // been subtracted. break then leaves the entry loop
                                                        // before it reads indices that have shifted.
                                                        monthList[monthIndex].jzHomeBillBean!!.dailyBillDetailList!![dayIndex].userAccountBooks!!.removeAt(entryIndex)
                                                        isDeleteDone = true
                                                        break
                                                    }
                                                }
                                                // This check runs for the matched day after its
                                                // entry loop. When the last entry is gone, the whole
                                                // day is removed, and break stops the day loop from
                                                // reading the shifted indices.
                                                if (monthList[monthIndex].jzHomeBillBean!!.dailyBillDetailList!![dayIndex].userAccountBooks!!.isEmpty()) {
                                                    monthList[monthIndex].jzHomeBillBean!!.dailyBillDetailList!!.removeAt(dayIndex)
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                                // The list is saved and the toast is shown whether or not a
                                // matching entry was found.
                                CacheStore.getInstance().saveList("billInfoList", monthList)
                                showToastOnMain("删除成功")
                                finish()
                            }
                        }
                    })
                    deleteBillDialog.show()
                }
            }
        })
    }

    override fun bindListeners(savedInstanceState: Bundle?) {
        // Both flags are set to true each time this screen opens.
        KvStore.putValue("isFirst", true)
        KvStore.putValue("isFirst3", true)
        MobclickAgent.onEvent(this, "billDetails")
        // Missing ids default to 0. The delete loop compares them with the cached ids as they are.
        billId = intent.getLongExtra("billId", 0L)
        // billTypeName and billAmount use !!, so opening the screen without these extras throws.
        // billName may be null here, but refreshBillViews later requires it to be non-null.
        billTypeName = intent.getStringExtra("billTypeName")!!
        billName = intent.getStringExtra("billName")
        billAmount = intent.getStringExtra("billAmount")!!
        billDate = intent.getStringExtra("billDate")
        remarks = intent.getStringExtra("remarks")
        dailyBillId = intent.getLongExtra("dailyBillId", 0L)
        // chooseMonth keeps its current value when the extra is absent.
        intent.getStringExtra("chooseMonth")?.let { chooseMonth = it }
        refreshBillViews()
    }

    // Picks the category icon and the title background colour for the bill name
    fun updateBillTypeStyle(billName: String, billTypeName: String) {
        // These defaults stay unless a branch replaces them. Names that set only an icon keep this
        // colour, and names with no branch keep this icon and take the else colour.
        var iconRes = 2131492942
        var colorRes = 2131034202

        when (billName) {
            "亲友" -> {
                iconRes = 2131493010
                colorRes = 2131034190
            }
            "书籍" -> {
                iconRes = 2131493024
                colorRes = 2131034201
            }
            "住房" -> {
                iconRes = 2131493071
            }
            "交通" -> {
                iconRes = 2131492968
                colorRes = 2131034162
            }
            "其他" -> {
                // 其他 and 礼金 depend on billTypeName, so the same name is styled differently for 支出
                // and for any other type.
                if (billTypeName == "支出") {
                    colorRes = 2131034179
                } else {
                    iconRes = 2131492960
                    colorRes = 2131034201
                }
            }
            "办公" -> {
                iconRes = 2131492916
                colorRes = 2131034199
            }
            "兼职" -> {
                iconRes = 2131492964
                colorRes = 2131034179
            }
            "医疗" -> {
                iconRes = 2131493063
                colorRes = 2131034168
            }
            "娱乐" -> {
                iconRes = 2131493067
                colorRes = 2131034179
            }
            "学习" -> {
                iconRes = 2131493057
            }
            "孩子" -> {
                iconRes = 2131492957
                colorRes = 2131034168
            }
            "居家" -> {
                iconRes = 2131492966
                colorRes = 2131034190
            }
            "宠物" -> {
                iconRes = 2131492930
                colorRes = 2131034162
            }
            "工资" -> {
                iconRes = 2131492949
                colorRes = 2131034206
            }
            "快递" -> {
                iconRes = 2131492972
                colorRes = 2131034206
            }
            "捐赠" -> {
                iconRes = 2131492969
                colorRes = 2131034201
            }
            "数码" -> {
                iconRes = 2131493028
                colorRes = 2131034179
            }
            "日用" -> {
                iconRes = 2131493014
                colorRes = 2131034179
            }
            "旅行" -> {
                iconRes = 2131492986
                colorRes = 2131034162
            }
            "服饰" -> {
                iconRes = 2131492945
                colorRes = 2131034162
            }
            "水果" -> {
                iconRes = 2131493020
            }
            "汽车" -> {
                iconRes = 2131493008
                colorRes = 2131034190
            }
            "烟酒" -> {
                iconRes = 2131493065
                colorRes = 2131034206
            }
            "理财" -> {
                iconRes = 2131492976
                colorRes = 2131034199
            }
            "社交" -> {
                iconRes = 2131493026
                colorRes = 2131034199
            }
            "礼物" -> {
                iconRes = 2131492984
                colorRes = 2131034179
            }
            "礼金" -> {
                // 礼金 picks its icon and colour by type: one pair for 支出, another pair for anything
                // else.
                if (billTypeName == "支出") {
                    iconRes = 2131492940
                    colorRes = 2131034206
                } else {
                    iconRes = 2131492958
                    colorRes = 2131034162
                }
            }
            "维修" -> {
                iconRes = 2131493055
                colorRes = 2131034168
            }
            "美容" -> {
                iconRes = 2131492994
                colorRes = 2131034206
            }
            "蔬菜" -> {
                iconRes = 2131493016
                colorRes = 2131034201
            }
            "购物" -> {
                iconRes = 2131492947
                colorRes = 2131034199
            }
            "运动" -> {
                iconRes = 2131493060
                colorRes = 2131034168
            }
            "通讯" -> {
                iconRes = 2131493046
                colorRes = 2131034199
            }
            "长辈" -> {
                iconRes = 2131493069
                colorRes = 2131034201
            }
            "零食" -> {
                iconRes = 2131492982
                colorRes = 2131034190
            }
            "餐饮" -> {
                iconRes = 2131492932
                colorRes = 2131034206
            }
            else -> {
                // Unknown names keep the default icon and take only this colour.
                colorRes = 2131034168
            }
        }

        // The icon is a drawable resource id, which Glide loads into iv_type. The colour is
        // resolved with getColor.
        com.bumptech.glide.Glide.with(this).load(iconRes).into(findViewById<ImageView>(R.id.iv_type))
        findViewById<android.widget.RelativeLayout>(R.id.rl_title).setBackgroundColor(getColor(colorRes))
    }

    /**
     * Called after the fields are filled, both on first bind and after an edit, so the views
     * always show the current field values.
     */
    fun refreshBillViews() {
        findViewById<TextView>(R.id.tv_type_name).text = billTypeName
        findViewById<TextView>(R.id.tv_bill_name).text = billName
        findViewById<TextView>(R.id.tv_amount).text = billAmount
        findViewById<TextView>(R.id.tv_time).text = billDate
        findViewById<TextView>(R.id.tv_remarks).text = remarks

        // billName!! throws if the bill has no name, so every entry path must supply one.
        updateBillTypeStyle(billName!!, billTypeName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any result for request code 100 that carries data is
        // applied.
        if (requestCode == 100 && data != null) {

            // The cast throws if singleBillBean is missing or is not a BillRecord.
            val billBean = data.getSerializableExtra("singleBillBean") as BillRecord
            // billType 1 maps to 收入, and anything else, including null, maps to 支出. These are the
            // same two labels that the delete branch and updateBillTypeStyle compare against.
            billTypeName = if (billBean.billType != null && billBean.billType == 1) {
                "收入"
            } else {
                "支出"
            }
            // A bill moved to another date now stands in another day and month.
            dailyBillId = data.getLongExtra("dailyBillId", dailyBillId)
            // Like dailyBillId, chooseMonth keeps its current value when the result does not carry
            // it, so a later delete still looks in the right place.
            data.getStringExtra("chooseMonth")?.let { chooseMonth = it }
            billId = billBean.id
            billName = billBean.billName
            // billAmount has to stay a string that BigDecimal can parse, because the delete totals
            // parse it.
            billAmount = billBean.billAmount.toString()
            billDate = billBean.billDate
            remarks = billBean.remarks

            refreshBillViews()
        }
    }

    /**
     * This state is shared by the edit extras, the delete lookup and the views. bindListeners
     * fills it and onActivityResult updates it.
     */
    var billName: String? = null
    var remarks: String? = null
    var billDate: String? = null
    var billId: Long = 0
    var dailyBillId: Long = 0
    var chooseMonth: String = ""
    var billAmount: String = ""
    /**
     * Compared with 收入 when deleting and passed to updateBillTypeStyle. It starts empty until
     * bindListeners sets it.
     */
    var billTypeName: String = ""

}
