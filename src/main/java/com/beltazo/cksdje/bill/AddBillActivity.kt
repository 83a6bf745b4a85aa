/*
 * Runs a screen for entering or editing one bill: the user picks expense or income and a category,
 * types an amount on an on-screen keypad, picks a day and saves. The keypad handlers edit the
 * tv_amount text directly through appendDigit, appendDot, onPlusClick and onMinusClick, and at
 * most one "+" or "-" is left pending at a time. calculateAmount folds a pending expression into a
 * number with two decimals. On save, SaveBillAction first evaluates a pending expression, then
 * checks the amount, loads the month list from CacheStore and either credits the bill through
 * addBillToSummary or finds the edited bill by month, day id and bill id, corrects the day and
 * month totals and writes the list back. The activity's fields carry the chosen type, name, date
 * and ids between these steps, and addBillToSummary overwrites billId and dailyBillId with the ids
 * it assigns.
 */
package com.beltazo.cksdje.bill

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import app.util.common.closeKeyboard
import app.util.common.runSaveAction
import app.keyboard.KeyboardWatcher
import app.util.KvStore
import app.util.StatusBarUtils
import app.util.ThrottledClicks
import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.beltazo.cksdje.amddh.bill.MonthlyBillSummary
import com.beltazo.cksdje.amddh.widget.CheckableRadioGroup
import com.beltazo.cksdje.amddh.widget.EmojiFilterEditText
import com.hbht.control.wxwnykq.R
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import app.cache.CacheStore
import app.util.common.showToastOnMain
import com.beltazo.cksdje.amddh.bill.BillRecord
import com.beltazo.cksdje.amddh.bill.HomeBillState

/**
 * Adds a bill (appendMode 1) or edits the bill identified by dailyBillId and billId. Per-month
 * summaries are kept in CacheStore under "billInfoList".
 *
 * Screen for entering one bill with an on-screen keypad. The amount lives as text in tv_amount and
 * may hold one pending "a+b" or "a-b" expression. Edit mode (appendMode 2) is prefilled from
 * intent extras.
 */
