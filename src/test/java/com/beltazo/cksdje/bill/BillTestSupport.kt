/*
 * Holds the shared machinery for the bill tests. It provides a throttle clock with a tap helper,
 * date picking and keypad input. It also provides a MonthPage wrapper around the bills tab and a
 * base class that seeds and reads the cached billInfoList. Seeding builds HomeBillState months
 * from DailyBillDetail days and UserAccountBook entries. The activities under test rewrite that
 * same list, so assertions read it back through stored() and month(). Every UI step ends in
 * settle(), so posted work has run before the next check.
 */
package com.beltazo.cksdje.bill

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.client.main.ui.MainActivity
import androidx.recyclerview.widget.RecyclerView
import app.bill.ui.MonthBillFragment
import app.cache.CacheStore
import com.beltazo.cksdje.amddh.bill.HomeBillState
import com.beltazo.cksdje.amddh.bill.MonthlyBillSummary
import com.beltazo.cksdje.amddh.bill.MonthlyBillSummary.DailyBillDetail
import com.beltazo.cksdje.amddh.bill.MonthlyBillSummary.DailyBillDetail.UserAccountBook
import com.hbht.control.wxwnykq.R
import com.yanzhenjie.recyclerview.SwipeMenuLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import com.hbht.control.AppTestRule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rx.schedulers.TestScheduler
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.TimeUnit

// Helpers with Android types stay out of the test classes, which surefire inspects outside the sandbox.

/** Throttled clicks (2 s) read the computation scheduler's clock; each tap moves it on. */
val clock = TestScheduler()

/**
 * Runs main-looper tasks due within the next second of looper time, covering posted and briefly
 * delayed UI work.
 */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

fun tap(v: View) {
    // Three seconds exceeds the 2 s throttle window, so a second tap right after a first is never
    // swallowed.
    clock.advanceTimeBy(3, TimeUnit.SECONDS)
    v.performClick()
    settle()
}

fun Activity.tap(id: Int) = tap(findViewById<View>(id))

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Picks a date in the shown date chooser and confirms it. */
fun pickDate(year: Int, month: Int, day: Int) {
    val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
    // DatePickerDialog months are zero-based, so May is passed as 4.
    dialog.updateDate(year, month - 1, day)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    settle()
}

fun openAdd(intent: Intent? = null): AddBillActivity = Robolectric.buildActivity(AddBillActivity::class.java, intent).setup().get()

/** The month list, reached through MainActivity's bills tab. */
class MonthPage {
    // Properties initialise in declaration order: the activity is built, the init block opens the
    // bills tab, and only then is the fragment looked up. Placed above the init block, single()
    // would find no MonthBillFragment and throw.
    val host: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    init {
        host.findViewById<View>(R.id.ll_three).performClick()
        settle()
    }

    val fragment = host.supportFragmentManager.fragments.single { it is MonthBillFragment }

    // These are getters, so each access reads the fragment's current view; requireView throws if
    // the view is gone.
    val page: View get() = fragment.requireView()
    val list: RecyclerView get() = page.findViewById(R.id.rv_month_bill)

    // Only laid-out rows have a view holder; a position without one makes the !! throw.
    fun row(i: Int): View = list.findViewHolderForAdapterPosition(i)!!.itemView

    /** Shown rows: a day header as "date week income expense", an entry as "name remark amount". */
    fun rows(): List<String> = (0 until list.adapter!!.itemCount).map { i ->
        listOf(R.id.tv_daily_date, R.id.tv_daily_week, R.id.tv_daily_income, R.id.tv_daily_expenditure,
            R.id.iv_bill_type_name, R.id.tv_remarks, R.id.tv_amount)
            .mapNotNull { id -> row(i).findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text }
            .joinToString(" ")
    }

    /** Month, income total, expense total, and whether the empty view or the list shows. */
    fun shown() = listOf(page.text(R.id.tv_year) + "-" + page.text(R.id.tv_month),
        page.text(R.id.tv_income), page.text(R.id.tv_expend),
        if (page.findViewById<View>(R.id.ll_month_no_bill).visibility == View.VISIBLE) "empty" else "list")

    fun swipeDelete(position: Int) {
        // Assumes the swipe layout's third child is the menu container. Its first child is the
        // menu item, and the item's last child is its label.
        val item = ((row(position) as SwipeMenuLayout).getChildAt(2) as ViewGroup).getChildAt(0) as ViewGroup
        // Checking the label first makes a changed menu layout fail here instead of clicking a
        // different action.
        assertEquals("删除", (item.getChildAt(item.childCount - 1) as TextView).text)
        item.performClick()
        settle()
    }
}

/** Shared set-up for the bill tests: a clean "billInfoList", the click clock, seeding. */
abstract class BillTestSupport {
    @get:Rule
    val appRule = AppTestRule(clock)

    @Before
    fun cleanStore() {
        // JUnit 4 rules wrap @Before methods, so this reset runs after AppTestRule's own set-up.
        CacheStore.instance = null
    }

    fun stored(): List<HomeBillState> = CacheStore.getInstance().loadList("billInfoList")

    /**
     * Throws unless exactly one stored month has this key, and also if that month has no summary.
     */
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

    /** The current month as "yyyy-MM", or the one [offset] months away. */
    fun monthKey(offset: Int = 0): String {
        // The offset may cross a year: -1 in January gives December of the year before. The format
        // uses the default locale and time zone.
        val c = Calendar.getInstance()
        c.add(Calendar.MONTH, offset)
        return SimpleDateFormat("yyyy-MM").format(c.time)
    }
}

/**
 * Every character keys() may receive must appear here; getValue throws for any other.
 */
private val keyIds = mapOf('.' to R.id.tv_dot, '+' to R.id.tv_plus, '-' to R.id.tv_minus, '=' to R.id.tv_finish,
    '<' to R.id.rl_clear, '0' to R.id.tv_0, '1' to R.id.tv_1, '2' to R.id.tv_2, '3' to R.id.tv_3, '4' to R.id.tv_4,
    '5' to R.id.tv_5, '6' to R.id.tv_6, '7' to R.id.tv_7, '8' to R.id.tv_8, '9' to R.id.tv_9)

/** Presses the keypad keys for [s] ("=" is the finish key, "<" backspace) and returns the amount. */
fun AddBillActivity.keys(s: String): String {
    // Each key goes through tap, so the clock moves 3 s per key and the looper settles before the
    // next key.
    s.forEach { tap(keyIds.getValue(it)) }
    return text(R.id.tv_amount)
}
