/*
 * Pairs a date string with a bill summary, both serializable.
 */
package com.beltazo.cksdje.amddh.bill

import java.io.Serializable

class HomeBillState : Serializable {
    var date = ""
    var jzHomeBillBean: MonthlyBillSummary? = null
}
