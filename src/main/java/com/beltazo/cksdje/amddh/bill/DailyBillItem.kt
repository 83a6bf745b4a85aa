/*
 * Wraps either a day's bill detail, marked as a section header or not, or a single account book
 * entry, for a sectioned list adapter.
 */
package com.beltazo.cksdje.amddh.bill

import com.chad.library.adapter.base.entity.SectionEntity

class DailyBillItem : SectionEntity {

    var dailyBillDetail: MonthlyBillSummary.DailyBillDetail? = null
    override var isHeader = false
    var userAccountBook: MonthlyBillSummary.DailyBillDetail.UserAccountBook? = null

    constructor(isHeader: Boolean, dailyBillDetail: MonthlyBillSummary.DailyBillDetail) {
        this.isHeader = isHeader
        this.dailyBillDetail = dailyBillDetail
    }

    /**
     * Entry constructor: isHeader stays false and dailyBillDetail stays null.
     */
    constructor(userAccountBook: MonthlyBillSummary.DailyBillDetail.UserAccountBook) {
        this.userAccountBook = userAccountBook
    }
}
