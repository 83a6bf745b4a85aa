/*
 * Shows one month of bills read from the cached list stored under "billInfoList": income and
 * expenditure totals plus a swipeable list of day rows, each followed by its entries.
 * currentMonth, a "yyyy-MM" string, picks which cached month refreshMonthBills renders through
 * showMonthSummary, which refills billList in place for the adapter. Pulling down jumps to a later
 * month that has bills, pulling up to an earlier one, and the month picker sets any month
 * directly; each path that settles on a month updates currentMonth and the year and month labels
 * before calling refreshMonthBills. Swipe-to-delete edits the cached totals and lists with
 * BigDecimal, saves the list back and re-renders. The refreshFromTop and refreshFromBottom flags,
 * set before each render, decide which slide animation showMonthSummary plays.
 */
package app.bill.ui

import android.content.Intent
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.fragment.BaseFragment
import app.cache.CacheStore
import app.util.KvStore
import app.util.StatusBarUtils
import app.util.ThrottledClicks
import app.util.common.attachViewGroupWithDefaults
import app.util.common.runAfterLogin
import com.chad.library.adapter.base.BaseQuickAdapter
import com.beltazo.cksdje.bill.AddBillActivity
import com.beltazo.cksdje.bill.BillDetailActivity
import com.beltazo.cksdje.amddh.bill.DailyBillItem
import com.beltazo.cksdje.amddh.bill.MonthlyBillSummary
import com.hbht.control.wxwnykq.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeMenu
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.chad.library.adapter.base.listener.OnItemChildClickListener

class MonthBillFragment : BaseFragment() {


    override fun getLayoutId(): Int
        = R.layout.activity_month_bill

