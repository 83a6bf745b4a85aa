/*
 * Builds a Retrofit service on a new OkHttp client for each createService call. The client stacks
 * a common-params interceptor, basic logging and a body-buffering interceptor, then passes the
 * builder to the subclass's configure. Requests pass these interceptors in the order added, and
 * responses pass them in reverse, so the buffered body is what the outer two see.
 */
package app.net.api

import android.annotation.SuppressLint
import app.util.AppUtils
import app.util.ChannelUtils
import app.util.DeviceUtils
import app.util.KvStore
import com.elneto.cnkdkd.app.App
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseApiClient {

    // Reads the response body into memory and replaces it with a copy
    @SuppressLint("BinaryOperationInTimber")
    private val bodyCopyInterceptor: Interceptor = Interceptor { chain ->
        val request = chain.request()
        System.nanoTime()
        val response = chain.proceed(request)
        System.nanoTime()
        val contentType = response.body?.contentType()
        // string() reads the whole body and closes it, so a new body is built from the text; large
        // replies sit fully in memory.
        val content = response.body?.string()
        val builder = response.newBuilder()
        builder.body(if (content != null) content.toResponseBody(contentType) else null)
        builder.build()
    }

    fun buildClient(): OkHttpClient = OkHttpClient.Builder().apply {
        addInterceptor(CommonParamsInterceptor(commonParams()))
        addInterceptor(
            HttpLoggingInterceptor()
                .apply { level = HttpLoggingInterceptor.Level.BASIC }
        )
        addInterceptor(bodyCopyInterceptor)
        // Timeouts
        connectTimeout(15, TimeUnit.SECONDS)
        readTimeout(15, TimeUnit.SECONDS)
        // Runs last, so subclass settings replace the timeouts above and its interceptors come
        // after the body copy.
        configure(this)
    }.build()

    open fun commonParams(): Map<String, Any> {
        // Built once for each client. appver removes the dots from the version name, so 1.4.2
        // becomes 142; any other non-digit makes toInt throw.
        val params = hashMapOf<String, Any>(
            "brand" to DeviceUtils.getManufacturer().lowercase(Locale.getDefault()),
            "reqtime" to System.currentTimeMillis(),
            "reqAppSource" to "wxwnykq",
            "appver" to AppUtils.getAppVersionName().replace(".", "").toInt(),
            "reqimei" to "",
            "channel" to ChannelUtils.getChannel(App.CONTEXT)
        )

        // The token is added only when a non-empty login_token is stored at build time.
        if (!KvStore.getString("login_token").isNullOrEmpty()) {
            params["token"] = KvStore.getString("login_token")
        }

        return params
    }

    abstract fun configure(builder: OkHttpClient.Builder)

    fun <S> createService(serviceClass: Class<S>, hostType: Int): S =
        Retrofit.Builder().apply {
            client(buildClient())
            addConverterFactory(GsonConverterFactory.create())
            baseUrl(HostUrls.resolveHost(hostType))
        }
            .build()
            .create(serviceClass)
}
