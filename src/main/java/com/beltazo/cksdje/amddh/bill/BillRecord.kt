/*
 * Serializable, mutable holder for one bill entry; billAmount and billType start null, the text
 * fields empty.
 */
package com.beltazo.cksdje.amddh.bill

import java.io.Serializable
import java.math.BigDecimal

class BillRecord : Serializable {
    var billAmount: BigDecimal? = null
    var billDate: String? = ""
    var billName: String? = ""
    var billType: Int? = null
    var billTypeName: String? = ""
    var id = 0L
    var remarks: String? = ""
}
