/*
 * Formats the current date as yyyy-MM-dd with the default locale and time zone, using a new
 * formatter on each call.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date

object TitleUtils {

    /**
     * Today's date as yyyy-MM-dd: the cookbook header and a new recipe's title.
     */
    fun defaultTitle(): String = SimpleDateFormat("yyyy-MM-dd").format(Date())
}
