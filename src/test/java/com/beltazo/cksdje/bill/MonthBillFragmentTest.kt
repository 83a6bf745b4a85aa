/*
 * Checks the month bill list in MainActivity's bills tab. It covers totals and rows, switching
 * months by pull-down, pull-up and the month picker, swipe deletion, and adding a bill from the
 * list's add button. Months are seeded relative to today with monthKey, so the tests hold on any
 * run date. Day labels are built by day() from the current month number.
 */
package com.beltazo.cksdje.bill

import android.app.Activity
import android.content.Intent
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.TextView
import com.hbht.control.wxwnykq.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MonthBillFragmentTest : BillTestSupport() {

    private fun seedTwoDays(key: String) = seed(monthOf(key, "3000", "12.5",
        dayOf(2, "${key.takeLast(2)}月05日", "星期五", "0", "12.5", bookOf(1, 2, "$key-05", "餐饮", "支出", "12.5", "午饭")),
        dayOf(1, "${key.takeLast(2)}月03日", "星期三", "3000", "0", bookOf(1, 1, "$key-03", "工资", "收入", "3000"))))

    private fun day(rest: String) = monthKey().takeLast(2) + "月" + rest

    @Test
    fun monthListShowsCurrentMonthTotalsDayHeadersAndEntries() {
        seedTwoDays(monthKey())
        val p = MonthPage()
        assertEquals(listOf(monthKey(), "3000", "12.5", "list"), p.shown())
        // A day header shows only its non-zero side, labelled. An expense entry carries its remark
        // and a minus sign; the income entry has no remark to show.
        assertEquals(listOf(day("05日 星期五 支出：12.5"), "餐饮 午饭 -12.5", day("03日 星期三 收入：3000"), "工资 3000"), p.rows())
    }

    @Test
    fun emptyMonthThenPullDownUpAndPickerSwitchToMonthsWithBills() {
        val (early, before, later) = listOf(monthKey(-3), monthKey(-1), monthKey(2))
        seed(monthOf(early, "1", "0", dayOf(1, "01日", "", "1", "0", bookOf(1, 1, "$early-01", "工资", "收入", "1"))),
            monthOf(before, "0", "2", dayOf(1, "02日", "", "0", "2", bookOf(1, 1, "$before-02", "餐饮", "支出", "2"))),
            // a month whose bills were all deleted: pulling passes over it
            monthOf(monthKey(1), "0", "0"),
            monthOf(later, "0", "3", dayOf(1, "03日", "", "0", "3", bookOf(1, 1, "$later-03", "交通", "支出", "3"))))
        val p = MonthPage()
        // The current month has no bills, so both totals are 0 and the empty view shows.
        assertEquals(listOf(monthKey(), "0", "0", "empty"), p.shown())

        val refresh = p.page.findViewById<SmartRefreshLayout>(R.id.refresh)
        refresh.autoRefresh()
        settle()
        // Pulling down jumps from the empty current month past next month, which has no days, to
        // the month two ahead.
        assertEquals(listOf(later, "0", "3", "list"), p.shown())
        assertEquals("交通 -3", p.rows()[1])
        // The list's 400 ms slide-in runs its frames (none are drawn here); its end enables pulling again.
        p.list.animation.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 1000, Transformation())

        refresh.autoLoadMore()
        settle()
        // Pulling up from two months ahead goes back past both bill-less months to last month.
        assertEquals(listOf(before, "0", "2", "list"), p.shown())

        tap(p.page.findViewById(R.id.ll_month_choose))
        pickDate(early.take(4).toInt(), early.takeLast(2).toInt(), 1)
        // The picker shows the chosen month directly, without pulling through the months between.
        assertEquals(listOf(early, "1", "0", "list"), p.shown())
    }

    @Test
    fun swipeDeletingAnEntryAndADayHeaderDropsThemAndTheirTotals() {
        seedTwoDays(monthKey())
        val p = MonthPage()
        p.swipeDelete(1)
        // Deleting the 5th's only entry removes its 12.5 from the expense total, and its day
        // header goes too.
        assertEquals(listOf(monthKey(), "3000", "0", "list"), p.shown())
        assertEquals(listOf(day("03日 星期三 收入：3000"), "工资 3000"), p.rows())
        p.swipeDelete(0)
        assertEquals(listOf(monthKey(), "0", "0", "empty"), p.shown())
        // Deleting the remaining header removes the day with its entry; the month itself stays
        // stored with an empty day list.
        assertEquals(emptyList<Any>(), month(monthKey()).dailyBillDetailList)
    }

    @Test
    fun addingBillsWithTheKeypadShowsThemInTheList() {
        val p = MonthPage()
        tap(p.page.findViewById(R.id.iv_append_bill))
        val request = shadowOf(p.host).nextStartedActivity
        assertEquals(AddBillActivity::class.java.name, request.component!!.className)

        val add = openAdd(Intent(request))
        add.tap(R.id.rb_expend_1)
        listOf(R.id.tv_1, R.id.tv_2, R.id.tv_dot, R.id.tv_5).forEach { add.tap(it) }
        assertEquals("12.5", add.text(R.id.tv_amount))
        add.findViewById<TextView>(R.id.et_remarks).text = "午饭"
        add.tap(R.id.tv_time)
        val key = monthKey()
        // Picks the 1st of the current month, or the 2nd when today is the 1st, so the chosen date
        // is never today.
        val dd = if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1) "02" else "01"
        pickDate(key.take(4).toInt(), key.takeLast(2).toInt(), dd.toInt())
        assertEquals("$key-$dd", add.text(R.id.tv_time))
        add.tap(R.id.tv_finish)
        assertTrue(add.isFinishing)

        shadowOf(p.host).receiveResult(request, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals(listOf(key, "0", "12.5", "list"), p.shown())
        val rows = p.rows()
        assertTrue(rows.toString(), rows.contains("餐饮 午饭 -12.5"))
        // The weekday depends on the month the test runs in, so only the header's start and end
        // are fixed.
        assertTrue(rows.toString(), rows.any { it.startsWith(day(dd) + "日 星期") && it.endsWith(" 支出：12.5") })
    }
}
