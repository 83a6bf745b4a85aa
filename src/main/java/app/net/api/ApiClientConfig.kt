package app.net.api

import OooOO0o.o000000

class ApiClientConfig(hostType: Int) : BaseApiClient() {
    /**
     * The service, and with it the client and its common params, is built on first access of
     * stubs.
     */
    private val stubLazy: Lazy<ApiService> = lazy { createService(ApiService::class.java, hostType) }
    val stubs: ApiService get() = stubLazy.value
    /**
     * Every instance attaches the same shared cookie jar.
     */
    override fun configure(builder: o000000.OooO00o) {
        builder.OooO0o0(CookieHolder.cookieJar)
    }
}
