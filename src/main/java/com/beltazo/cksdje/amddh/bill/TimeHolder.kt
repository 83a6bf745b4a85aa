/*
 * Holds one mutable time string, set from the constructor argument.
 */
package com.beltazo.cksdje.amddh.bill

class TimeHolder(time: String) {
    var time = ""
        get() = field
        set(time) {
            field = time
        }

    init {
        this.time = time
    }
}
