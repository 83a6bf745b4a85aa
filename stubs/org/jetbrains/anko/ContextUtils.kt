// Stand-in for Anko's startActivity<T>() helper (Anko is not served): starts the activity T from
// a Context, with optional extras given as pairs.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(createIntent(this, T::class.java, params))
}

fun <T> createIntent(context: Context, clazz: Class<T>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, clazz)
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    params.forEach { (key, value) ->
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    return intent
}