class AddBillActivity : BaseActivity() {
    /**
     * Month key of the bill being edited, taken from the "chooseMonth" extra and compared with
     * HomeBillState.date to pick the month that is searched on save. It stays null when the extra
     * is absent.
     */
    var chooseMonth: String? = null
    /**
     * Category name of the bill, set by the radio-group listeners or from the "billName" extra.
     * addBillToSummary requires it non-null through billName!!, and a radio id with no entry
     * leaves it empty.
     */
    var billName: String? = null
    /**
     * The bill's day as a yyyy-MM-dd string. It is today when the screen binds or a tab resets it,
     * the picked day after the date picker, or the "billDate" extra when editing. Its first seven
     * characters become the month key on save.
     */
    var billDate: String? = null
    /**
     * Date the edited bill had when the screen opened. SaveBillAction compares it with billDate:
     * equal means the bill is updated in place, different means it is taken out and credited again
     * under its new date.
     */
    var initialBillDate: String? = null
    /**
     * Display height in pixels, read in bindListeners. The category handlers scroll the grid by
     * half of it.
     */
    var screenHeight: Int = 0
    /**
     * Id of the bill within its day entry. It is read from the "billId" extra when editing and
     * overwritten by addBillToSummary with the id it assigns, so after a save it names the bill's
     * current place.
     */
    var billId: Long = 0
    /**
     * Id of the day entry that holds the bill within its month summary. It comes from the
     * "dailyBillId" extra and, like billId, is overwritten by addBillToSummary.
     */
    var dailyBillId: Long = 0
    /**
     * 1 for income, 2 for expense. Every total update in addBillToSummary and SaveBillAction
     * branches on this value, and the books store it as billType and as a type name.
     */
    var billType: Int = 2
    /**
     * Resource id of the last category button checked, or -1 before any. The tab handlers use it
     * to uncheck that button.
     */
    var checkedId: Int = -1
    /**
     * Taken from the "isAppend" extra. Every value other than 1 takes the edit path on save, while
     * the digit and dot handlers test for 2 exactly and the tab handlers reset the entry for every
     * value except 2.
     */
    var appendMode: Int = 1
    /**
     * One-shot flag for edit mode: the first digit or dot press wipes the prefilled amount before
     * entering its key and then clears this flag. Only those handlers read or clear it.
     */
    var replaceOnInput: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.activity_bill
    }

    /**
     * Wires every control. The two category groups set billType, billName and checkedId and reveal
     * the detail panel, the date field opens the picker, and each keypad key routes to its own
     * handler below.
     */
    override fun setupViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick() }
        findViewById<LinearLayout>(R.id.ll_expend).setOnClickListener { onExpendTabClick() }
        findViewById<LinearLayout>(R.id.ll_income).setOnClickListener { onIncomeTabClick() }
        findViewById<CheckableRadioGroup>(R.id.mrg_expend).setOnCheckedChangeListener(
            object : CheckableRadioGroup.OnCheckedIdChangeListener {
                override fun onCheckedIdChanged(group: CheckableRadioGroup?, id: Int) {
                    MobclickAgent.onEvent(this@AddBillActivity, "expendType")
                    checkedId = id
                    billType = 2
                    // Button ids map to fixed names. bindListeners maps the same names back to ids
                    // when editing, so a name changed in only one of the two tables makes edit
                    // mode fall back to the first button. Any id with no entry gives an empty
                    // name.
                    when (id) {
                        R.id.rb_expend_1 -> billName = "餐饮"
                        R.id.rb_expend_2 -> billName = "交通"
                        R.id.rb_expend_3 -> billName = "服饰"
                        R.id.rb_expend_5 -> billName = "通讯"
                        R.id.rb_expend_6 -> billName = "娱乐"
                        R.id.rb_expend_7 -> billName = "长辈"
                        R.id.rb_expend_8 -> billName = "居家"
                        R.id.rb_expend_9 -> billName = "孩子"
                        R.id.rb_expend_10 -> billName = "零食"
                        R.id.rb_expend_11 -> billName = "美容"
                        // Buttons near the end of the grid post a scroll to the bottom. The posted
                        // scroll runs after this handler returns, which is after the detail panel
                        // below has been made visible.
                        R.id.rb_expend_12 -> {billName = "维修";postScrollToBottom()}
                        R.id.rb_expend_13 -> billName = "水果"
                        R.id.rb_expend_14 -> billName = "蔬菜"
                        R.id.rb_expend_15 -> billName = "购物"
                        R.id.rb_expend_16 -> {billName = "亲友";postScrollToBottom()}
                        R.id.rb_expend_17 -> {billName = "宠物";postScrollToBottom()}
                        // This group jumps at once to an absolute offset of half the screen height
                        // instead of posting a scroll, so the view lands there no matter where it
                        // was before.
                        R.id.rb_expend_18 -> {billName = "学习";findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight/2)}
                        R.id.rb_expend_19 -> {billName = "医疗";findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight/2)}
                        R.id.rb_expend_20 -> {billName = "礼物";postScrollToBottom()}
                        R.id.rb_expend_21 -> {billName = "礼金";postScrollToBottom()}
                        R.id.rb_expend_22 -> billName = "运动"
                        R.id.rb_expend_23 -> {billName = "快递";postScrollToBottom()}
                        R.id.rb_expend_24 -> {billName = "旅行";findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight/2)}
                        R.id.rb_expend_25 -> {billName = "办公";postScrollToBottom()}
                        R.id.rb_expend_26 -> {billName = "捐赠";postScrollToBottom()}
                        R.id.rb_expend_27 -> billName = "日用"
                        R.id.rb_expend_28 -> {billName = "社交";findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight/2)}
                        R.id.rb_expend_29 -> {billName = "烟酒";findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight/2)}
                        R.id.rb_expend_30 -> {billName = "数码";findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight/2)}
                        R.id.rb_expend_31 -> {billName = "汽车";findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight/2)}
                        R.id.rb_expend_32 -> billName = "住房"
                        R.id.rb_expend_33 -> {billName = "书籍";findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight/2)}
                        R.id.rb_expend_34 -> {billName = "其他";postScrollToBottom()}
                        else -> {billName = ""}
                    }
                    // The detail panel stays hidden until a category is picked. The keyboard
                    // watcher in bindListeners acts only while it is visible.
                    findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
                }
            })
        findViewById<CheckableRadioGroup>(R.id.mrg_income).setOnCheckedChangeListener(
            object : CheckableRadioGroup.OnCheckedIdChangeListener {
                override fun onCheckedIdChanged(group: CheckableRadioGroup?, id: Int) {
                    MobclickAgent.onEvent(this@AddBillActivity, "incomeType")
                    checkedId = id
                    // Some names, such as "礼金" and "其他", appear in both the income and expense
                    // tables. Only billType tells the two apart in the books that get stored.
                    billType = 1
                    billName = when (id) {
                        R.id.rb_income_1 -> "工资"
                        R.id.rb_income_2 -> "理财"
                        R.id.rb_income_3 -> "兼职"
                        R.id.rb_income_4 -> "礼金"
                        R.id.rb_income_5 -> "其他"
                        else -> {
                            ""
                        }
                    }
                    findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
                }

            })
        // Date taps go through ThrottledClicks rather than a plain click listener, and
        // showDatePicker runs from its onAction.
        ThrottledClicks.setOnThrottledClickListener(
            findViewById<TextView>(R.id.tv_time),
            object : ThrottledClicks.OnClickAction {
                override fun onAction() {
                    showDatePicker()
                }
            }
        )
        // Each key has its own handler. The digit handlers differ only in the character they pass
        // to appendDigit.
        findViewById<TextView>(R.id.tv_0).setOnClickListener { onDigit0Click() }
        findViewById<TextView>(R.id.tv_1).setOnClickListener { onDigit1Click() }
        findViewById<TextView>(R.id.tv_2).setOnClickListener { onDigit2Click() }
        findViewById<TextView>(R.id.tv_3).setOnClickListener { onDigit3Click() }
        findViewById<TextView>(R.id.tv_4).setOnClickListener { onDigit4Click() }
        findViewById<TextView>(R.id.tv_5).setOnClickListener { onDigit5Click() }
        findViewById<TextView>(R.id.tv_6).setOnClickListener { onDigit6Click() }
        findViewById<TextView>(R.id.tv_7).setOnClickListener { onDigit7Click() }
        findViewById<TextView>(R.id.tv_8).setOnClickListener { onDigit8Click() }
        findViewById<TextView>(R.id.tv_9).setOnClickListener { onDigit9Click() }
        findViewById<TextView>(R.id.tv_dot).setOnClickListener { onDotClick() }
        findViewById<TextView>(R.id.tv_plus).setOnClickListener { onPlusClick() }
        findViewById<TextView>(R.id.tv_minus).setOnClickListener { onMinusClick() }
        findViewById<TextView>(R.id.tv_finish).setOnClickListener { onFinishClick() }
        findViewById<RelativeLayout>(R.id.rl_clear).setOnClickListener { onClearClick() }
    }

    override fun bindListeners(savedInstanceState: Bundle?) {

        // Both flags are written true every time this runs, whatever they held before.
        KvStore.putValue("isFirst", true)
        KvStore.putValue("isFirst3",true)

        val titleBar = findViewById<RelativeLayout>(R.id.rl_title)
        StatusBarUtils.applyStatusBarPadding(this, titleBar)
        // While the detail panel is visible, a shown soft keyboard hides the bottom bar and shows
        // the remarks cursor, and a hidden keyboard restores both. While the panel is hidden,
        // keyboard changes are ignored.
        KeyboardWatcher.attach(this,true, object : KeyboardWatcher.KeyboardListener {
            override fun onKeyboardChanged(isKeyboardShown: Boolean) {
                if (findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility == View.VISIBLE) {
                    if (isKeyboardShown) {
                        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                        findViewById<EmojiFilterEditText>(R.id.et_remarks).setCursorVisible(true)
                    }
                    else {
                        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                        findViewById<EmojiFilterEditText>(R.id.et_remarks).setCursorVisible(false)
                    }
                }
            }
        })
        // Screen height comes from the default display's metrics, and it drives the half-screen
        // scrolls.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        screenHeight = dm.heightPixels

        // Start state: the expense tab is marked and bold, its category group shows, the income
        // group is gone, and the detail panel waits for a category pick.
        findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
        findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
        findViewById<CheckableRadioGroup>(R.id.mrg_expend).visibility = View.VISIBLE
        findViewById<CheckableRadioGroup>(R.id.mrg_income).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE

        // The shown date and billDate both start as today in yyyy-MM-dd form. Edit mode replaces
        // them from the extras below.
        val calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        findViewById<TextView>(R.id.tv_time).text = sdf.format(calendar.time)
        billDate = sdf.format(calendar.time)

        // A missing "isAppend" extra defaults to 1, the add path. A missing "billId" defaults to
        // 0.
        appendMode =  intent.getIntExtra("isAppend", 1)
        billId = intent.getLongExtra("billId", 0)
        intent.getLongExtra("billDateId", 0)
        // Edit mode prefills every input from the launching intent, then fixes the screen to the
        // bill's type by removing the other tab.
        if (appendMode == 2) {
            val passedMonth = intent.getStringExtra("chooseMonth")
            if (passedMonth != null) {
                chooseMonth = passedMonth
            }
            billName = intent.getStringExtra("billName")
            // The amount text is set straight from the extra. Because replaceOnInput starts true,
            // the first digit or dot press replaces it.
            findViewById<TextView>(R.id.tv_amount).text = intent.getStringExtra("billAmount")
            // initialBillDate and billDate start equal. Only a new pick in the date picker makes
            // them differ, and that turns the save into a move.
            initialBillDate = intent.getStringExtra("billDate")
            billDate = initialBillDate
            findViewById<TextView>(R.id.tv_time).text = billDate
            findViewById<EmojiFilterEditText>(R.id.et_remarks).setText(intent.getStringExtra("remarks"))
            val billTypeName = intent.getStringExtra("billTypeName")
            dailyBillId = intent.getLongExtra("dailyBillId",0)
            // Only a type name of exactly "支出" selects the expense layout. Any other value, null
            // included, takes the income branch.
            if (billTypeName.equals("支出")) {
                billType = 2
                // The income tab is removed from the layout, so the type of an expense being
                // edited cannot be switched by tab.
                findViewById<LinearLayout>(R.id.ll_income).visibility = View.GONE
                findViewById<View>(R.id.view_expend).visibility = View.GONE
                findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
                findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
                findViewById<CheckableRadioGroup>(R.id.mrg_expend).visibility = View.VISIBLE
                findViewById<CheckableRadioGroup>(R.id.mrg_income).visibility = View.GONE
                // Maps the stored name back to its button, and names with no entry check the first
                // expense button. Several branches also queue a scroll, either posted to the end
                // or delayed half a screen, and these run after this method returns.
                val checkedNumber = when (billName) {
                    "餐饮" -> R.id.rb_expend_1
                    "交通" -> R.id.rb_expend_2
                    "服饰" -> R.id.rb_expend_3
                    "通讯" -> R.id.rb_expend_5
                    "娱乐" -> R.id.rb_expend_6
                    "长辈" -> R.id.rb_expend_7
                    "居家" -> R.id.rb_expend_8
                    "孩子" -> R.id.rb_expend_9
                    "零食" -> R.id.rb_expend_10
                    "美容" -> R.id.rb_expend_11
                    "维修" -> {postScrollToBottom();R.id.rb_expend_12}
                    "水果" -> R.id.rb_expend_13
                    "蔬菜" -> R.id.rb_expend_14
                    "购物" -> R.id.rb_expend_15
                    "亲友" -> {postScrollToBottom();R.id.rb_expend_16}
                    "宠物" -> {postScrollToBottom(); R.id.rb_expend_17 }
                    "学习" -> {postScrollToBottom(); R.id.rb_expend_18 }
                    "医疗" -> {postScrollToBottom(); R.id.rb_expend_19 }
                    "礼物" -> {postScrollToBottom(); R.id.rb_expend_20}
                    "礼金" -> {postScrollToBottom(); R.id.rb_expend_21 }
                    "运动" -> R.id.rb_expend_22
                    "快递" -> {postScrollToBottom(); R.id.rb_expend_23 }
                    "旅行" -> {postDelayedHalfScroll(); R.id.rb_expend_24 }
                    "办公" -> {postScrollToBottom(); R.id.rb_expend_25}
                    "捐赠" -> {postScrollToBottom(); R.id.rb_expend_26}
                    "日用" -> R.id.rb_expend_27
                    "社交" -> {postDelayedHalfScroll(); R.id.rb_expend_28}
                    "烟酒" -> {postDelayedHalfScroll(); R.id.rb_expend_29 }
                    "数码" -> {postDelayedHalfScroll(); R.id.rb_expend_30}
                    "汽车" -> {postScrollToBottom(); R.id.rb_expend_31}
                    "住房" -> R.id.rb_expend_32
                    "书籍" -> {postScrollToBottom(); R.id.rb_expend_33}
                    "其他" -> {postScrollToBottom(); R.id.rb_expend_34}
                    else -> R.id.rb_expend_1
                }
                findViewById<RadioButton>(checkedNumber).isChecked = true
                this.checkedId = checkedNumber
                // mCheckedId is written directly as well as isChecked, so the group's own record
                // matches the checked button and checkedId.
                findViewById<CheckableRadioGroup>(R.id.mrg_expend).mCheckedId = checkedNumber
            }
            else {
                // Mirrors the expense branch for income: the expense tab is removed and the income
                // group shows with its button checked.
                billType = 1
                findViewById<LinearLayout>(R.id.ll_expend).visibility = View.GONE
                findViewById<View>(R.id.view_expend).visibility = View.INVISIBLE
                findViewById<View>(R.id.view_income).visibility = View.GONE
                findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT
                findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT_BOLD
                findViewById<CheckableRadioGroup>(R.id.mrg_expend).visibility = View.GONE
                findViewById<CheckableRadioGroup>(R.id.mrg_income).visibility = View.VISIBLE
                // Income names map back the same way, and unknown names check the first income
                // button.
                val checkedNumber = when (billName) {
                    "工资" -> R.id.rb_income_1
                    "理财" -> R.id.rb_income_2
                    "兼职" -> R.id.rb_income_3
                    "礼金" -> R.id.rb_income_4
                    "其他" -> R.id.rb_income_5
                    else -> R.id.rb_income_1
                }
                findViewById<RadioButton>(checkedNumber).isChecked = true
                this.checkedId = checkedNumber
                findViewById<CheckableRadioGroup>(R.id.mrg_income).mCheckedId = checkedNumber
            }
            // In edit mode the detail panel shows at once, because a category is already chosen.
            findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
        }
    }

    // 延迟 300ms 后向下滚动半屏
    private fun postDelayedHalfScroll() {
        // scrollBy moves relative to the current offset, so two of these delayed scrolls add up.
        // The scrollTo calls in setupViews set an absolute offset instead.
        findViewById<ScrollView>(R.id.scroll).postDelayed({
            findViewById<ScrollView>(R.id.scroll).scrollBy(0, screenHeight / 2)
        }, 300)
    }

    private fun onIncomeTabClick() {
        MobclickAgent.onEvent(this, "income")
        closeKeyboard {}
        // Outside edit mode, switching tabs discards the entry: the checked button is unchecked,
        // both groups forget their selection, the name, remarks and amount reset, the date returns
        // to today and the detail panel hides. In edit mode only the tab visuals below change.
        if (appendMode != 2) {
            billType = 1
            if (checkedId != -1) {
                // checkedId may belong to either group, and findViewById finds it whichever group
                // is showing. checkedId itself keeps its old value.
                findViewById<RadioButton>(checkedId).isChecked = false
                findViewById<CheckableRadioGroup>(R.id.mrg_income).mCheckedId = -1
                findViewById<CheckableRadioGroup>(R.id.mrg_expend).mCheckedId = -1
            }
            billName = ""
            findViewById<EmojiFilterEditText>(R.id.et_remarks).setText("")
            findViewById<TextView>(R.id.tv_amount).text = "0"
            val calendar = Calendar.getInstance()
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            findViewById<TextView>(R.id.tv_time).text = sdf.format(calendar.time)
            billDate = sdf.format(calendar.time)
            findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE
        }
        findViewById<View>(R.id.view_expend).visibility = View.INVISIBLE
        findViewById<View>(R.id.view_income).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT_BOLD
        findViewById<CheckableRadioGroup>(R.id.mrg_expend).visibility = View.GONE
        findViewById<CheckableRadioGroup>(R.id.mrg_income).visibility = View.VISIBLE
    }

    private fun onBackClick() {
        finish()
    }

    /**
     * Mirror of onIncomeTabClick.
     */
    private fun onExpendTabClick() {
        MobclickAgent.onEvent(this, "expend")
        closeKeyboard {}
        if (appendMode != 2) {
            billType = 2
            if (checkedId != -1) {
                findViewById<RadioButton>(checkedId).isChecked = false
                findViewById<CheckableRadioGroup>(R.id.mrg_income).mCheckedId = -1
                findViewById<CheckableRadioGroup>(R.id.mrg_expend).mCheckedId = -1
            }
            findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE
            billName = ""
            findViewById<EmojiFilterEditText>(R.id.et_remarks).setText("")
            findViewById<TextView>(R.id.tv_amount).text = "0"
            val calendar = Calendar.getInstance()
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            findViewById<TextView>(R.id.tv_time).text = sdf.format(calendar.time)
            billDate = sdf.format(calendar.time)
        }
        findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
        findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
        findViewById<CheckableRadioGroup>(R.id.mrg_expend).visibility = View.VISIBLE
        findViewById<CheckableRadioGroup>(R.id.mrg_income).visibility = View.GONE
    }

    /**
     * In edit mode the first press clears the amount text before appendDigit runs, so the digit
     * starts a new amount instead of extending the prefilled one. Later presses, and every press
     * in add mode, append directly. The other digit handlers follow the same pattern.
     */
    private fun onDigit2Click() {
        if (appendMode == 2) {
            if (replaceOnInput) {
                replaceOnInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("2")
            } else {
                appendDigit("2")
            }
        } else {
            appendDigit("2")
        }
    }

    private fun onDigit3Click() {
        if (appendMode == 2) {
            if (replaceOnInput) {
                replaceOnInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("3")
            } else {
                appendDigit("3")
            }
        } else {
            appendDigit("3")
        }
    }

    private fun onDigit4Click() {
        if (appendMode == 2) {
            if (replaceOnInput) {
                replaceOnInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("4")
            } else {
                appendDigit("4")
            }
        } else {
            appendDigit("4")
        }
    }

    private fun onDigit5Click() {
        if (appendMode == 2) {
            if (replaceOnInput) {
                replaceOnInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("5")
            } else {
                appendDigit("5")
            }
        } else {
            appendDigit("5")
        }
    }

    private fun onDigit6Click() {
        if (appendMode == 2) {
            if (replaceOnInput) {
                replaceOnInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("6")
            } else {
                appendDigit("6")
            }
        } else {
            appendDigit("6")
        }
    }

    private fun onDigit7Click() {
        if (appendMode == 2) {
            if (replaceOnInput) {
                replaceOnInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("7")
            } else {
                appendDigit("7")
            }
        } else {
            appendDigit("7")
        }
    }

    private fun onDigit8Click() {
        if (appendMode == 2) {
            if (replaceOnInput) {
                replaceOnInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("8")
            } else {
                appendDigit("8")
            }
        } else {
            appendDigit("8")
        }
    }

    private fun onDigit9Click() {
        if (appendMode == 2) {
            if (replaceOnInput) {
                replaceOnInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("9")
            } else {
                appendDigit("9")
            }
        } else {
            appendDigit("9")
        }
    }

    private fun onDigit0Click() {
        if (appendMode == 2) {
            if (replaceOnInput) {
                replaceOnInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("0")
            } else {
                appendDigit("0")
            }
        } else appendDigit("0")
    }

    private fun onDigit1Click() {
        if (appendMode == 2) {
            if (replaceOnInput) {
                replaceOnInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("1")
            } else {
                appendDigit("1")
            }
        } else appendDigit("1")
    }

    /**
     * The dot handler resets the text to "0" instead of empty, so appendDot's "0" case turns the
     * first press into "0.".
     */
    private fun onDotClick() {
        if (appendMode == 2) {
            if (replaceOnInput) {
                replaceOnInput = false
                findViewById<TextView>(R.id.tv_amount).text = "0"
                appendDot()
            } else {
                appendDot()
            }
        } else {
            appendDot()
        }
    }

    /**
     * Appends a pending "+" to the amount text. A trailing "-" is swapped for "+", a trailing "+"
     * is left as it is, and otherwise any operator already present is evaluated first, so at most
     * one operator is ever pending. Example: "5+3" becomes "8.00+".
     */
    private fun onPlusClick() {
        val str = findViewById<TextView>(R.id.tv_amount).text.toString()
        val lastChar = str.substring(str.length-1,str.length)
        if (lastChar == "-") {
            val replaceStr = str.substring(0,str.length-1)
            findViewById<TextView>(R.id.tv_amount).text = replaceStr+"+"
        } else if (lastChar == "+") {
        } else {
            // A leading "-" is the sign of a negative earlier result, not an operator, so it is
            // skipped before looking for one: "-5" becomes "-5+" with no evaluation.
            val firstChar = if (str.length >= 1) str.substring(0, 1) else ""
            if (firstChar == "-") {
                val intermediateStr = str.substring(1,str.length)
                if (intermediateStr.contains("-") || intermediateStr.contains("+")) {
                    calculateAmount()
                }
            }
            else {
                if (str.contains("-") || str.contains("+")) {
                    calculateAmount()
                }
            }
            val result = findViewById<TextView>(R.id.tv_amount).text.toString()
            findViewById<TextView>(R.id.tv_amount).text = result+"+"
        }
        // The finish key shows "=" while an operator is pending. SaveBillAction reads this label
        // to decide whether to evaluate or to save.
        findViewById<TextView>(R.id.tv_finish).text = "="
    }
    
    /**
     * Follows the same rules as onPlusClick with the operators swapped: a trailing "+" becomes
     * "-", a trailing "-" stays, and "7-2" becomes "5.00-". Pressed on "0" it gives "0-", and
     * evaluating "0-5" later leaves a negative "-5.00".
     */
    private fun onMinusClick() {
        val str = findViewById<TextView>(R.id.tv_amount).text.toString()
        val lastChar = str.substring(str.length-1,str.length)
        if (lastChar == "-") {
        } else if (lastChar == "+") {
            val replaceStr = str.substring(0,str.length-1)
            findViewById<TextView>(R.id.tv_amount).text = replaceStr+"-"
        } else {
            val firstChar = if (str.length >= 1) str.substring(0, 1) else ""
            if (firstChar == "-") {
                val intermediateStr = str.substring(1, str.length)
                if (intermediateStr.contains("-") || intermediateStr.contains("+")) {
                    calculateAmount()
                }
            }
            else {
                if (str.contains("-") || str.contains("+")) {
                    calculateAmount()
                }
            }
            val result = findViewById<TextView>(R.id.tv_amount).text.toString()

            findViewById<TextView>(R.id.tv_amount).text = result+"-"
        }
        findViewById<TextView>(R.id.tv_finish).text = "="
    }

    /**
     * Hands a new SaveBillAction to runSaveAction as its callback. The evaluate-or-save logic
     * lives in that class.
     */
    private fun onFinishClick() {
        runSaveAction(callback = SaveBillAction())
    }

    /**
     * Deletes the last character. A lone "0" stays "0", and deleting the only other character also
     * leaves "0", so the text never ends up empty. Example: "12+" becomes "12", and "7" becomes
     * "0".
     */
    private fun onClearClick() {
        val amount = findViewById<TextView>(R.id.tv_amount).text.toString()
        if (amount.length == 1 && amount == "0") {
            findViewById<TextView>(R.id.tv_amount).text = "0"
        } else {
            val result = amount.substring(0,amount.length-1)
            if (result.isEmpty()) {
                findViewById<TextView>(R.id.tv_amount).text = "0"
            } else {
                findViewById<TextView>(R.id.tv_amount).text = result
            }
        }
        // This check looks at the text after the deletion. A leading minus sign also counts as an
        // operator here.
        if (!findViewById<TextView>(R.id.tv_amount).text.contains("+") && !findViewById<TextView>(R.id.tv_amount).text.contains("-")) {
            findViewById<TextView>(R.id.tv_finish).text = "完成"
        }
        // Text longer than 19 characters drops to 15sp. appendDigit applies the same threshold.
        if (findViewById<TextView>(R.id.tv_amount).text.length > 19) {
            findViewById<TextView>(R.id.tv_amount).textSize = 15f
        } else {
            findViewById<TextView>(R.id.tv_amount).textSize = 18f
        }
    }

    /**
     * Opens the picker starting on today's date, not on the current billDate. The range runs from
     * 1900-01-01 to 2100-01-01.
     */
    private fun showDatePicker() {

        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(1900, Calendar.JANUARY, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2100, Calendar.JANUARY, 1)

        //时间选择器
        val pvTime =
            TimePickerBuilder(
                this,
                OnTimeSelectListener { date, view ->
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    // A confirmed pick updates both the shown date and billDate in yyyy-MM-dd
                    // form. In edit mode a new day here makes billDate differ from
                    // initialBillDate.
                    findViewById<TextView>(R.id.tv_time).text = sdf.format(date)
                    billDate = sdf.format(date)
                    MobclickAgent.onEvent(this@AddBillActivity, "appendBillDate")
                })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(20)
                .setTitleSize(20)
                .setTitleText("选择日期")
                .setOutSideCancelable(false)
                .isCyclic(false)
                .setTitleColor(resources.getColor(R.color.black))
                .setSubmitColor(resources.getColor(R.color.gray))
                .setCancelColor(resources.getColor(R.color.gray))
                .setTitleBgColor(resources.getColor(R.color.gray))
                .setBgColor(resources.getColor(R.color.black))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .isDialog(false)
                .build()
        pvTime.show()
    }

    /**
     * post queues the scroll on the UI thread, so it runs after the calling handler returns,
     * including any visibility changes that handler made.
     */
    fun postScrollToBottom() {
        findViewById<ScrollView>(R.id.scroll).post {
            findViewById<ScrollView>(R.id.scroll).fullScroll(View.FOCUS_DOWN)
        }
    }

    // 把当前输入的账单金额累加到月账单，并挂到对应日期的日账单下
    fun addBillToSummary(bean: MonthlyBillSummary) {
        // Adds the amount in tv_amount to one month summary: to the month's income or expense
        // total, to the matching day entry (found by its day label or created), and as a new book
        // in that day. tv_amount must hold a plain number, because BigDecimal rejects operators.
        // Example: a total of "10.5" plus "2.00" is stored as "12.50".
        if (billType == 1) {
            bean.totalIncomeAmount = BigDecimal(bean.totalIncomeAmount)
                .add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
        } else {
            bean.totalExpenditureAmount = BigDecimal(bean.totalExpenditureAmount)
                .add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
        }
        // Splitting the yyyy-MM-dd string gives year, month and day, and the day label joins month
        // and day with 月 and 日: month part 05 and day part 07 give "05月07日". Within a summary,
        // days are matched by this label only.
        val dateParts = billDate!!.split("-")
        val dayText = dateParts[1] + "月" + dateParts[2] + "日"
        // parseDate returns null for text that does not fit the pattern, and date!! below then
        // throws.
        val date = parseDate(billDate, "yyyy-MM-dd")
        Calendar.getInstance().time = date
        val weekDay = getWeekDay(date!!)
        // A summary with no day list gets a fresh one. It is stored back into the bean only when a
        // day is matched or added.
        var dailyBillDetailList = bean.dailyBillDetailList
        if (bean.dailyBillDetailList == null) {
            dailyBillDetailList = ArrayList()
        }
        var found = false
        // Every day entry whose label matches gets the amount and a new book, because the loop
        // does not stop at the first match.
        for (detail in dailyBillDetailList!!) {
            if (dayText == detail.billDate) {
                if (billType == 1) {
                    detail.incomeAmount = BigDecimal(detail.incomeAmount)
                        .add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
                } else {
                    detail.expenditureAmount = BigDecimal(detail.expenditureAmount)
                        .add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
                }
                // A day without a book list gets a new one, which is attached to the day further
                // down.
                val accountBooks = if (detail.userAccountBooks == null) {
                    ArrayList<MonthlyBillSummary.DailyBillDetail.UserAccountBook>()
                } else {
                    detail.userAccountBooks
                }
                val book = MonthlyBillSummary.DailyBillDetail.UserAccountBook()
                book.remarks = findViewById<EmojiFilterEditText>(R.id.et_remarks).text.toString()
                book.billType = billType
                book.billName = billName!!
                // Book ids are one past the day's highest, so they are not unique across days.
                book.id = (accountBooks!!.maxOfOrNull { it.id } ?: 0L) + 1L
                book.dailyBillId = detail.id
                // The assigned ids are copied into the activity's fields, and the edit-mode result
                // then reports them.
                billId = book.id
                dailyBillId = detail.id
                if (billType == 1) {
                    book.billTypeName = "收入"
                } else {
                    book.billTypeName = "支出"
                }
                book.billDate = billDate!!
                book.billAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
                accountBooks.add(book)
                detail.userAccountBooks = accountBooks
                bean.dailyBillDetailList = dailyBillDetailList
                found = true
            }
        }
        // No day carries this label, so a new day entry is built with its week name from
        // getWeekDay and its own first book.
        if (!found) {
            val detail = MonthlyBillSummary.DailyBillDetail()
            if (billType == 1) {
                detail.incomeAmount = BigDecimal(detail.incomeAmount)
                    .add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
            } else {
                detail.expenditureAmount = BigDecimal(detail.expenditureAmount)
                    .add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
            }
            detail.billDate = dayText
            detail.weekFlag = weekDay
            // The new day's id is one past the month's highest day id, taken before it is inserted.
            detail.id = (dailyBillDetailList.maxOfOrNull { it.id } ?: 0L) + 1L
            val accountBooks = if (detail.userAccountBooks == null) {
                ArrayList<MonthlyBillSummary.DailyBillDetail.UserAccountBook>()
            } else {
                detail.userAccountBooks
            }
            val book = MonthlyBillSummary.DailyBillDetail.UserAccountBook()
            book.remarks = findViewById<EmojiFilterEditText>(R.id.et_remarks).text.toString()
            book.billType = billType
            book.billName = billName!!
            if (billType == 1) {
                book.billTypeName = "收入"
            } else {
                book.billTypeName = "支出"
            }
            book.billDate = billDate!!
            // The new book's id is one past the highest id in its list, or 1 when that list is
            // empty.
            book.id = (accountBooks!!.maxOfOrNull { it.id } ?: 0L) + 1L
            book.dailyBillId = detail.id
            billId = book.id
            dailyBillId = detail.id
            book.billAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
            accountBooks.add(book)
            detail.userAccountBooks = accountBooks
            if (dailyBillDetailList.size > 0) {
                // 按日期插入到第一个不早于当前日期的日账单之前
                var index = 0
                var inserted = false
                for (item in dailyBillDetailList) {
                    // Each existing day must hold at least one book, because its first book's full
                    // date stands for the day. A null or empty book list throws here.
                    val userAccountBooks = item.userAccountBooks!!
                    val firstBillDate = userAccountBooks[0].billDate
                    // Days later than the new one are skipped and counted, and the first day on or
                    // before it takes the new entry in front, so days run newest first. Example:
                    // with days 20, 15 and 3, a new day 10 gets index 2 and the order becomes 20,
                    // 15, 10, 3.
                    if (isDateBefore(billDate!!, firstBillDate)) {
                        index++
                        continue
                    }
                    dailyBillDetailList.add(index, detail)
                    inserted = true
                    break
                }
                // When every day is later, index equals the list size and the new day goes at the
                // end.
                if (!inserted) {
                    dailyBillDetailList.add(index, detail)
                }
            } else {
                dailyBillDetailList.add(detail)
            }
            bean.dailyBillDetailList = dailyBillDetailList
        }
    }

    // 输入数字：每段整数部分最多8位，小数部分最多2位
    fun appendDigit(number: String) {
        // The text is split around its single operator, and only the operand being typed is
        // checked against the limits. A leading "-" is taken off first and put back when the text
        // is written. Example: "12+3.4" plus "5" gives "12+3.45", and a further digit is refused.
        var existNumber = findViewById<TextView>(R.id.tv_amount).text.toString()
        // "0" counts as empty, so the first digit replaces it, and a 0 pressed on "0" leaves "0".
        if (existNumber == "0") {
            existNumber = ""
        }
        val firstChar = if (existNumber.length >= 1) existNumber.substring(0, 1) else ""
        // A leading "-" is the sign of an evaluated negative result. Without stripping it,
        // splitting on "-" would find the sign instead of the operator.
        if (firstChar == "-") {
            val result = existNumber.substring(1,existNumber.length)
            if (result.contains("+")) {
                val strArr = result.split("+")
                if (strArr[1].contains(".")) {
                    if (strArr[1].split(".")[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text = "-"+result+number
                    }
                } else {
                    if (strArr[1].length >= 1) {
                        val firstCharacter = strArr[1].substring(0, 1)
                        // A second operand starting with 0 (which, without a dot, can only be "0")
                        // is replaced by a nonzero digit, and further zeros are refused. Example:
                        // "12+0" plus "7" drops the last character and gives "12+7".
                        if (firstCharacter == "0") {
                            if (number != "0") {
                                if (strArr[1].length < 8) {
                                    val replacedNumber = result.substring(0,result.length-1)
                                    findViewById<TextView>(R.id.tv_amount).text = "-"+replacedNumber+number
                                }
                            }
                        } else {
                            if (strArr[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text = "-"+result+number
                            }
                        }

                    } else {
                        if (strArr[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text = "-"+result+number
                        }
                    }
                }
            } else if (result.contains("-")) {
                val strArr = result.split("-")
                if (strArr[1].contains(".")) {
                    if (strArr[1].split(".")[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text = "-"+result+number
                    }
                } else {
                    if (strArr[1].length >= 1) {
                        val firstCharacter = strArr[1].substring(0, 1)
                        if (firstCharacter == "0") {
                            if (number != "0") {
                                if (strArr[1].length < 8) {
                                    val replacedNumber = result.substring(0,result.length-1)
                                    findViewById<TextView>(R.id.tv_amount).text = "-"+replacedNumber+number
                                }
                            }
                        } else {
                            if (strArr[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text = "-"+result+number
                            }
                        }
                    } else {
                        if (strArr[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text = "-"+result+number
                        }
                    }
                }
            } else if (result.contains(".")) {
                // A negative number with a dot and no operator accepts up to two fraction digits.
                if (result.split(".")[1].length < 2) {
                    findViewById<TextView>(R.id.tv_amount).text = "-"+result+number
                }
            } else {
                // The length test runs before appending, so the integer part tops out at 8 digits:
                // "1234567" takes one more digit, and "12345678" takes none.
                if (result.length < 8) {
                    findViewById<TextView>(R.id.tv_amount).text = "-"+result+number
                }
            }
        } else {
            // The non-negative path first checks whether a dot appears anywhere. Inside, the
            // operator split decides whether that dot belongs to the operand being typed.
            if (existNumber.contains(".")) {
                if (existNumber.contains("+")) {
                    val strArr = existNumber.split("+")
                    if (strArr[1].contains(".")) {
                        if (strArr[1].split(".")[1].length < 2) {
                            findViewById<TextView>(R.id.tv_amount).text = existNumber+number
                        }
                    } else {
                        if (strArr[1].length >= 1) {
                            val firstCharacter = strArr[1].substring(0, 1)
                            if (firstCharacter == "0") {
                                if (number != "0") {
                                    if (strArr[1].length < 8) {
                                        val replacedNumber = existNumber.substring(0,existNumber.length-1)
                                        findViewById<TextView>(R.id.tv_amount).text = replacedNumber+number
                                    }
                                }
                            } else {
                                if (strArr[1].length < 8) {
                                    findViewById<TextView>(R.id.tv_amount).text = existNumber+number
                                }
                            }

                        } else {
                            if (strArr[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text = existNumber+number
                            }
                        }
                    }
                } else if (existNumber.contains("-")) {
                    val strArr = existNumber.split("-")
                    if (strArr[1].contains(".")) {
                        if (strArr[1].split(".")[1].length < 2) {
                            findViewById<TextView>(R.id.tv_amount).text = existNumber + number
                        }
                    } else {
                        if (strArr[1].length >= 1) {
                            val firstCharacter = strArr[1].substring(0, 1)
                            if (firstCharacter == "0") {
                                if (number != "0") {
                                    if (strArr[1].length < 8) {
                                        val replacedNumber = existNumber.substring(0,existNumber.length-1)
                                        findViewById<TextView>(R.id.tv_amount).text = replacedNumber+number
                                    }
                                }
                            } else {
                                if (strArr[1].length < 8) {
                                    findViewById<TextView>(R.id.tv_amount).text = existNumber+number
                                }
                            }
                        } else {
                            if (strArr[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text = existNumber+number
                            }
                        }
                    }
                } else {
                    // A single decimal number accepts at most two fraction digits: "3.4" plus "5"
                    // gives "3.45", and "3.45" refuses more.
                    if (existNumber.split(".")[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text = existNumber + number
                    }
                }
            } else {
                // With no dot anywhere, only the integer length rule and the leading-zero rule
                // apply to the second operand.
                if (existNumber.contains("+")) {
                    val strArr = existNumber.split("+")
                    if (strArr[1].length >= 1) {
                        val firstCharacter = strArr[1].substring(0, 1)
                        if (firstCharacter == "0") {
                            if (number != "0") {
                                if (strArr[1].length < 8) {
                                    val replacedNumber = existNumber.substring(0,existNumber.length-1)
                                    findViewById<TextView>(R.id.tv_amount).text = replacedNumber+number
                                }
                            }
                        } else {
                            if (strArr[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text = existNumber+number
                            }
                        }
                    } else {
                        if (strArr[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text = existNumber+number
                        }
                    }
                } else if (existNumber.contains("-")) {
                    val strArr = existNumber.split("-")
                    if (strArr[1].length >= 1) {
                        val firstCharacter = strArr[1].substring(0, 1)
                        if (firstCharacter == "0") {
                            if (number != "0") {
                                if (strArr[1].length < 8) {
                                    val replacedNumber = existNumber.substring(0,existNumber.length-1)
                                    findViewById<TextView>(R.id.tv_amount).text = replacedNumber+number
                                }
                            }
                        } else {
                            if (strArr[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text = existNumber+number
                            }
                        }
                    } else {
                        if (strArr[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text = existNumber+number
                        }
                    }
                } else {
                    // A plain integer grows only while it is shorter than 8 characters.
                    if (existNumber.length < 8) {
                        findViewById<TextView>(R.id.tv_amount).text = existNumber + number
                    }
                }
            }
        }

        // Long expressions shrink the text at the same 19-character threshold that onClearClick
        // uses.
        if (findViewById<TextView>(R.id.tv_amount).text.length > 19) {
            findViewById<TextView>(R.id.tv_amount).textSize = 15f
        } else {
            findViewById<TextView>(R.id.tv_amount).textSize = 18f
        }
    }

    // 计算 "a+b" / "a-b" 形式的表达式，结果保留两位小数
    fun calculateAmount() {
        // Evaluates the single pending operator. The operands are read as BigDecimal, the sum or
        // difference is passed through a double, and the result is rounded half-up to two places.
        // Example: "12.5+3" gives "15.50", and "-5-3" gives "-8.00".
        val result = findViewById<TextView>(R.id.tv_amount).text.toString()
        var finalNumber = 0.0
        val firstChar = if (result.length > 0) result.substring(0, 1) else ""
        // A leading "-" is moved onto the first operand so the split sees only the operator:
        // "-5+2" becomes -5 plus 2, which gives "-3.00".
        if (firstChar == "-") {
            val amount = result.substring(1,result.length)
            if (amount.contains("+")) {
                val strArr = amount.split("+")
                val frontDecimal = if (strArr[0] == "") {
                    BigDecimal("-0.0")
                } else {
                    BigDecimal("-"+strArr[0])
                }
                val backDecimal = if (strArr[1] == "") {
                    BigDecimal("0.0")
                } else {
                    BigDecimal(strArr[1])
                }
                finalNumber = frontDecimal.add(backDecimal).toDouble()
            }
            // Both operator checks run, but with the single operator the keypad allows, only one
            // of them matches and sets finalNumber.
            if (amount.contains("-")) {
                val strArr = amount.split("-")
                val frontDecimal = if (strArr[0] == "") {
                    BigDecimal("-0.0")
                } else {
                    BigDecimal("-"+strArr[0])
                }
                val backDecimal = if (strArr[1] == "") {
                    BigDecimal(0.0)
                } else {
                    BigDecimal(strArr[1])
                }
                finalNumber = frontDecimal.subtract(backDecimal).toDouble()
            }
        } else {
            if (result.contains("+")) {
                val strArr = result.split("+")
                // An empty operand counts as zero, so a trailing operator evaluates to the first
                // operand alone: "5+" gives "5.00".
                val frontDecimal = if (strArr[0] == "") {
                    BigDecimal("0.0")
                } else {
                    BigDecimal(strArr[0])
                }
                val backDecimal = if (strArr[1] == "") {
                    BigDecimal("0.0")
                } else {
                    BigDecimal(strArr[1])
                }
                finalNumber = frontDecimal.add(backDecimal).toDouble()
            }
            if (result.contains("-")) {
                val strArr = result.split("-")
                val frontDecimal = if (strArr[0] == "") {
                    BigDecimal("0.0")
                } else {
                    BigDecimal(strArr[0])
                }
                val backDecimal = if (strArr[1] == "") {
                    BigDecimal(0.0)
                } else {
                    BigDecimal(strArr[1])
                }
                finalNumber = frontDecimal.subtract(backDecimal).toDouble()
            }
        }
        // BigDecimal(double) takes the double's exact binary value before setScale rounds it
        // half-up to two places. toString then gives a two-decimal string such as "15.50".
        val rounded = BigDecimal(finalNumber)
            .setScale(2, BigDecimal.ROUND_HALF_UP)
        findViewById<TextView>(R.id.tv_amount).text = rounded.toString()
    }

    /**
     * Adds a decimal point to the operand being typed if it has none. "0" becomes "0.", "12"
     * becomes "12.", "12+" becomes "12+0." and "1.5+2" becomes "1.5+2.". A number that already has
     * a dot and no operator is left unchanged.
     */
    fun appendDot() {
        val result = findViewById<TextView>(R.id.tv_amount).text.toString()
        if (result == "0") {
            findViewById<TextView>(R.id.tv_amount).text = "0."
        } else {
            if (result.contains(".")) {
                if (result.contains("+")) {
                    val strArr = result.split("+")
                    // Kotlin's split keeps a trailing empty piece, so "12+" splits into "12" and
                    // "". The empty last piece gets "0." instead of a bare dot.
                    if (strArr[strArr.size-1].contains(".")) {
                    } else {
                        if (strArr[strArr.size-1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = result+"0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = result+"."
                        }
                    }
                } else if (result.contains("-")) {
                    val strArr = result.split("-")
                    if (strArr[strArr.size-1].contains(".")) {
                    } else {
                        if (strArr[strArr.size-1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = result+"0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = result+"."
                        }
                    }
                }
            } else {
                // Here no dot exists yet, and the same last-piece rule applies when an operator is
                // present. A leading "-" splits off an empty first piece, so "-5" becomes "-5.".
                if (result.contains("+")) {
                    val strArr = result.split("+")
                    if (strArr[strArr.size-1].contains(".")) {
                    } else {
                        if (strArr[strArr.size-1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = result+"0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = result+"."
                        }
                    }
                } else if (result.contains("-")) {
                    val strArr = result.split("-")
                    if (strArr[strArr.size-1].contains(".")) {
                    } else {
                        if (strArr[strArr.size-1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = result+"0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = result+"."
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.tv_amount).text = "$result."
                }
            }
        }
    }

    /**
     * Parses dateStr with the given pattern, or with a full date-time pattern that includes
     * milliseconds when pattern is null. A ParseException yields null instead of being thrown.
     */
    fun parseDate(dateStr: String?, pattern: String?): Date? {
        var pattern = pattern
        if (pattern == null) pattern = "yyyy-MM-dd HH:mm:ss.SSS"
        val format: DateFormat = SimpleDateFormat(pattern)
        var date: Date? = null
        try {
            date = format.parse(dateStr)
        } catch (ignored: ParseException) {
        }
        return date
    }

    /**
     * Calendar's DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 gives indexes
     * 0 to 6 into a list that starts with Sunday's name.
     */
    fun getWeekDay(date: Date): String {
        val weekList = arrayListOf("星期日","星期一","星期二","星期三","星期四","星期五","星期六")
        val gcal = Calendar.getInstance()
        gcal.time = date
        var week = gcal[Calendar.DAY_OF_WEEK] - 1
        if (week < 0) week = 0
        return weekList[week]
    }

    /**
     * Returns true only when the first yyyy-MM-dd date is strictly earlier, so the same day gives
     * false. Text that does not parse throws ParseException, which Kotlin does not force callers
     * to catch.
     */
    fun isDateBefore(nowDate: String, compareDate: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val dt1: Date = sdf.parse(nowDate)
        val dt2: Date = sdf.parse(compareDate)
        return dt1.before(dt2)
    }

    /**
     * Returns true only when the first month key parses to a strictly earlier time, so equal keys
     * give false, and unparsable text throws ParseException. Callers use it to find where a new
     * month entry goes.
     */
    fun isMonthBefore(nowDate: String, compareDate: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-mm")
        val dt1: Date = sdf.parse(nowDate)
        val dt2: Date = sdf.parse(compareDate)
        return dt1.before(dt2)
    }


    /**
     * A () -> Unit whose invoke returns at once.
     */
    object NoOpAction : () -> Unit {

        override fun invoke() {}
    }

    /**
     * The save callback. The first press after an operator only evaluates. A press with the "完成"
     * label checks the amount and then takes the add path or the edit path, each of which ends
     * with a CacheStore save and finish. When no list is stored, edit mode returns without either.
     */
    inner class SaveBillAction : () -> Unit {

        override fun invoke() {
            // Example: "12+3" with "=" showing becomes "15.00" and the label returns to "完成". A
            // second press then saves 15.00.
            if (findViewById<TextView>(R.id.tv_finish).text.equals("=")) {
                calculateAmount()

                findViewById<TextView>(R.id.tv_finish).text = "完成"
                return
            }
            MobclickAgent.onEvent(this@AddBillActivity, "appendBill")
            // These four zero spellings are refused with a toast, and nothing is saved.
            if (findViewById<TextView>(R.id.tv_amount).text.equals("0")
                || findViewById<TextView>(R.id.tv_amount).text.equals("0.0")
                || findViewById<TextView>(R.id.tv_amount).text.equals("0.00")
                || findViewById<TextView>(R.id.tv_amount).text.equals("0.")
            ) {
                showToastOnMain("输入金额必须大于0~")
                return
            }
            // Any "-" in the text, such as the sign of a negative evaluated result, is refused the
            // same way.
            if (findViewById<TextView>(R.id.tv_amount).text.contains("-")) {
                showToastOnMain("输入金额必须大于0~")
                return
            }
            // The stored month list. A null result is handled as no stored list.
            var store: MutableList<HomeBillState>? = CacheStore.getInstance().loadList("billInfoList")
            // billDate must be non-null and at least seven characters long. Its first seven
            // characters are the month key compared with HomeBillState.date, and a shorter string
            // throws StringIndexOutOfBoundsException.
            val currentYearMonth = billDate!!.substring(0, 7)
            // Add path: credits the bill to its month entry, and creates and places a new entry
            // when none matches.
            if (appendMode == 1) {
                if (store == null) {
                    store = ArrayList()
                }
                var jzHomeBill: MonthlyBillSummary? = null
                // There is no break, so every entry with this month key gets addBillToSummary and
                // the last one's summary is kept. An entry with a null summary throws.
                for (billInfo in store) {
                    if (billInfo.date == currentYearMonth) {
                        jzHomeBill = billInfo.jzHomeBillBean
                        addBillToSummary(jzHomeBill!!)
                    }
                }
                // No entry had this month key, so a new one is built around a fresh summary and
                // placed before the first entry whose key is later, which keeps the list in
                // ascending month order. Example: with keys for March and May, a new April key
                // goes at position 1.
                if (jzHomeBill == null) {
                    val newBillInfo = HomeBillState()
                    newBillInfo.date = currentYearMonth
                    val jzHomeBillBean = MonthlyBillSummary()
                    addBillToSummary(jzHomeBillBean)
                    newBillInfo.jzHomeBillBean = jzHomeBillBean
                    if (store.size > 0) {
                        var insertPosition = 0
                        var exist = false
                        for (billInfoData in store) {
                            val date = billInfoData.date
                            if (isMonthBefore(currentYearMonth, date)) {
                                exist = true
                                break
                            }
                            insertPosition++
                        }
                        if (exist) {
                            store.add(insertPosition, newBillInfo)
                        } else {
                            store.add(newBillInfo)
                        }
                    } else {
                        store.add(newBillInfo)
                    }
                }
                // The whole list goes back under the same key, and add mode finishes without
                // setting a result.
                CacheStore.getInstance().saveList("billInfoList", store)
                finish()
                return
            }
            // Edit path: finds the bill by chooseMonth, dailyBillId and billId, then either
            // updates it in place or moves it to its new day. If nothing matches, the list is
            // still saved and the result is still sent.
            if (store != null) {
                // The edit works on this second load of the list, and store only decides whether
                // this branch runs.
                val billInfoDatas: MutableList<HomeBillState>? = CacheStore.getInstance().loadList("billInfoList")
                if (billInfoDatas != null) {
                    var isRemoved = false
                    var isUpdated = false
                    for (i in billInfoDatas.indices) {
                        val billInfo = billInfoDatas[i]
                        // isUpdated blocks every later match once the bill has been handled,
                        // because the month and day loops may run on without a break.
                        if (chooseMonth.equals(billInfo.date) && !isUpdated) {
                            // A matching month must have a summary and a day list, and a null in
                            // either throws here.
                            val jzHomeBillBean = billInfo.jzHomeBillBean!!
                            val dailyBillDetailList = jzHomeBillBean.dailyBillDetailList!!
                            for (dailyBillDetail in dailyBillDetailList) {
                                if (dailyBillDetail.id == dailyBillId && !isUpdated) {
                                    val userAccountBooks = dailyBillDetail.userAccountBooks!!
                                    for (bookIndex in userAccountBooks.indices) {
                                        val book = userAccountBooks[bookIndex]
                                        if (book.id == billId && !isUpdated) {
                                            // Example: an expense of 30 changed to an income of 50
                                            // on the same day takes 30 off the day's and the
                                            // month's expense totals and adds 50 to both income
                                            // totals.
                                            if (initialBillDate.equals(billDate)) {
                                                val amount =
                                                    BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString()).toString()
                                                // Only a type name of exactly "收入" counts as income.
                                                // Every other name adjusts the expenditure totals.
                                                // The old amount leaves the totals of the old type.
                                                if ("收入" == book.billTypeName) {
                                                    val totalBillAmount = dailyBillDetail.incomeAmount
                                                    val totalHomeBillAmount = jzHomeBillBean.totalIncomeAmount
                                                    dailyBillDetail.incomeAmount =
                                                        BigDecimal(totalBillAmount).subtract(BigDecimal(book.billAmount)).toString()
                                                    jzHomeBillBean.totalIncomeAmount =
                                                        BigDecimal(totalHomeBillAmount).subtract(BigDecimal(book.billAmount)).toString()
                                                } else {
                                                    val totalBillAmount = dailyBillDetail.expenditureAmount
                                                    val totalHomeBillAmount = jzHomeBillBean.totalExpenditureAmount
                                                    dailyBillDetail.expenditureAmount =
                                                        BigDecimal(totalBillAmount).subtract(BigDecimal(book.billAmount)).toString()
                                                    jzHomeBillBean.totalExpenditureAmount =
                                                        BigDecimal(totalHomeBillAmount).subtract(BigDecimal(book.billAmount)).toString()
                                                }
                                                // The new amount joins the totals of the type now chosen.
                                                if (billType == 1) {
                                                    dailyBillDetail.incomeAmount =
                                                        BigDecimal(dailyBillDetail.incomeAmount).add(BigDecimal(amount)).toString()
                                                    jzHomeBillBean.totalIncomeAmount =
                                                        BigDecimal(jzHomeBillBean.totalIncomeAmount).add(BigDecimal(amount)).toString()
                                                    book.billTypeName = "收入"
                                                } else {
                                                    dailyBillDetail.expenditureAmount =
                                                        BigDecimal(dailyBillDetail.expenditureAmount).add(BigDecimal(amount)).toString()
                                                    jzHomeBillBean.totalExpenditureAmount =
                                                        BigDecimal(jzHomeBillBean.totalExpenditureAmount).add(BigDecimal(amount)).toString()
                                                    book.billTypeName = "支出"
                                                }
                                                // The book takes the new amount, date, name, type
                                                // and remarks, while its id and its day stay as they
                                                // were.
                                                book.billAmount =
                                                    BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString()).toString()
                                                book.billDate = billDate!!
                                                book.billName = billName.toString()
                                                book.billType = billType
                                                book.remarks = findViewById<EmojiFilterEditText>(R.id.et_remarks).text.toString()
                                            } else {
                                                // The bill's date changed, so its old amount is
                                                // taken out of the day and month totals and the bill
                                                // is removed. The isRemoved branch below then
                                                // credits the new month through addBillToSummary.
                                                if ("收入" == book.billTypeName) {
                                                    val totalBillAmount = dailyBillDetail.incomeAmount
                                                    val totalHomeBillAmount = jzHomeBillBean.totalIncomeAmount
                                                    dailyBillDetail.incomeAmount =
                                                        BigDecimal(totalBillAmount).subtract(BigDecimal(book.billAmount))
                                                            .toString()
                                                    jzHomeBillBean.totalIncomeAmount =
                                                        BigDecimal(totalHomeBillAmount).subtract(BigDecimal(book.billAmount))
                                                            .toString()
                                                } else {
                                                    val totalBillAmount = dailyBillDetail.expenditureAmount
                                                    val totalHomeBillAmount = jzHomeBillBean.totalExpenditureAmount
                                                    dailyBillDetail.expenditureAmount =
                                                        BigDecimal(totalBillAmount).subtract(BigDecimal(book.billAmount))
                                                            .toString()
                                                    jzHomeBillBean.totalExpenditureAmount =
                                                        BigDecimal(totalHomeBillAmount).subtract(BigDecimal(book.billAmount))
                                                            .toString()
                                                }
                                                // The bill leaves its old day, and a day left with
                                                // no books is removed from the month. A month left
                                                // with no days is dropped further down.
                                                userAccountBooks.remove(book)
                                                if (userAccountBooks.size == 0) {
                                                    dailyBillDetailList.remove(dailyBillDetail)
                                                }
                                                isRemoved = true
                                            }
                                            isUpdated = true
                                            break
                                        }
                                    }
                                    // After a removal the day loop stops at once, so iteration
                                    // does not go on over a list that may just have lost an entry.
                                    if (isRemoved) {
                                        isUpdated = true
                                        break
                                    }
                                }
                            }
                        }
                    }
                    // addBillToSummary gives the moved bill a new day id and book id in
                    // dailyBillId and billId, and the result reports those. A move within one
                    // month lands in the same summary under its new day.
                    if (isRemoved) {
                        var jzHomeBill: MonthlyBillSummary? = null
                        for (billInfo in billInfoDatas) {
                            if (billInfo.date == currentYearMonth) {
                                jzHomeBill = billInfo.jzHomeBillBean
                                addBillToSummary(jzHomeBill!!)
                            }
                        }
                        // Uses the same month insertion as the add path, applied to the edited
                        // list.
                        if (jzHomeBill == null) {
                            val newBillInfo = HomeBillState()
                            newBillInfo.date = currentYearMonth
                            val jzHomeBillBean = MonthlyBillSummary()
                            addBillToSummary(jzHomeBillBean)
                            newBillInfo.jzHomeBillBean = jzHomeBillBean
                            if (billInfoDatas.size > 0) {
                                var insertPosition = 0
                                var exist = false
                                for (billInfoData in billInfoDatas) {
                                    val date = billInfoData.date
                                    if (isMonthBefore(currentYearMonth, date)) {
                                        exist = true
                                        break
                                    }
                                    insertPosition++
                                }
                                if (exist) {
                                    billInfoDatas.add(insertPosition, newBillInfo)
                                } else {
                                    billInfoDatas.add(newBillInfo)
                                }
                            } else {
                                billInfoDatas.add(newBillInfo)
                            }
                        }
                    }
                    // Drop the first month whose daily detail list is empty
                    for (i in billInfoDatas.indices) {
                        val homeBillInfo = billInfoDatas[i]
                        // Every entry must have a summary, and entries without a day list are
                        // skipped.
                        val jzHomeBillBean = homeBillInfo.jzHomeBillBean!!
                        if (jzHomeBillBean.dailyBillDetailList == null) {
                            continue
                        }
                        val dailyBillDetailList = jzHomeBillBean.dailyBillDetailList
                        if (dailyBillDetailList!!.size <= 0) {
                            // The loop's index range was fixed before the removal, so it stops
                            // after dropping one entry. With the list one shorter, going on could
                            // index past its end.
                            billInfoDatas.remove(homeBillInfo)
                            break
                        }
                    }
                    CacheStore.getInstance().saveList("billInfoList", billInfoDatas)

                    // The record sent back mirrors what was saved: the amount as a BigDecimal read
                    // from the text, the date, name, type, remarks and the bill id after any move.
                    val billBean = BillRecord()
                    billBean.billAmount =
                        BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                    billBean.billDate = billDate
                    billBean.billName = billName
                    billBean.billType = billType
                    billBean.remarks = findViewById<EmojiFilterEditText>(R.id.et_remarks).text.toString()
                    billBean.id = billId
                    showToastOnMain("修改成功")
                    // The result reuses the activity's own launch intent. The caller gets result
                    // code 100 and the edited bill, with a BigDecimal amount, under
                    // "singleBillBean", and the day and month it now stands in.
                    intent.putExtra("singleBillBean", billBean)
                    intent.putExtra("dailyBillId", dailyBillId)
                    intent.putExtra("chooseMonth", currentYearMonth)
                    setResult(100, intent)
                    finish()
                    return
                }
            }
        }
    }

    /**
     * Another () -> Unit with an empty invoke, like NoOpAction.
     */
    object EmptyAction : () -> Unit {
        override fun invoke() {}
    }
}
