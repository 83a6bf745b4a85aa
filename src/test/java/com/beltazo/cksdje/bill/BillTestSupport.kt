package com.beltazo.cksdje.bill

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.cache.CacheStore
import com.beltazo.cksdje.amddh.bill.HomeBillState
import com.beltazo.cksdje.amddh.bill.MonthlyBillSummary
import com.beltazo.cksdje.amddh.bill.MonthlyBillSummary.DailyBillDetail
import com.beltazo.cksdje.amddh.bill.MonthlyBillSummary.DailyBillDetail.UserAccountBook
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** Shared set-up for the bill tests: a clean "billInfoList", a clock for throttled clicks, seeding. */
abstract class BillTestSupport {
    private val clock = TestScheduler()

    @Before
    fun cleanStore() {
        RxJavaHooks.setOnComputationScheduler { clock }
        CacheStore.instance = null
    }

    @After
    fun tearDown() {
        RxJavaHooks.reset()
        stopKoin()
    }

    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    fun tap(v: View) {
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        assertTrue(v.performClick())
        settle()
    }

    fun Activity.tap(id: Int) = tap(findViewById<View>(id))

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Picks a date in the shown date chooser and confirms it. */
    fun pickDate(year: Int, month: Int, day: Int) {
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(year, month - 1, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    fun stored(): List<HomeBillState> = CacheStore.getInstance().loadList("billInfoList")

    fun month(key: String) = stored().single { it.date == key }.jzHomeBillBean!!

    fun seed(vararg months: HomeBillState) = CacheStore.getInstance().saveList("billInfoList", months.toMutableList())

    fun monthOf(date: String, income: String, expend: String, vararg days: DailyBillDetail) = HomeBillState().apply {
        this.date = date
        jzHomeBillBean = MonthlyBillSummary().apply {
            totalIncomeAmount = income
            totalExpenditureAmount = expend
            dailyBillDetailList = days.toMutableList()
        }
    }

    fun dayOf(id: Long, label: String, week: String, income: String, expend: String, vararg books: UserAccountBook) =
        DailyBillDetail().apply {
            this.id = id
            billDate = label
            weekFlag = week
            incomeAmount = income
            expenditureAmount = expend
            userAccountBooks = books.toMutableList()
        }

    fun bookOf(id: Long, day: Long, date: String, name: String, type: String, amount: String, remarks: String = "") =
        UserAccountBook().apply {
            this.id = id
            dailyBillId = day
            billDate = date
            billName = name
            billTypeName = type
            billType = if (type == "收入") 1 else 2
            billAmount = amount
            this.remarks = remarks
        }

    /** The current month as "yyyy-MM" and the one [offset] months away. */
    fun monthKey(offset: Int = 0): String {
        val c = Calendar.getInstance()
        c.add(Calendar.MONTH, offset)
        return SimpleDateFormat("yyyy-MM").format(c.time)
    }
}
