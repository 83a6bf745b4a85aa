/*
 * Pairs a mutable string tag with an untyped payload that starts as null.
 */
package com.velretix.vncmjd.apddke

class TaggedData(var tag: String) {

    var data: Any? = null

}
