/*
 * OkHttp interceptor that adds every map entry to each outgoing request's URL, as text from
 * toString.
 */
package app.net.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the common params to every request's query, since the bodies are JSON (@Body).
 */
class CommonParamsInterceptor(private val params: Map<String, Any>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder().apply {
            // addQueryParameter appends, so a key already in the URL ends up with two values.
            params.forEach { (key, value) -> addQueryParameter(key, value.toString()) }
        }.build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
