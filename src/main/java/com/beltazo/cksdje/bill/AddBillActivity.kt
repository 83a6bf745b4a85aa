package com.beltazo.cksdje.bill

import OooOO0.Oooo000.o00O0O
import OooOO0.Oooo000.o00Oo0
import android.app.Activity
import android.widget.TextView
import app.cache.CacheStore
import app.util.common.showToastOnMain
import com.beltazo.cksdje.amddh.bill.BillRecord
import com.beltazo.cksdje.amddh.bill.HomeBillState
import com.beltazo.cksdje.amddh.bill.MonthlyBillSummary
import com.beltazo.cksdje.amddh.widget.EmojiFilterEditText
import com.hbht.control.wxwnykq.R
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal

/**
 * Adds a bill (appendMode 1) or edits the bill identified by dailyBillId and billId. Per-month
 * summaries are kept in CacheStore under "billInfoList".
 */
class AddBillActivity : Activity() {

    object NoOpAction : () -> Unit {

        override fun invoke() {}
    }

    inner class SaveBillAction : () -> Unit {

        override fun invoke() {
            // While the button shows "=", a press only evaluates the pending amount and relabels
            // the button "完成". Saving needs a second press.
            if (findViewById<TextView>(R.id.tv_finish).text.equals("=")) {
                calculateAmount()

                findViewById<TextView>(R.id.tv_finish).text = "完成"
                return
            }
            MobclickAgent.onEvent(this@AddBillActivity, "appendBill")
            // Only these exact spellings of zero are rejected here. Any other text must still
            // parse as a BigDecimal below, or the constructor throws NumberFormatException.
            if (findViewById<TextView>(R.id.tv_amount).text.equals("0")
                || findViewById<TextView>(R.id.tv_amount).text.equals("0.0")
                || findViewById<TextView>(R.id.tv_amount).text.equals("0.00")
                || findViewById<TextView>(R.id.tv_amount).text.equals("0.")
            ) {
                "输入金额必须大于0~".showToastOnMain()
                return
            }
            val amountText =
                findViewById<TextView>(R.id.tv_amount).text
            if (o00Oo0.Oooo00o(
                    amountText,
                    "-",
                    false,
                    2,
                    null
                )
            ) {
                "输入金额必须大于0~".showToastOnMain()
                return
            }
            var store: MutableList<HomeBillState>? = CacheStore.getInstance().loadList("billInfoList")
            // billDate2 must be non-null and at least seven characters long. Its first seven
            // characters are the month key compared with HomeBillState.date, and a shorter string
            // throws StringIndexOutOfBoundsException.
            val selectedDate = billDate2!!
            val currentYearMonth = selectedDate.substring(0, 7)
            if (appendMode == 1) {
                if (store == null) {
                    store = ArrayList()
                }
                var jzHomeBill: MonthlyBillSummary? = null
                // There is no break, so every entry with this month key gets updateMonthBill and
                // the last one's summary is kept. An entry with a null summary throws.
                for (billInfo in store) {
                    if (billInfo.date == currentYearMonth) {
                        jzHomeBill = billInfo.jzHomeBillBean
                        updateMonthBill(jzHomeBill!!)
                    }
                }
                if (jzHomeBill == null) {
                    val newBillInfo = HomeBillState()
                    newBillInfo.date = currentYearMonth
                    val jzHomeBillBean = MonthlyBillSummary()
                    updateMonthBill(jzHomeBillBean)
                    newBillInfo.jzHomeBillBean = jzHomeBillBean
                    if (store.size > 0) {
                        var insertPosition = 0
                        var exist = false
                        for (billInfoData in store) {
                            val date = billInfoData.date
                            // The new month goes before the first stored month for which
                            // isMonthBefore(currentYearMonth, date) holds, otherwise at the end.
                            // This keeps the list in the order that check defines.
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
                // The whole list replaces what is stored under "billInfoList".
                CacheStore.getInstance().saveList("billInfoList", store)
                finish()
                return
            }
            if (store != null) {
                // Edits go into this freshly loaded list, and this list is what gets saved. If
                // either load returns null, nothing is saved and the screen stays open.
                val billInfoDatas: MutableList<HomeBillState>? = CacheStore.getInstance().loadList("billInfoList")
                if (billInfoDatas != null) {
                    var isRemoved = false
                    var isUpdated = false
                    for (i in billInfoDatas.indices) {
                        val billInfo = billInfoDatas[i]
                        if (o00O0O.OooOOOo(
                                chooseMonth,
                                billInfo.date,
                                false,
                                2,
                                null
                            ) && !isUpdated
                        ) {
                            val jzHomeBillBean = billInfo.jzHomeBillBean!!
                            val dailyBillDetailList = jzHomeBillBean.dailyBillDetailList!!
                            for (dailyBillDetail in dailyBillDetailList) {
                                // The isUpdated guard means only the first bill matching billId,
                                // in the first matching month and day, is changed. Later matches
                                // are skipped.
                                if (dailyBillDetail.id == dailyBillId && !isUpdated) {
                                    val userAccountBooks = dailyBillDetail.userAccountBooks!!
                                    for (i1 in userAccountBooks.indices) {
                                        val book = userAccountBooks[i1]
                                        if (book.id == billId && !isUpdated) {
                                            if (o00O0O.OooOOOo(
                                                    initialBillDate,
                                                    billDate2,
                                                    false,
                                                    2,
                                                    null
                                                )
                                            ) {
                                                val amount =
                                                    BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString()
                                                        .toString()).toString()
                                                // Only a type name of exactly "收入" counts as income.
                                                // Every other name adjusts the expenditure totals.
                                                if ("收入" == book.billTypeName) {
                                                    val totalBillAmount = dailyBillDetail.incomeAmount
                                                    val totalHomeBillAmount = jzHomeBillBean.totalIncomeAmount
                                                    // Totals are decimal strings updated by swapping the
                                                    // old amount for the new one. For example, day
                                                    // income "100" with an old bill of "30" and a new
                                                    // one of "45" becomes "115".
                                                    dailyBillDetail.incomeAmount =
                                                        BigDecimal(totalBillAmount).subtract(BigDecimal(book.billAmount))
                                                            .add(BigDecimal(amount)).toString()
                                                    jzHomeBillBean.totalIncomeAmount =
                                                        BigDecimal(totalHomeBillAmount).subtract(BigDecimal(book.billAmount))
                                                            .add(BigDecimal(amount)).toString()
                                                } else {
                                                    val totalBillAmount = dailyBillDetail.expenditureAmount
                                                    val totalHomeBillAmount = jzHomeBillBean.totalExpenditureAmount
                                                    dailyBillDetail.expenditureAmount =
                                                        BigDecimal(totalBillAmount).subtract(BigDecimal(book.billAmount))
                                                            .add(BigDecimal(amount)).toString()
                                                    jzHomeBillBean.totalExpenditureAmount =
                                                        BigDecimal(totalHomeBillAmount).subtract(BigDecimal(book.billAmount))
                                                            .add(BigDecimal(amount)).toString()
                                                }
                                                val thisAmount =
                                                    BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString()).toString()
                                                // The amount is stored as a BigDecimal string, which
                                                // keeps the typed scale, so "12.50" stays "12.50".
                                                book.billAmount = thisAmount
                                                val billDate = billDate2 as String
                                                book.billDate = billDate
                                                book.billName = billName.toString()
                                                book.billType = billType
                                                findViewById<EmojiFilterEditText>(R.id.et_remarks).text.toString()
                                                    .also { book.remarks = it }
                                            } else {
                                                // The bill's date changed, so its old amount is
                                                // taken out of the day and month totals and the bill
                                                // is removed. The isRemoved branch below then
                                                // credits the new month through updateMonthBill.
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
                                    // Leaving the day loop right after a removal is required. The
                                    // day list may have just been modified, and advancing its
                                    // iterator would throw ConcurrentModificationException.
                                    if (isRemoved) {
                                        isUpdated = true
                                        break
                                    }
                                }
                            }
                        }
                    }
                    // A bill moved to another date is credited to its new month here. That month
                    // is created in sorted position if it does not exist yet.
                    if (isRemoved) {
                        var jzHomeBill: MonthlyBillSummary? = null
                        for (billInfo in billInfoDatas) {
                            if (billInfo.date == currentYearMonth) {
                                jzHomeBill = billInfo.jzHomeBillBean
                                updateMonthBill(jzHomeBill!!)
                            }
                        }
                        if (jzHomeBill == null) {
                            val newBillInfo = HomeBillState()
                            newBillInfo.date = currentYearMonth
                            val jzHomeBillBean = MonthlyBillSummary()
                            updateMonthBill(jzHomeBillBean)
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
                        val jzHomeBillBean = homeBillInfo.jzHomeBillBean!!
                        if (jzHomeBillBean.dailyBillDetailList == null) {
                            continue
                        }
                        val jzHomeBean = homeBillInfo.jzHomeBillBean!!
                        val dailyBillDetailList = jzHomeBean.dailyBillDetailList
                        if (dailyBillDetailList!!.size <= 0) {
                            // Breaking here keeps the index range, which was fixed when the loop
                            // began, from running past the shortened list. It also means at most
                            // one empty month is dropped per save.
                            billInfoDatas.remove(homeBillInfo)
                            break
                        }
                    }
                    CacheStore.getInstance().saveList("billInfoList", billInfoDatas)

                    val billBean = BillRecord()
                    val amount =
                        BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                    billBean.billAmount = amount
                    billBean.billDate = billDate2
                    billBean.billName = billName
                    billBean.billType = billType
                    val els: EmojiFilterEditText = findViewById<EmojiFilterEditText>(R.id.et_remarks)
                    billBean.remarks = els.text.toString()
                    billBean.id = billId
                    "修改成功".showToastOnMain()
                    // The result reuses the activity's own launch intent. The caller gets result
                    // code 100 and the edited bill, with a BigDecimal amount, under
                    // "singleBillBean".
                    intent.putExtra("singleBillBean", billBean)
                    setResult(100, intent)
                    finish()
                    return
                }
            }
        }
    }

    object EmptyAction : () -> Unit {
        override fun invoke() {}
    }
}
