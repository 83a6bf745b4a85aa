/*
 * Binds a sectioned list of daily bills to views. The base adapter gets two resource IDs and the
 * list, and the two overrides fill either a bill row from the item's userAccountBook or a day
 * header from its dailyBillDetail. Rows show name, remarks, a signed amount and a category icon
 * picked by name. Headers show date, weekday and the day's income and expense totals. Both paths
 * hide text views rather than show empty remarks or zero totals.
 */
package app.bill.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.adapter.base.section.BaseAdapter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltazo.cksdje.amddh.bill.DailyBillItem
import com.hbht.control.wxwnykq.R
import java.math.BigDecimal

class BillAdapter constructor(
    data: MutableList<DailyBillItem>,
) : BaseAdapter<DailyBillItem, BaseViewHolder>(
    2131427425,
    2131427424,
    data
) {
    /**
     * userAccountBook must be non-null by the amount step, or the !! there throws a
     * NullPointerException.
     */
    override fun convert(holder: BaseViewHolder, item: DailyBillItem) {
        val billDetail = item.userAccountBook

        val tvBillTypeName = holder.getView<TextView>(R.id.iv_bill_type_name)
        tvBillTypeName.text = billDetail?.billName

        val tvRemarks = holder.getView<TextView>(R.id.tv_remarks)
        val remarks = billDetail?.remarks
        // Null or empty remarks collapse the view. The VISIBLE branch matters because a recycled
        // holder may still carry a previous row's GONE.
        if (remarks == null || remarks == "") {
            tvRemarks.visibility = View.GONE
        } else {
            tvRemarks.visibility = View.VISIBLE
            tvRemarks.text = billDetail.remarks
        }

        val tvAmount = holder.getView<TextView>(R.id.tv_amount)
        // Expenses get a leading minus. The amount is turned into a string and then a BigDecimal,
        // so it prints in that string form: an expense of 12.5 shows "-12.5".
        if (billDetail!!.billTypeName == "支出") {
            tvAmount.text = "-${BigDecimal(billDetail.billAmount.toString())}"
        } else {
            tvAmount.text = "${BigDecimal(billDetail.billAmount.toString())}"
        }

        // A bill name matched by none of the exact strings below gets the same icon as a
        // non-expense "其他" bill.
        val imgType = holder.getView<ImageView>(R.id.iv_bill_type)
        // Category icon; "其他" and "礼金" also depend on whether the bill is an expense
        var resId = when (billDetail.billName) {
            "亲友" -> 2131493010
            "书籍" -> 2131493024
            "住房" -> 2131493071
            "交通" -> 2131492968
            "其他" -> {
                if (billDetail.billTypeName == "支出") {
                    2131492942
                } else {
                    2131492960
                }
            }
            "办公" -> 2131492916
            "兼职" -> 2131492964
            "医疗" -> 2131493063
            "娱乐" -> 2131493067
            "学习" -> 2131493057
            "孩子" -> 2131492957
            "居家" -> 2131492966
            "宠物" -> 2131492930
            "工资" -> 2131492949
            "彩票" -> 2131492928
            "快递" -> 2131492972
            "捐赠" -> 2131492969
            "数码" -> 2131493028
            "日用" -> 2131493014
            "旅行" -> 2131492986
            "服饰" -> 2131492945
            "水果" -> 2131493020
            "汽车" -> 2131493008
            "烟酒" -> 2131493065
            "理财" -> 2131492976
            "社交" -> 2131493026
            "礼物" -> 2131492984
            "礼金" -> {
                if (billDetail.billTypeName == "支出") {
                    2131492940
                } else {
                    2131492958
                }
            }
            "维修" -> 2131493055
            "美容" -> 2131492994
            "蔬菜" -> 2131493016
            "购物" -> 2131492947
            "运动" -> 2131493060
            "通讯" -> 2131493046
            "长辈" -> 2131493069
            "零食" -> 2131492982
            "餐饮" -> 2131492932
            else -> 2131492960
        }

        Glide.with(context).load(resId).into(imgType)
        // Runs on every row bind and registers ll_content through the base adapter's
        // addClickableChild.
        addClickableChild(R.id.ll_content)
    }

    override fun convertDailyHeader(holder: BaseViewHolder, item: DailyBillItem) {
        val billDetail = item.dailyBillDetail
        val tvDailyDate = holder.getView<TextView>(R.id.tv_daily_date)
        tvDailyDate.text = billDetail?.billDate
        val tvDailyWeek = holder.getView<TextView>(R.id.tv_daily_week)
        tvDailyWeek.text = billDetail?.weekFlag

        val tvDailyIncome = holder.getView<TextView>(R.id.tv_daily_income)
        val incomeAmount = billDetail?.incomeAmount.toString()
        // Zero is detected by string comparison, so only "0", "0.0" and "0.00" hide the total.
        // "0.000" still shows. A null dailyBillDetail gives the string "null", which shows as
        // "收入：null".
        if (incomeAmount == "0.00" || incomeAmount == "0" || incomeAmount == "0.0") {
            tvDailyIncome.visibility = View.GONE
        } else {
            tvDailyIncome.visibility = View.VISIBLE
            tvDailyIncome.text = "收入：${billDetail?.incomeAmount}"
        }

        val tvDailyExpenditure = holder.getView<TextView>(R.id.tv_daily_expenditure)
        val expenditureAmount = billDetail?.expenditureAmount.toString()
        // The same string check, applied to the day's expense total.
        if (expenditureAmount == "0.00" || expenditureAmount == "0" || expenditureAmount == "0.0") {
            tvDailyExpenditure.visibility = View.GONE
        } else {
            tvDailyExpenditure.visibility = View.VISIBLE
            tvDailyExpenditure.text = "支出：${billDetail?.expenditureAmount}"
        }
    }
}