    /**
     * Tells showMonthSummary to play the slide-down animation; set true only by the pull-down
     * handler and cleared by pull-up, the picker, deletes and activity results before they
     * re-render.
     */
    var refreshFromTop: Boolean = false
    /**
     * Counterpart of refreshFromTop for the slide-up animation, set true only by the pull-up
     * handler; every writer sets both flags together, so they are never both true when
     * showMonthSummary reads them.
     */
    var refreshFromBottom = false
    /**
     * Selected month as "yyyy-MM"; refreshMonthBills looks for the cached month whose date string
     * equals it exactly, so a value in any other shape matches nothing and shows the empty state.
     */
    var currentMonth = ""
    /**
     * lastMonth and nextMonth are written by initData and showMonthSummary, but in this class they
     * are read only by the debug log.
     */
    var lastMonth = ""
    var nextMonth = ""
    /**
     * Flattened rows for the adapter: each day row followed by its entries. The adapter holds this
     * same instance, so showMonthSummary refills it in place, and the click and delete handlers
     * use their position argument as an index into it.
     */
    val billList: MutableList<DailyBillItem> = ArrayList()
    lateinit var billAdapter: BillAdapter
    /**
     * Wires the gestures and buttons; none of them render directly, they change currentMonth and
     * call refreshMonthBills, which reads the cache again.
     */
    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Pull-up is served by the listener passed to setOnLoadMoreListener below, which
            // replaces this load-more half, so this empty body is not what runs on pull-up.
            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {

                requireActivity().runAfterLogin(false){
                    refreshFromTop = true
                    refreshFromBottom = false
                    // The cache is re-read on every pull rather than kept in a field, so it
                    // reflects whatever the last saveList wrote; null means nothing is cached at
                    // all.
                    var list = CacheStore.getInstance()
                        .loadList("billInfoList")
                    if (list != null) {
                        // 切换到之后有账单的月份
                        var foundLater = false
                        var laterDate = ""
                        // Takes the first month in list order that is strictly later than
                        // currentMonth and still has bills. foundLater stops any later match from replacing it, so the
                        // result is the nearest later month only if the list is sorted ascending.
                        for (month in list) {
                            // With currentMonth at month 03, month 05 of the same year qualifies
                            // if it has bills, because isMonthBefore(currentMonth, month.date) is
                            // true when month.date is later; month 03 itself is excluded by the
                            // inequality.
                            if (!foundLater && currentMonth != month.date && !month.jzHomeBillBean?.dailyBillDetailList.isNullOrEmpty()) {
                                if (isMonthBefore(currentMonth, month.date)) {
                                    foundLater = true
                                    laterDate = month.date
                                }
                            }
                        }

                        // An empty laterDate means no later month has bills: the view stays on
                        // currentMonth and only the spinners are stopped, since refreshMonthBills
                        // is not called.
                        if (laterDate.length > 0) {
                            currentMonth = laterDate
                            // Splitting "yyyy-MM" gives the year and a two-digit month, so months
                            // below 10 keep their leading zero in the label.
                            var parts = currentMonth.split("-")
                            requireView().findViewById<TextView>(R.id.tv_year).setText(parts.get(0))
                            requireView().findViewById<TextView>(R.id.tv_month).setText(parts.get(1))
                            refreshMonthBills()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                        }
                    } else {
                        // No cached list: zero the totals and show the empty-state layout, and
                        // stop both spinners here because refreshMonthBills is skipped.
                        requireView().findViewById<TextView>(R.id.tv_income).setText("0")
                        requireView().findViewById<TextView>(R.id.tv_expend).setText("0")
                        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill)
                            .setVisibility(View.GONE)
                        requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill)
                            .setVisibility(View.VISIBLE)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    }
                }

            }

        })
        // Load-more then fires only on an explicit pull-up, not automatically when the list is
        // scrolled to its end.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableAutoLoadMore(false);
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnLoadMoreListener {

                refreshFromTop = false
                refreshFromBottom = true
                var list = CacheStore.getInstance()
                    .loadList("billInfoList")
                if (list != null) {
                    // 切换到之前有账单的月份
                    var lastDate = currentMonth
                    // lastDate starts as currentMonth, so when no earlier month has bills the same
                    // month is redrawn and the slide-up animation still plays.
                    for (month in list) {
                        // Keeps the last month in list order that is strictly earlier than
                        // currentMonth and still has bills. It is the nearest earlier month only if the cached list is
                        // sorted by ascending month.
                        if (currentMonth != month.date && isMonthBefore(month.date, currentMonth) && !month.jzHomeBillBean?.dailyBillDetailList.isNullOrEmpty()) {
                            lastDate = month.date
                        }
                    }

                    // Because lastDate starts as currentMonth, this branch runs whenever
                    // currentMonth is non-empty.
                    if (lastDate.length > 0) {
                        currentMonth = lastDate
                        var parts = currentMonth.split("-")
                        requireView().findViewById<TextView>(R.id.tv_year).setText(parts.get(0))
                        requireView().findViewById<TextView>(R.id.tv_month).setText(parts.get(1))
                        refreshMonthBills()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    }
                } else {
                    // Same empty-cache handling as the pull-down path: zero totals, empty state,
                    // spinners stopped.
                    requireView().findViewById<TextView>(R.id.tv_income).setText("0")
                    requireView().findViewById<TextView>(R.id.tv_expend).setText("0")
                    requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill)
                        .setVisibility(View.GONE)
                    requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill)
                        .setVisibility(View.VISIBLE)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                }
            }
        // billAdapter is lateinit and first assigned in initData, so initView must run after
        // initData or this read throws UninitializedPropertyAccessException.
        with(billAdapter) {
            setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // Only taps on the ll_content child view are handled; other child clicks do
                    // nothing.
                    if (view.id == R.id.ll_content) {
                        // position indexes billList. Day header rows have no userAccountBook, so
                        // taps on them open nothing.
                        var billItem = billList.get(position)
                        if (billItem.userAccountBook != null){
                            requireActivity().runAfterLogin(false){
                                var entry = billItem.userAccountBook!!
                                // Passes the entry's fields and currentMonth as extras, billAmount
                                // as a string via toString; request code 100 makes
                                // onActivityResult re-render on return.
                                var intent = Intent(this@MonthBillFragment.context, BillDetailActivity::class.java)
                                intent.putExtra("billId", entry.id)
                                intent.putExtra("dailyBillId", entry.dailyBillId)
                                intent.putExtra("billTypeName", entry.billTypeName)
                                intent.putExtra("billName", entry.billName)
                                intent.putExtra("billAmount", entry.billAmount.toString())
                                intent.putExtra("billDate", entry.billDate)
                                intent.putExtra("remarks", entry.remarks)
                                intent.putExtra("chooseMonth",currentMonth)
                                startActivityForResult(intent,100)
                            }
                        }
                    }
                }
            })
        }

        var userAdd = requireView().findViewById<ImageView>(R.id.iv_append_bill)
        // The add button opens AddBillActivity with the same request code 100, so a new bill is
        // drawn after returning.
        ThrottledClicks.setOnThrottledClickListener(userAdd, object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                requireActivity().runAfterLogin(false){
                    startActivityForResult(Intent(getActivity(), AddBillActivity::class.java),100)
                }
            }
        })
        var llChoose = requireView().findViewById<LinearLayout>(R.id.ll_month_choose)
        ThrottledClicks.setOnThrottledClickListener(llChoose, object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                MobclickAgent.onEvent(getActivity(), "chooseMonth")
                requireActivity().runAfterLogin(false){
                    var yearMonth = currentMonth.split("-")
                    var startDate = Calendar.getInstance()
                    // The picker allows months from January 1900 up to January 2100.
                    startDate.set(1900, Calendar.JANUARY, 1)
                    var endDate = Calendar.getInstance()
                    endDate.set(2100, Calendar.JANUARY, 1)
                    var selectedDate = Calendar.getInstance()
                    // Calendar months are zero-based, so the month part is lowered by one: "03"
                    // parses to 3 and sets index 2, MARCH; the day is fixed at 1.
                    selectedDate.set(yearMonth.get(0).toInt(), yearMonth.get(1).toInt() - 1, 1)
                    var pvTime = TimePickerBuilder(
                        getActivity(),
                        object : OnTimeSelectListener {
                            override fun onTimeSelect(date: Date, v: View?) {
                                // Formats the choice back into "yyyy-MM", the same shape
                                // refreshMonthBills compares against cached month dates.
                                val df = SimpleDateFormat("yyyy-MM")
                                currentMonth = df.format(date)
                                var parts = currentMonth.split("-")
                                requireView().findViewById<TextView>(R.id.tv_year).setText(parts.get(0))
                                requireView().findViewById<TextView>(R.id.tv_month).setText(parts.get(1))
                                // Both flags cleared so a picked month renders without a slide
                                // animation.
                                refreshFromTop = false
                                refreshFromBottom = false
                                refreshMonthBills()
                            }
                        })
                    // The flags select the year, month, day, hour, minute and second wheels in
                    // that order, so only year and month are shown.
                    pvTime.setType(booleanArrayOf(true, true, false, false, false, false))
                    pvTime.setCancelText("取消")
                    pvTime.setSubmitText("确定")
                    pvTime.setContentTextSize(20)
                    pvTime.setTitleSize(20)
                    pvTime.setTitleText("选择月份")
                    // Tapping outside the picker does not dismiss it.
                    pvTime.setOutSideCancelable(false)
                    pvTime.isCyclic(false)
                    pvTime.setTitleColor(resources.getColor(R.color.white_back))
                    pvTime.setSubmitColor(resources.getColor(R.color.color_pickerview_timebtn_nor))
                    pvTime.setCancelColor(resources.getColor(R.color.color_pickerview_timebtn_nor))
                    pvTime.setTitleBgColor(resources.getColor(R.color.color_pickerview_timebtn_nor))
                    pvTime.setBgColor(resources.getColor(R.color.white_back))
                    pvTime.setDate(selectedDate)
                    pvTime.setRangDate(startDate, endDate)
                    // Labels 年 and 月 (year, month) follow the two shown wheels; the rest are
                    // blank.
                    pvTime.setLabel(
                        "年",
                        "月",
                        "",
                        "",
                        "",
                        ""
                    )
                    pvTime.isCenterLabel(false)
                    pvTime.isDialog(false)
                    pvTime.build().show()
                }
            }

        })
    }

    /**
     * Sets the starting month to today, configures the swipe list and does the first render; it
     * also re-arms the isFirst3 flag that onResume consumes.
     */
    override fun initData() {
        // Stored true each time initData runs, so the next onResume attaches the fl_bill view
        // group once and clears the flag.
        KvStore.putValue("isFirst3",true);
       StatusBarUtils.applyStatusBarPadding(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_account_top))
        val calendar: Calendar = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy-MM")
        currentMonth = df.format(calendar.time)
        var parts = currentMonth.split("-")
        requireView().findViewById<TextView>(R.id.tv_year).setText(parts.get(0))
        requireView().findViewById<TextView>(R.id.tv_month).setText(parts.get(1))
        // Calendar.add rolls over years, so from January lastMonth is December of the previous
        // year and from December nextMonth is January of the next; showMonthSummary later replaces
        // both with the cached values or empty strings.
        val last = Calendar.getInstance()
        last.add(Calendar.MONTH, -1)
        lastMonth = df.format(last.time)
        val next = Calendar.getInstance()
        next.add(Calendar.MONTH, 1)
        nextMonth = df.format(next.time)
        Log.d("hahah","$lastMonth....$nextMonth")

        val manager = LinearLayoutManager(getActivity())
        manager.setOrientation(RecyclerView.VERTICAL)
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setLayoutManager(manager)
        // The creator runs for each row position, day rows included, and adds one delete item to
        // the right menu; tapping it reaches onDeleteMenuClick with that position.
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setSwipeMenuCreator { leftMenu, rightMenu, position ->
            createDeleteMenu(leftMenu,rightMenu,position)
        }
        this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setOnItemMenuClickListener { menuBridge, position ->
            onDeleteMenuClick(menuBridge, position)
        }
        // Built over the same billList instance that showMonthSummary refills.
        billAdapter = BillAdapter(billList)
     requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setAdapter(billAdapter)
      // First render, with both flags still false so no animation plays.
      refreshMonthBills()
    }

    /**
     * True only when nowDate is a strictly earlier month than compareDate, both parsed as yyyy-MM:
     * months 03 and 05 of one year give true, equal months give false; a parse failure is printed
     * and yields false.
     */
    fun isMonthBefore(nowDate: String, compareDate: String): Boolean {
        val df = SimpleDateFormat("yyyy-MM")
        try {
            return df.parse(nowDate).before(df.parse(compareDate))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Renders the cached month whose date equals currentMonth, or the empty state when there is
     * none, and always ends by stopping both spinners, which completes every pull gesture that
     * reaches it.
     */
    fun refreshMonthBills() {
        var list =
            CacheStore.getInstance().loadList("billInfoList")
        var sameItem = false
        if (list != null) {
            // The loop does not stop at a match, so if two cached entries shared a month each
            // would be rendered and the last one left on screen; a matched entry's jzHomeBillBean
            // must be non-null or the !! throws.
            for (month in list) {
                if (month.date.equals(currentMonth)) {
                    sameItem = true
                    showMonthSummary(month.jzHomeBillBean!!)
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_income).setText("0")
            requireView().findViewById<TextView>(R.id.tv_expend).setText("0")
        }


        // No cached entry for this month: remove the visible rows, show the empty-state layout and
        // zero both totals.
        if (!sameItem) {
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).removeAllViews()
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill)
                .setVisibility(View.GONE)
            requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tv_income).setText("0")
            requireView().findViewById<TextView>(R.id.tv_expend).setText("0")

        }


        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
    }

    /**
     * 菜单点击事件
     *
     * @param menuBridge 侧滑菜单.
     * @param position   RecyclerView的Item位置.
     */
    fun onDeleteMenuClick(menuBridge: SwipeMenuBridge, position: Int) {
        // 菜单关闭
        menuBridge.closeMenu()
        // Deletion edits the cached list in place, saves it and re-renders through
        // refreshMonthBills; billList is not edited here, so position must still match the rows
        // last built by showMonthSummary.
        MobclickAgent.onEvent(getActivity(), "deleteBill")
        requireActivity().runAfterLogin(false){
            var delItem = billList.get(position)
            // A row carrying dailyBillDetail is deleted as a whole day: its own income and
            // expenditure come off the month totals and the day leaves dailyBillDetailList. Any
            // other row is handled as a single entry through userAccountBook.
            if (delItem.dailyBillDetail != null) {
                var id = delItem.dailyBillDetail!!.id
                var list =
                    CacheStore.getInstance().loadList("billInfoList")
                if (list != null) {
                    var deleted = false
                    for (month in list) {
                        // deleted is set on the first match and blocks every later match, so at most one
                        // bill is removed per call even if ids or months repeat.
                        if (currentMonth.equals(month.date) && deleted == false) {
                            // summary and its dailyBillDetailList are dereferenced with !!, so a
                            // matched month must have both non-null.
                            var summary = month.jzHomeBillBean
                            var billDetailList = summary!!.dailyBillDetailList
                            var income = summary.totalIncomeAmount
                            var expend = summary.totalExpenditureAmount
                            for (bean in billDetailList!!) {
                                if (bean.id == id && deleted == false) {
                                    deleted = true
                                    var incomeAmount = bean.incomeAmount
                                    var expenditureAmount = bean.expenditureAmount
                                    // Totals are kept as decimal strings and subtracted with
                                    // BigDecimal to avoid floating-point error: a month income of
                                    // "150.00" minus a day income of "50.00" is stored as
                                    // "100.00".
                                    income = BigDecimal(income).subtract(
                                        BigDecimal(
                                            incomeAmount
                                        )
                                    ).toString()
                                    summary.totalIncomeAmount = income
                                    expend = BigDecimal(expend).subtract(
                                        BigDecimal(
                                            expenditureAmount
                                        )
                                    ).toString()
                                    summary.totalExpenditureAmount = expend
                                    // break right after remove leaves the for-each before its
                                    // iterator advances over the changed list, which on Java's
                                    // standard lists would throw ConcurrentModificationException.
                                    billDetailList.remove(bean)
                                    break
                                }
                            }
                        }
                    }

                    // The whole list is saved back even when nothing matched, then the month is
                    // redrawn without animation since both flags are false.
                    CacheStore.getInstance().saveList("billInfoList", list)
                    refreshFromTop = false
                    refreshFromBottom = false
                    refreshMonthBills()
                }
            } else {
                // The entry is located by month, then by its dailyBillId among the days, then by
                // its own id.
                var id = delItem.userAccountBook!!.id
                var dailyBillId = delItem.userAccountBook!!.dailyBillId
                var billAmount = delItem.userAccountBook!!.billAmount
                var billTypeName = delItem.userAccountBook!!.billTypeName
                var list =
                    CacheStore.getInstance().loadList("billInfoList")
                if (list != null) {
                    var deleted = false
                    for (month in list) {
                        if (currentMonth.equals(month.date) && deleted == false) {
                            var summary = month.jzHomeBillBean
                            var billDetailList = summary!!.dailyBillDetailList
                            for (bean in billDetailList!!) {
                                // Matching the day lets the amount come off both the day's totals
                                // and the month's totals.
                                if (bean.id == dailyBillId && deleted == false) {
                                    var itemList = bean.userAccountBooks
                                    for (dailyBean in itemList!!) {
                                        if (dailyBean.id == id && deleted == false) {
                                            deleted = true

                                            // The type name 收入 (income) selects the income totals
                                            // and any other name is treated as expenditure: an
                                            // expense of 20 on a day at "80" and a month at "500"
                                            // leaves the day at "60" and the month at "480".
                                            if (billTypeName.equals("收入")) {
                                                var income = BigDecimal(bean.incomeAmount).subtract(
                                                    BigDecimal(
                                                        billAmount
                                                    )
                                                ).toString()
                                                bean.incomeAmount = income
                                                income = BigDecimal(summary.totalIncomeAmount).subtract(
                                                    BigDecimal(
                                                        billAmount
                                                    )
                                                ).toString()
                                                summary.totalIncomeAmount = income
                                            } else {
                                                var expend = BigDecimal(bean.expenditureAmount).subtract(BigDecimal(billAmount))
                                                    .toString()
                                                bean.expenditureAmount = expend
                                                expend = BigDecimal(summary.totalExpenditureAmount).subtract(
                                                    BigDecimal(
                                                        billAmount
                                                    )
                                                ).toString()
                                                summary.totalExpenditureAmount = expend
                                            }
                                            // Removed then break, for the same iterator reason as
                                            // the day deletion.
                                            itemList.remove(dailyBean)
                                            break
                                        }
                                    }
                                    // Checked for the matched day after its entry search; a day
                                    // left with no entries is dropped from the month, and break
                                    // again leaves the loop over the list just changed.
                                    if (itemList.size == 0) {
                                        billDetailList.remove(bean)
                                        break
                                    }

                                }
                            }
                        }
                    }

                    // Saved and redrawn without animation, as in the day branch.
                    CacheStore.getInstance().saveList("billInfoList", list)
                    refreshFromTop = false
                    refreshFromBottom = false
                    refreshMonthBills()
                }

            }
        }

    }
    /**
     * Builds one red 删除 (delete) item on the right side only, 67dp wide and as tall as the row;
     * rightMenu is dereferenced with !!, so the library must supply it. It also logs the
     * deleteBill event each time a row's menu is built.
     */
    fun createDeleteMenu(
        leftMenu: SwipeMenu?,
        rightMenu: SwipeMenu?,
        position: Int
    ) {
        MobclickAgent.onEvent(getActivity(), "deleteBill")
        val deleteItem: SwipeMenuItem = SwipeMenuItem(getActivity())
        deleteItem.setBackgroundColor(resources.getColor(R.color.color_ff4d57))
        deleteItem.setText("删除")
        deleteItem.setTextColor(resources.getColor(R.color.white_back))
        deleteItem.setWidth(dpToPx(67.0F))
        deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        rightMenu!!.addMenuItem(deleteItem) // 添加删除菜单
    }

    /**
     * dp转px.
     *
     * @param dpValue dp值
     * @return px值
     */
    fun dpToPx(dpValue: Float): Int {
        // Uses the system display density rather than this fragment's resources; adding 0.5 before
        // truncation rounds to nearest: 67dp at density 1.5 is 100.5, plus 0.5 gives 101 instead
        // of 100.
        val scale = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }
    /**
     * Renders one cached month: sized totals, neighbour months, the rebuilt billList and, when a
     * flag is set, a slide animation of the list. dailyBillDetailList must be non-null, as it is
     * dereferenced with !!.
     */
    fun showMonthSummary(data: MonthlyBillSummary) {
        billList.clear()
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).removeAllViews()
        var income = data.totalIncomeAmount.toString()
        // Zero totals stored as "0.0" or "0.00" are shown as "0"; other values appear as stored.
        if (income.equals("0.0") || income.equals("0.00")) {
            income = "0"
        }
        requireView().findViewById<TextView>(R.id.tv_income).setText(income)
        // Size steps by the raw string length: over 10 characters gets 16sp, 9 or 10 gets 19sp,
        // shorter gets 25sp; "123456.78" has 9 characters and gets 19sp.
        if (data.totalIncomeAmount.toString().length > 10) {
            requireView().findViewById<TextView>(R.id.tv_income).setTextSize(16.0f)
        } else if (data.totalIncomeAmount.toString().length > 8) {
            requireView().findViewById<TextView>(R.id.tv_income).setTextSize(19.0f)
        } else {
            requireView().findViewById<TextView>(R.id.tv_income).setTextSize(25.0f)
        }
        var expend = data.totalExpenditureAmount.toString()
        if (expend.equals("0.0") || expend.equals("0.00")) {
            expend = "0"
        }
        requireView().findViewById<TextView>(R.id.tv_expend).setText(expend)
        if (data.totalExpenditureAmount.toString().length > 10) {
            requireView().findViewById<TextView>(R.id.tv_expend).setTextSize(16.0f)
        } else if (data.totalExpenditureAmount.toString().length > 8) {
            requireView().findViewById<TextView>(R.id.tv_expend).setTextSize(19.0f)
        } else {
            requireView().findViewById<TextView>(R.id.tv_expend).setTextSize(25.0f)
        }

        // Missing neighbour months become empty strings.
        if (data.lastMonth.isNullOrEmpty()) {
            lastMonth = ""
        } else {
            lastMonth = data.lastMonth
        }
        if (data.nextMonth.isNullOrEmpty()) {
            nextMonth = ""
        } else {
            nextMonth = data.nextMonth
        }

        if (data.dailyBillDetailList!!.isNotEmpty()) {
            for (day in data.dailyBillDetailList!!) {
                // Each day adds a header row built with the true flag and then one row per entry;
                // the click and delete handlers rely on this order when they index billList.
                billList.add(DailyBillItem(true,day))
            if (day.userAccountBooks != null && day.userAccountBooks!!.isNotEmpty()) {
                for (entry in day.userAccountBooks!!) {
                    billList.add(DailyBillItem(entry))
                }
            }

            }
        }

       if (billList.size > 0){
           requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setVisibility(View.VISIBLE)
           requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).setVisibility(View.GONE)
       }else{
           requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setVisibility(View.GONE)
           requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).setVisibility(View.VISIBLE)
       }
        // Tells the adapter to redraw from the refilled list.
        billAdapter.notifyDataSetChanged()
       requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).measure(0, 0)
        val metric = DisplayMetrics()
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metric)
        // Screen height in pixels, used as the start offset of the slide-up animation.
        var height = metric.heightPixels

        if (refreshFromTop) {
            //刷新完成后返回，不能够再触发刷新
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
            // Header and footer are collapsed to 0 while the list slides in and restored to 100 in
            // onAnimationEnd.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setHeaderHeight(0f) // 设置顶部高度
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setFooterHeight(0f)
            // The list starts 1000px above its place and slides down over 400ms; fillAfter keeps
            // it at the end position.
            val translate = TranslateAnimation(0f, 0f, -1000f, 0f)
            translate.setDuration(400);
            translate.setFillEnabled(true);
            translate.setFillAfter(true);
            translate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {
                }

                override fun onAnimationEnd(v: Animation?) {
                    // Gestures come back only when the slide ends, so a new pull cannot start
                    // mid-animation.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setHeaderHeight(100f) // 设置顶部高度
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setFooterHeight(100f)
                }
                override fun onAnimationRepeat(p0: Animation?) {
                }

            })
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill)
                .setAnimation(translate)
            translate.startNow()
            // Shows the new month from its first row.
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).scrollToPosition(0)
        }

        if (refreshFromBottom) {
            //刷新完成后返回，不能够再触发刷新
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)


            // The list starts at screen height minus 300px below its place: on a 2400px-tall
            // screen it rises from 2100px down. Header and footer heights are left unchanged in
            // this branch.
            height -= 300

            val translate = TranslateAnimation(0f, 0f, height.toFloat(), 0f)
            translate.setDuration(400);
            translate.setFillEnabled(true);
            translate.setFillAfter(true);
            translate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {
                }

                override fun onAnimationEnd(v: Animation?) {
                    // Re-enables both gestures once the slide ends.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(true)
                }
                override fun onAnimationRepeat(p0: Animation?) {
                }
            })
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill)
                .setAnimation(translate)
            translate.startNow()
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).scrollToPosition(0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 comes from both the detail and add screens; resultCode and data are not
        // checked, so any return from them re-reads the cache and redraws without animation.
        if (requestCode == 100) {
            refreshFromTop = false
            refreshFromBottom = false
            refreshMonthBills()
        }
    }

    override fun onResume() {
        super.onResume()
        // isFirst3 is set true by initData, so fl_bill is attached on the first resume after it
        // and skipped on later resumes until initData runs again.
        var isFirst = KvStore.getBoolean("isFirst3");
        if (isFirst){
            KvStore.putValue("isFirst3",false);
            requireActivity().attachViewGroupWithDefaults(requireView().findViewById<FrameLayout>(R.id.fl_bill))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
