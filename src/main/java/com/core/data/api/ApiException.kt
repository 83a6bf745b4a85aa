/*
 * An unchecked exception that carries a numeric code and a mutable message.
 */
package com.core.data.api

class ApiException(
    var code: Int,
    override var message: String
) : RuntimeException()
