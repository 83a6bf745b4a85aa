/*
 * Exercises AddBillActivity through its keypad, category tabs, remarks field and date picker. What
 * it saved is then read back from the cached billInfoList. Every key press goes through the shared
 * tap helper, which moves the throttle clock past its window, so rapid key sequences all register.
 * Edits are opened with isAppend 2 plus the bill's id, day id and old values as extras. The edit
 * tests check both the moved amount and the month and day totals.
 */
package com.beltazo.cksdje.bill

import android.content.Intent
import android.widget.EditText
import android.widget.RadioButton
import com.beltazo.cksdje.amddh.widget.CheckableRadioGroup
import com.hbht.control.wxwnykq.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddBillActivityTest : BillTestSupport() {

    @Test
    fun zeroNegativeAmountsAndEmojiRemarksAreRefused() {
        val add = openAdd()
        add.tap(R.id.rb_expend_1)
        add.tap(R.id.tv_finish)
        assertEquals("输入金额必须大于0~", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // 3 minus 5 gives -2.00, so a negative result is refused by the same check as zero.
        assertEquals("-2.00", add.keys("3-5="))
        add.tap(R.id.tv_finish)
        assertEquals("输入金额必须大于0~", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        assertEquals(emptyList<Any>(), stored())

        val remarks = add.findViewById<EditText>(R.id.et_remarks)
        remarks.setText("午饭")
        remarks.setSelection(2)
        remarks.text.insert(2, "\uD83D\uDE00")
        assertEquals("不支持输入表情符号", ShadowToast.getTextOfLatestToast())
        // The emoji is dropped on insert, and the text keeps its two characters.
        assertEquals("午饭", remarks.text.toString())
        // Typing over a selection checks what was typed, wherever the cursor was.
        remarks.setSelection(0, 2)
        remarks.text.replace(0, 2, "汤\uD83D\uDE00")
        // Even the plain character typed together with the emoji is refused, so the whole
        // replacement is rejected rather than filtered.
        assertEquals("午饭", remarks.text.toString())
    }

    @Test
    fun tappingTheShownTabAgainDiscardsTheDraftWithItsCategory() {
        val add = openAdd()
        add.tap(R.id.rb_expend_1)
        add.keys("5")
        add.tap(R.id.ll_expend)
        // Tapping the expense tab while it already shows clears the typed 5 back to 0.
        assertEquals("0", add.text(R.id.tv_amount))
        assertFalse(add.findViewById<RadioButton>(R.id.rb_expend_1).isChecked)

        // Unchecking the checked category leaves the group with none checked.
        val group = add.findViewById<CheckableRadioGroup>(R.id.mrg_expend)
        add.tap(R.id.rb_expend_2)
        group.setButtonChecked(R.id.rb_expend_2, false)
        assertEquals(-1, group.mCheckedId)
    }

    @Test
    fun keypadKeepsOneOperatorAndLimitsDigits() {
        val add = openAdd()
        // 0.1 plus 0.2 shows 0.30: two decimals and no binary rounding residue.
        assertEquals("0.30", add.keys("0.1+0.2="))
        // Keys continue from the last result: 0.30 minus 4 is -3.70, then plus 1 is -2.70.
        assertEquals("-3.70", add.keys("-4="))
        assertEquals("-2.70", add.keys("+1="))
        assertEquals("0", add.keys("<<<<<"))
        // A ninth digit is ignored, so the amount holds at most eight digits; a third decimal
        // digit is likewise ignored below.
        assertEquals("12345678", add.keys("123456789"))
        assertEquals("0", add.keys("<<<<<<<<"))
        assertEquals("1.23", add.keys("1.239"))
        // Four backspaces clear 1.23. Typing 5-2 and then + evaluates the pending 5-2 to 3.00 and
        // starts a new operation.
        assertEquals("3.00+", add.keys("<<<<5-2+"))
        // A second operator replaces the first instead of being appended.
        assertEquals("3.00-", add.keys("-"))
        // Backspacing over the operator leaves a plain amount, which the finish key then saves.
        assertEquals("3.00", add.keys("<"))
        assertEquals("完成", add.text(R.id.tv_finish))
    }

    @Test
    fun editingAnExpenseIntoIncomeOnTheSameDayMovesItsAmount() {
        seed(monthOf("2023-05", "0", "12.5",
            dayOf(1, "05月05日", "星期五", "0", "12.5", bookOf(1, 1, "2023-05-05", "餐饮", "支出", "12.5"))))
        val add = openAdd(Intent().putExtra("isAppend", 2).putExtra("billId", 1L).putExtra("dailyBillId", 1L)
            .putExtra("billTypeName", "支出").putExtra("billName", "餐饮").putExtra("billAmount", "12.5")
            .putExtra("billDate", "2023-05-05").putExtra("remarks", "").putExtra("chooseMonth", "2023-05"))
        // Switching to the income tab and picking its first category turns the bill into 工资 income
        // while its 12.5 amount stays.
        add.tap(R.id.ll_income)
        add.tap(R.id.rb_income_1)
        add.tap(R.id.tv_finish)
        val may = month("2023-05")
        val day = may.dailyBillDetailList!!.single()
        // Subtracting 12.5 leaves the expense totals at 0.0, and the income totals rise from 0 to
        // 12.5.
        assertEquals(listOf("12.5", "0.0", "12.5", "0.0", "工资 收入"), listOf(may.totalIncomeAmount,
            may.totalExpenditureAmount, day.incomeAmount, day.expenditureAmount,
            day.userAccountBooks!!.single().let { "${it.billName} ${it.billTypeName}" }))
    }

    /**
     * Adds one bill through the screen. category is a radio button id, and m is the calendar month
     * 1 to 12, which pickDate shifts to the dialog's zero-based month.
     */
    private fun addBill(income: Boolean, category: Int, amount: String, y: Int, m: Int, d: Int) {
        val add = openAdd()
        if (income) add.tap(R.id.ll_income)
        add.tap(category)
        add.keys(amount)
        add.tap(R.id.tv_time)
        pickDate(y, m, d)
        add.tap(R.id.tv_finish)
    }

    @Test
    fun billsGoToTheirDayAndMonthInOrderAndTotalsFollowAddsAndDateEdits() {
        seed(monthOf("2023-05", "0", "12.5",
            dayOf(1, "05月05日", "星期五", "0", "12.5", bookOf(1, 1, "2023-05-05", "餐饮", "支出", "12.5"))))
        addBill(false, R.id.rb_expend_2, "3", 2023, 5, 7)
        addBill(true, R.id.rb_income_1, "100", 2023, 5, 5)
        addBill(false, R.id.rb_expend_3, "1", 2023, 3, 2)
        // March is created for the third bill and stored before May, so months are kept in date
        // order.
        assertEquals(listOf("2023-03", "2023-05"), stored().map { it.date })
        var may = month("2023-05")
        assertEquals(listOf("100", "15.5"), listOf(may.totalIncomeAmount, may.totalExpenditureAmount))
        // Days are listed newest first. The 100 income joined the existing 05月05日 day instead of
        // creating a second one.
        assertEquals(listOf("05月07日 星期日 0 3", "05月05日 星期五 100 12.5"),
            may.dailyBillDetailList!!.map { "${it.billDate} ${it.weekFlag} ${it.incomeAmount} ${it.expenditureAmount}" })
        assertEquals(listOf("1 餐饮 支出", "2 工资 收入"),
            may.dailyBillDetailList!![1].userAccountBooks!!.map { "${it.id} ${it.billName} ${it.billTypeName}" })

        // Editing the date moves the bill: out of May's day and totals, into a new March day.
        val add = openAdd(Intent().putExtra("isAppend", 2).putExtra("billId", 1L).putExtra("dailyBillId", 1L)
            .putExtra("billTypeName", "支出").putExtra("billName", "餐饮").putExtra("billAmount", "12.5")
            .putExtra("billDate", "2023-05-05").putExtra("remarks", "").putExtra("chooseMonth", "2023-05"))
        add.tap(R.id.tv_time)
        pickDate(2023, 3, 9)
        add.tap(R.id.tv_finish)
        may = month("2023-05")
        // Moving bill 1 out leaves May at 15.5 minus 12.5 = 3.0 and the 5th at 0.0. The income
        // bill keeps the 5th in the list.
        assertEquals(listOf("100", "3.0", "0.0"),
            listOf(may.totalIncomeAmount, may.totalExpenditureAmount, may.dailyBillDetailList!![1].expenditureAmount))
        val march = month("2023-03")
        assertEquals("13.5", march.totalExpenditureAmount)
        assertEquals(listOf("03月09日", "03月02日"), march.dailyBillDetailList!!.map { it.billDate })

        // A bill added to the day the moved one left gets an id of its own.
        addBill(false, R.id.rb_expend_2, "2", 2023, 5, 5)
        // Bill 2 remains and the new bill gets 3, not the day's remaining count plus one, which
        // would repeat 2.
        assertEquals(listOf(2L, 3L), month("2023-05").dailyBillDetailList!![1].userAccountBooks!!.map { it.id })
    }
}
