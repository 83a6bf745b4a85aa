// Stand-in for Anko's startActivity<T>() helper (Anko is not served): starts the activity T from
// a Context.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Takes no extras, unlike Anko's version, which accepts key-value pairs.
 */
inline fun <reified T : Activity> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}
