// Stand-in for Anko's support-Fragment startActivity<T>() helper (Anko is not served).
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.createIntent

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(createIntent(requireActivity(), T::class.java, params))
}
