package app.net.api

import OooOOOO.oo0o0Oo.OooO00o
import OooOOOO.oo0o0Oo.OooOOO0_2
import OooOOOO.oo0o0Oo.OooOOO_2
import OooOOOO.oo0o0Oo.Oooo000
import OooOOOO.oo0o0Oo.o00Oo0
import com.core.data.api.ApiResponse
import com.velretix.vncmjd.apddke.ChannelConfig
import com.velretix.vncmjd.apddke.ConfigItem
import com.velretix.vncmjd.apddke.FeedbackBean
import com.velretix.vncmjd.apddke.LoginUser
import com.velretix.vncmjd.apddke.ProtocolInfo

/**
 * Paths are relative, so they resolve against the host from HostUrls.resolveHost.
 */
interface ApiService {
    @Oooo000("ntyyap/agmbrv/configInfo/list.json")
    suspend fun listConfigInfo(@OooO00o param: ChannelConfig): ApiResponse<ConfigItem>

    /**
     * reqimei is passed per call here, apart from the empty reqimei that commonParams adds.
     */
    @Oooo000("ntyyap/agmbrv/user/touristsRegisterOrGetInfo.json")
    suspend fun touristLogin(
        @OooO00o postContent: Map<String, Any>,
        @OooOOO0_2("reqimei") reqimei: String
    ): ApiResponse<LoginUser>


    @Oooo000("ntyyap/agmbrv/feedback/add.json")
    suspend fun addFeedback(
        @OooO00o param: FeedbackBean
    ): ApiResponse<String>


    @Oooo000("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getConfig(): ApiResponse<List<ProtocolInfo>>


    /**
     * The caller's params map is sent along with the named phoneNumber and from values.
     */
    @Oooo000("ntyyap/agmbrv/user/sendAuthSms.json")
    suspend fun sendAuthSms(
        @OooOOO_2 params: Map<String, Any>,
        @o00Oo0("phoneNumber") phoneNumber: String,
        @o00Oo0("from") from: String
    ): ApiResponse<Any?>

    @Oooo000("ntyyap/agmbrv/user/phoneLoginAccount.json")
    suspend fun phoneLogin(
        @o00Oo0("phoneNumber") phoneNumber: String,
        @o00Oo0("code") verifyCode: String,
        @OooOOO_2 params: Map<String, Any>
    ): ApiResponse<LoginUser>


}
