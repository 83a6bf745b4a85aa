// Stand-in for Anko's support-Fragment startActivity<T>() helper (Anko is not served).
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Takes no extras, unlike Anko's version, which accepts key-value pairs for the intent.
 */
inline fun <reified T : Activity> Fragment.startActivity() {
    startActivity(Intent(requireActivity(), T::class.java))
}
