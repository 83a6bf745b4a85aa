package com.beltazo.cksdje.bill

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.bill.ui.DeleteBillDialog
import app.bill.ui.MonthBillFragment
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
        val mm = key.takeLast(2)
        seed(monthOf(key, "0", "12.5",
            dayOf(1, "${mm}月05日", "星期五", "0", "12.5", bookOf(1, 1, "$key-05", "餐饮", "支出", "12.5", "午饭"))))
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = MonthBillFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        settle()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rv_month_bill)
        tap(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.ll_content))
        val open = shadowOf(host).nextStartedActivity
        val detail = Robolectric.buildActivity(BillDetailActivity::class.java, open).setup().get()
        fun shown() = listOf(R.id.tv_type_name, R.id.tv_bill_name, R.id.tv_amount, R.id.tv_time, R.id.tv_remarks).map { detail.text(it) }
        assertEquals(listOf("支出", "餐饮", "12.5", "$key-05", "午饭"), shown())
        assertEquals(detail.getColor(R.color.bill_title_red),
            (detail.findViewById<RelativeLayout>(R.id.rl_title).background as ColorDrawable).color)

        detail.tap(R.id.tv_editor)
        val edit = shadowOf(detail).nextStartedActivity
        val add = Robolectric.buildActivity(AddBillActivity::class.java, edit).setup().get()
        assertEquals("12.5", add.text(R.id.tv_amount))
        listOf(R.id.tv_2, R.id.tv_0, R.id.tv_finish).forEach { add.tap(it) }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertTrue(add.isFinishing)
        shadowOf(detail).receiveResult(edit, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        assertEquals(listOf("支出", "餐饮", "20", "$key-05", "午饭"), shown())
        assertEquals(listOf("20.0", "20.0"), month(key).let { listOf(it.totalExpenditureAmount, it.dailyBillDetailList!![0].expenditureAmount) })

        detail.tap(R.id.tv_delete)
        val dialog = ShadowDialog.getLatestDialog() as DeleteBillDialog
        dialog.findViewById<android.view.View>(R.id.tv_delete).performClick()
        settle()
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertTrue(detail.isFinishing)
        assertEquals(emptyList<Any>(), month(key).dailyBillDetailList)
        shadowOf(host).receiveResult(open, 0, null)
        settle()
        assertEquals(listOf("0", "0"), listOf(fragment.requireView().text(R.id.tv_income), fragment.requireView().text(R.id.tv_expend)))
        assertEquals(0, list.adapter!!.itemCount)
    }
}
