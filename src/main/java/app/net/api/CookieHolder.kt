/*
 * Keeps one cookie jar for every client that uses it, with cookies cached in memory and saved to
 * shared preferences.
 */
package app.net.api

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.elneto.cnkdkd.app.App

object CookieHolder {
    private val persistor = SharedPrefsCookiePersistor(App.CONTEXT)

    val cookieJar: PersistentCookieJar = PersistentCookieJar(SetCookieCache(), persistor)
}
