package app.net.api

import okhttp3.OkHttpClient

class ApiClientConfig(hostType: Int) : BaseApiClient() {
    /**
     * The service, and with it the client and its common params, is built on first access of
     * service.
     */
    private val serviceLazy: Lazy<ApiService> = lazy { createService(ApiService::class.java, hostType) }
    val service: ApiService get() = serviceLazy.value
    /**
     * Every instance attaches the same shared cookie jar.
     */
    override fun configure(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieHolder.cookieJar)
    }
}
