/*
 * Models an outcome as Success with optional data, Error wrapping an exception, or ErrorMessage
 * carrying text.
 */
package com.velretix.vncmjd.apddke.bamdkd

sealed class Result<out T : Any> {
    data class Success<out T : Any>(val data: T? = null) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
    data class ErrorMessage(val message: String) : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> message
        }
    }
}
