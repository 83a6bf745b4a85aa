/*
 * Declares the backend calls as suspend Retrofit POST endpoints whose JSON replies the Gson
 * converter turns into ApiResponse objects. Callers get the service from ApiClientConfig, so each
 * call passes through that client's interceptors and cookie jar, and common params are never
 * passed here.
 */
package app.net.api

import com.core.data.api.ApiResponse
import com.velretix.vncmjd.apddke.ChannelConfig
import com.velretix.vncmjd.apddke.ConfigItem
import com.velretix.vncmjd.apddke.FeedbackBean
import com.velretix.vncmjd.apddke.LoginUser
import com.velretix.vncmjd.apddke.ProtocolInfo
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths are relative, so they resolve against the host from HostUrls.resolveHost. The maps keep
 * Map<String, Object> in their signatures, as Retrofit refuses wildcard parameter types.
 */
@JvmSuppressWildcards
interface ApiService {
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun listConfigInfo(@Body param: ChannelConfig): ApiResponse<ConfigItem>

    /**
     * The device id goes in the reqimei header on this call only; the common params also carry an
     * empty reqimei entry.
     */
    @POST("ntyyap/agmbrv/user/touristsRegisterOrGetInfo.json")
    suspend fun touristLogin(
        @Body postContent: Map<String, Any>,
        @Header("reqimei") reqimei: String
    ): ApiResponse<LoginUser>


    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun addFeedback(
        @Body param: FeedbackBean
    ): ApiResponse<String>


    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getConfig(): ApiResponse<List<ProtocolInfo>>


    /**
     * HeaderMap values are sent as header strings through toString, while the phone number and
     * source go in the query string.
     */
    @POST("ntyyap/agmbrv/user/sendAuthSms.json")
    suspend fun sendAuthSms(
        @HeaderMap params: Map<String, Any>,
        @Query("phoneNumber") phoneNumber: String,
        @Query("from") from: String
    ): ApiResponse<Any?>

    @POST("ntyyap/agmbrv/user/phoneLoginAccount.json")
    suspend fun phoneLogin(
        @Query("phoneNumber") phoneNumber: String,
        @Query("code") verifyCode: String,
        @HeaderMap params: Map<String, Any>
    ): ApiResponse<LoginUser>


}
