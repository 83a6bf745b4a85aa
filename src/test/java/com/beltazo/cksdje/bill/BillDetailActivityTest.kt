/*
 * Follows a bill from the month list into BillDetailActivity, edits it through AddBillActivity,
 * then deletes it. The shown fields and the cached month are checked after each step. Results are
 * handed back by hand with receiveResult, because activities built one by one through Robolectric
 * pass no results on their own. The detail page refreshes its fields from the edit result, and the
 * month page reloads when the detail page returns.
 */
package com.beltazo.cksdje.bill

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.RelativeLayout
import app.bill.ui.DeleteBillDialog
import com.hbht.control.wxwnykq.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillDetailActivityTest : BillTestSupport() {

    @Test
    fun entryOpensItsDetailWhichEditsAndDeletesTheBill() {
        val key = monthKey()
        seed(monthOf(key, "3000", "12.5",
            dayOf(1, "${key.takeLast(2)}月05日", "星期五", "0", "12.5", bookOf(1, 1, "$key-05", "餐饮", "支出", "12.5", "午饭")),
            dayOf(2, "${key.takeLast(2)}月03日", "星期三", "3000", "0", bookOf(1, 2, "$key-03", "工资", "收入", "3000"))))
        val p = MonthPage()
        // Row 0 is the 05 day header, so row 1 is its 餐饮 entry.
        tap(p.row(1).findViewById(R.id.ll_content))
        val open = shadowOf(p.host).nextStartedActivity
        val detail = Robolectric.buildActivity(BillDetailActivity::class.java, open).setup().get()
        val fields = listOf(R.id.tv_type_name, R.id.tv_bill_name, R.id.tv_amount, R.id.tv_time, R.id.tv_remarks)
        assertEquals(listOf("支出", "餐饮", "12.5", "$key-05", "午饭"), fields.map { detail.text(it) })
        // An expense detail page gets the bill_title_red title background.
        assertEquals(detail.getColor(R.color.bill_title_red),
            (detail.findViewById<RelativeLayout>(R.id.rl_title).background as ColorDrawable).color)

        detail.tap(R.id.tv_editor)
        val edit = shadowOf(detail).nextStartedActivity
        val add = openAdd(edit)
        assertEquals("12.5", add.text(R.id.tv_amount))
        // The edit page opens showing 12.5, and the first key typed replaces it, so 2 then 0 gives
        // 20.
        listOf(R.id.tv_2, R.id.tv_0).forEach { add.tap(it) }
        add.tap(R.id.tv_time)
        pickDate(key.take(4).toInt(), key.takeLast(2).toInt(), 9)
        add.tap(R.id.tv_finish)
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertTrue(add.isFinishing)
        shadowOf(detail).receiveResult(edit, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        assertEquals(listOf("支出", "餐饮", "20", "$key-09", "午饭"), fields.map { detail.text(it) })
        val summary = month(key)
        assertEquals("20.0", summary.totalExpenditureAmount)
        // The edited bill now sits on the 9th, listed before the 3rd, and the month's expense is
        // the new 20.
        assertEquals(listOf("09日", "03日"), summary.dailyBillDetailList!!.map { it.billDate!!.takeLast(3) })

        detail.tap(R.id.tv_delete)
        (ShadowDialog.getLatestDialog() as DeleteBillDialog).findViewById<View>(R.id.tv_delete).performClick()
        settle()
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertTrue(detail.isFinishing)
        // The bill is deleted where its date edit moved it.
        assertEquals(listOf("03日"), month(key).dailyBillDetailList!!.map { it.billDate!!.takeLast(3) })
        // The month page reloads even on RESULT_CANCELED with no data. Its expense total drops to
        // 0, and the list stays for the income day.
        shadowOf(p.host).receiveResult(open, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals(listOf(key, "3000", "0", "list"), p.shown())
    }
}
