/*
 * Serializable bill summary holding expenditure and income totals, previous and next month labels,
 * and a nullable list of per-day details. Each day carries its own totals and a nullable list of
 * account book entries, which DailyBillItem wraps as list rows.
 */
package com.beltazo.cksdje.amddh.bill

import java.io.Serializable

class MonthlyBillSummary : Serializable {

    /**
     * The list may be null, so callers check it.
     */
    var dailyBillDetailList: MutableList<DailyBillDetail>? = null
    /**
     * Amounts here and below are strings defaulting to "0", so parse them before doing arithmetic.
     */
    var totalExpenditureAmount = "0"
    var totalIncomeAmount = "0"

    var lastMonth = ""
    var nextMonth = ""

    class DailyBillDetail : Serializable {
        var billDate: String = ""
        val appSource: String? = ""
        val createTime: String? = ""
        var expenditureAmount: String = "0"
        var id: Long = 0
        var incomeAmount: String = "0"
        val userId = 0
        val updateTime: String? = ""
        /**
         * Null until set, so check it before building entry rows.
         */
        var userAccountBooks: MutableList<UserAccountBook>? = null

        var weekFlag: String = ""

        class UserAccountBook : Serializable {
            val userId = 0
            var id = 0L
            var dailyBillId = 0L
            var billDate: String = ""
            val appSource: String = ""
            var billType = 0
            var billAmount: String = "0"
            var billTypeName: String = ""
            var billName: String = ""
            var remarks: String = ""
            val createTime: String? = ""
            val updateTime: String? = ""
        }
    }
}
