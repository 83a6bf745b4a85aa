/*
 * Provides a connectivity check based on the application context, and a suspend wrapper that turns
 * exceptions from a call into Result.Error. The two are independent, so a caller can check
 * isNetworkAvailable before issuing a call through safeApiCall.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.velretix.vncmjd.apddke.bamdkd.Result
import com.elneto.cnkdkd.app.App
import kotlinx.coroutines.CancellationException

object NetworkUtils {
    /**
     * 检查当前网络是否可用
     */
    fun isNetworkAvailable(): Boolean {
        val appContext = App.CONTEXT
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager?
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager?.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } else {
            // Older releases use NetworkInfo and accept only the Wi-Fi and mobile types.
            @Suppress("DEPRECATION")
            val networkInfo = connectivityManager?.activeNetworkInfo
            networkInfo != null &&
                    (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE)
        }
    }

    /**
     * 安全的 API 请求封装，自动处理异常
     */
    suspend fun <T : Any> safeApiCall(call: suspend () -> Result<T>): Result<T> {
        // Any Exception from call becomes Result.Error instead of propagating. Cancellation and
        // Throwables that are not Exceptions still propagate.
        return try {
            call()
        } catch (e: CancellationException) {
            // This is rethrown first because CancellationException is an Exception, and the catch
            // below would otherwise swallow cancellation of the calling coroutine.
            throw e
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
}
