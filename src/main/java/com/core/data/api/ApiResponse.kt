/*
 * Holds a code, a message and nullable data; apiData throws ApiException unless the code is 200.
 */
package com.core.data.api

data class ApiResponse<T>(
    val code: Int,
    val message: String,
    var data: T?
) {

    fun apiData(): T? {
        if (code != 200) throw ApiException(code, message)
        if (data == null) {
            return null
        }
        return data!!
    }
}
