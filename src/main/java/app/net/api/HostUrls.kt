/*
 * Maps a host type to a Retrofit base URL. Types 2 and 3 share a host, and a system property can
 * override type 1.
 */
package app.net.api

object HostUrls {
    fun resolveHost(hostType: Int): String {
        lateinit var host: String

        when (hostType) {
            1 -> {
                host = System.getProperty("app.api.host") ?: "https://app-api.service.example/"
            }

            2 -> {
                host = "https://api.jisuapi.com/"
            }

            3 -> {
                host = "https://api.jisuapi.com/"
            }

            4 -> {
                host = "https://api.kuyinyun.com/"
            }
        }

        // For any other type, host is never set and this read throws.
        return host
    }
}
