package app.util

import android.content.Context
import com.elneto.cnkdkd.app.App

/**
 * Named key-value stores, each kept in the SharedPreferences file of its name.
 */
object KvStores {
    fun getStore(name: String): Store = Store(name)

    class Store(name: String) {
        private val prefs = App.CONTEXT.getSharedPreferences(name, Context.MODE_PRIVATE)

        fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

        fun putBoolean(key: String, value: Boolean) {
            prefs.edit().putBoolean(key, value).apply()
        }
    }
}
