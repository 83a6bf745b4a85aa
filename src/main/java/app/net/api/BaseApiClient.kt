package app.net.api

import OooOO0o.o000000
import OooOO0o.o00000O
import OooOO0o.oo0o0Oo
import OooOOOO.oo000o
import android.annotation.SuppressLint
import app.util.AppUtils
import app.util.ChannelUtils
import app.util.DeviceUtils
import app.util.KvStore
import com.elneto.cnkdkd.app.App
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.logging.HttpLoggingInterceptor

abstract class BaseApiClient {

    // Reads the response body into memory and replaces it with a copy
    @SuppressLint("BinaryOperationInTimber")
    private val timingInterceptor: oo0o0Oo = oo0o0Oo { chain ->
        val request = chain.OooO00o()
        System.nanoTime()
        val response = chain.OooO0O0(request)
        System.nanoTime()
        val contentType = response.OooO00o()?.contentType()
        // string() consumes the body, so a new body is built from the content for anything reading
        // the response later.
        val content = response.OooO00o()?.string()
        val builder = response.OoooO()
        builder.OooO0O0(if (content != null) o00000O.Companion.OooO00o(content, contentType) else null)
        builder.OooO0OO()
    }

    fun buildClient(): o000000 = o000000.OooO00o().apply {
        // commonParams() runs once per client, so reqtime and token are fixed when the client is
        // built.
        OooO00o(CommonParamsInterceptor(commonParams()))
        OooO00o(
            HttpLoggingInterceptor()
                .apply { OooO0O0(HttpLoggingInterceptor.Level.BASIC) }
        )
        OooO00o(timingInterceptor)
        // Timeouts
        OooO0Oo(15, TimeUnit.SECONDS)
        Oooo0OO(15, TimeUnit.SECONDS)
        // Runs after the defaults, so subclass settings are applied last.
        configure(this)
    }.OooO0OO()

    open fun commonParams(): Map<String, Any> {
        // appver drops the dots, e.g. "1.2.3" becomes 123; a name with other non-digits makes
        // toInt() throw.
        val params = hashMapOf<String, Any>(
            "brand" to DeviceUtils.getManufacturer().lowercase(Locale.getDefault()),
            "reqtime" to System.currentTimeMillis(),
            "reqAppSource" to "wxwnykq",
            "appver" to AppUtils.getAppVersionName().replace(".", "").toInt(),
            "reqimei" to "",
            "channel" to ChannelUtils.getChannel(App.CONTEXT)
        )

        // token is sent only when a non-empty login token is stored.
        if (!KvStore.getString("login_token").isNullOrEmpty()) {
            params["token"] = KvStore.getString("login_token")
        }

        return params
    }

    abstract fun configure(builder: o000000.OooO00o)

    /**
     * Each call builds its own client.
     */
    fun <S> createService(serviceClass: Class<S>, hostType: Int): S =
        oo000o.OooO0O0().apply {
            OooO0o(buildClient())
            OooO00o(OooOOOO.o0OO00O.OooO00o.OooO00o.OooO0o())
            OooO0O0(HostUrls.resolveHost(hostType))
        }
            .OooO0Oo()
            .OooO0O0(serviceClass)
}
