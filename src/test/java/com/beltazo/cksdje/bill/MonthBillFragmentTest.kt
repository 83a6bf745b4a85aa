package com.beltazo.cksdje.bill

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.bill.ui.MonthBillFragment
import com.hbht.control.wxwnykq.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeMenuLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MonthBillFragmentTest : BillTestSupport() {
    lateinit var host: AppCompatActivity
    lateinit var page: View

    fun open() {
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = MonthBillFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        settle()
        page = fragment.requireView()
    }

    private val list get() = page.findViewById<RecyclerView>(R.id.rv_month_bill)

    private fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView

    /** Texts of the shown rows: a day header as "date week income expense", an entry as "name remark amount". */
    private fun rows(): List<String> = (0 until list.adapter!!.itemCount).map { i ->
        val r = row(i)
        listOf(R.id.tv_daily_date, R.id.tv_daily_week, R.id.tv_daily_income, R.id.tv_daily_expenditure,
            R.id.iv_bill_type_name, R.id.tv_remarks, R.id.tv_amount)
            .mapNotNull { id -> r.findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text }
            .joinToString(" ")
    }

    private fun shown() = listOf(page.text(R.id.tv_year) + "-" + page.text(R.id.tv_month),
        page.text(R.id.tv_income), page.text(R.id.tv_expend),
        if (page.findViewById<View>(R.id.ll_month_no_bill).visibility == View.VISIBLE) "empty" else "list")

    private fun seedTwoDays(key: String) = seed(monthOf(key, "3000", "12.5",
        dayOf(2, "${key.takeLast(2)}月05日", "星期五", "0", "12.5", bookOf(1, 2, "$key-05", "餐饮", "支出", "12.5", "午饭")),
        dayOf(1, "${key.takeLast(2)}月03日", "星期三", "3000", "0", bookOf(1, 1, "$key-03", "工资", "收入", "3000"))))

    private fun day(n: String) = monthKey().takeLast(2) + "月" + n

    @Test
    fun monthListShowsCurrentMonthTotalsDayHeadersAndEntries() {
        seedTwoDays(monthKey())
        open()
        assertEquals(listOf(monthKey(), "3000", "12.5", "list"), shown())
        assertEquals(listOf(day("05日 星期五 支出：12.5"), "餐饮 午饭 -12.5", day("03日 星期三 收入：3000"), "工资 3000"), rows())
    }

    @Test
    fun emptyMonthThenPullDownUpAndPickerSwitchToMonthsWithBills() {
        val (early, before, later) = listOf(monthKey(-3), monthKey(-1), monthKey(2))
        seed(monthOf(early, "1", "0", dayOf(1, "01日", "", "1", "0", bookOf(1, 1, "$early-01", "工资", "收入", "1"))),
            monthOf(before, "0", "2", dayOf(1, "02日", "", "0", "2", bookOf(1, 1, "$before-02", "餐饮", "支出", "2"))),
            monthOf(later, "0", "3", dayOf(1, "03日", "", "0", "3", bookOf(1, 1, "$later-03", "交通", "支出", "3"))))
        open()
        assertEquals(listOf(monthKey(), "0", "0", "empty"), shown())

        val refresh = page.findViewById<SmartRefreshLayout>(R.id.refresh)
        refresh.autoRefresh()
        settle()
        assertEquals(listOf(later, "0", "3", "list"), shown())
        assertEquals("交通 -3", rows()[1])

        refresh.autoLoadMore()
        settle()
        assertEquals(listOf(before, "0", "2", "list"), shown())

        tap(page.findViewById(R.id.ll_month_choose))
        pickDate(early.take(4).toInt(), early.takeLast(2).toInt(), 1)
        assertEquals(listOf(early, "1", "0", "list"), shown())
    }

    @Test
    fun swipeDeletingAnEntryAndADayHeaderDropsThemAndTheirTotals() {
        seedTwoDays(monthKey())
        open()
        swipeDelete(1)
        assertEquals(listOf(monthKey(), "3000", "0", "list"), shown())
        assertEquals(listOf(day("03日 星期三 收入：3000"), "工资 3000"), rows())
        swipeDelete(0)
        assertEquals(listOf(monthKey(), "0", "0", "empty"), shown())
        assertEquals(emptyList<Any>(), month(monthKey()).dailyBillDetailList)
    }

    private fun swipeDelete(position: Int) {
        val item = ((row(position) as SwipeMenuLayout).getChildAt(2) as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals("删除", (item.getChildAt(item.childCount - 1) as TextView).text)
        item.performClick()
        settle()
    }

    @Test
    fun addingBillsWithTheKeypadShowsThemInTheList() {
        open()
        tap(page.findViewById(R.id.iv_append_bill))
        val request = shadowOf(host).nextStartedActivity
        assertEquals(AddBillActivity::class.java.name, request.component!!.className)

        var add = Robolectric.buildActivity(AddBillActivity::class.java, Intent(request)).setup().get()
        add.tap(R.id.rb_expend_1)
        listOf(R.id.tv_1, R.id.tv_2, R.id.tv_dot, R.id.tv_5).forEach { add.tap(it) }
        assertEquals("12.5", add.text(R.id.tv_amount))
        add.findViewById<TextView>(R.id.et_remarks).text = "午饭"
        add.tap(R.id.tv_time)
        val key = monthKey()
        val dd = if (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH) == 1) "02" else "01"
        pickDate(key.take(4).toInt(), key.takeLast(2).toInt(), dd.toInt())
        assertEquals("$key-$dd", add.text(R.id.tv_time))
        add.tap(R.id.tv_finish)
        assertEquals(true, add.isFinishing)

        add = Robolectric.buildActivity(AddBillActivity::class.java, Intent(request)).setup().get()
        add.tap(R.id.rb_expend_2)
        listOf(R.id.tv_1, R.id.tv_2, R.id.tv_plus, R.id.tv_3).forEach { add.tap(it) }
        assertEquals("=", add.text(R.id.tv_finish))
        add.tap(R.id.tv_finish)
        assertEquals(listOf("15.00", "完成"), listOf(add.text(R.id.tv_amount), add.text(R.id.tv_finish)))
        add.tap(R.id.tv_finish)
        assertEquals(true, add.isFinishing)

        shadowOf(host).receiveResult(request, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals(listOf(key, "0", "27.50", "list"), shown())
        val shown = rows()
        assert(shown.contains("餐饮 午饭 -12.5") && shown.contains("交通 -15.00")) { shown }
        assert(shown.any { it.startsWith(day(dd + "日 ")) && it.endsWith("支出：12.5") }) { shown }
    }
}
