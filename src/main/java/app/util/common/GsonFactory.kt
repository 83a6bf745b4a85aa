/*
 * Function object that returns a new default Gson on each invocation.
 */
package app.util.common

import com.google.gson.Gson

object GsonFactory : () -> Gson {

    override fun invoke() = Gson()
}
