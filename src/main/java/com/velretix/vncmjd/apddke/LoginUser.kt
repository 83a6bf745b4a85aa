/*
 * Holds the token that a login returns; it is null until set.
 */
package com.velretix.vncmjd.apddke

class LoginUser {
    var token: String? = null
}
