/*
 * Sends feedback, requests an SMS code and logs in by phone over the remote API, turning each
 * response into a Result. Each public suspend method hands its private counterpart to
 * NetworkUtils.safeApiCall. The private method makes a new ApiClientConfig(1) service per call and
 * returns Success with the response data when the code is 200, otherwise an Error wrapping an
 * IOException built from the response message.
 */
package feedback.remote

import app.util.NetworkUtils
import app.net.api.ApiClientConfig
import com.velretix.vncmjd.apddke.FeedbackBean
import com.velretix.vncmjd.apddke.LoginUser
import com.velretix.vncmjd.apddke.bamdkd.Result
import java.io.IOException

class FeedbackRemoteDataSource{

    suspend fun feedback(bean: FeedbackBean) = NetworkUtils.safeApiCall {
        requestFeedback(bean)
    }

    private suspend fun requestFeedback(bean: FeedbackBean): Result<String> {
        val feedbackRespond = ApiClientConfig(1).service.addFeedback(bean)
        if (feedbackRespond.code == 200) {
            return Result.Success(feedbackRespond.data)
        }
        // The message is appended directly after the fixed text with no separator, so a message
        // "timeout" yields "Failed to get feedbacktimeout".
        return Result.Error(IOException("Failed to get feedback" + feedbackRespond.message))
    }

    suspend fun getSMS(headers: Map<String, Any>, phone: String, from: String) = NetworkUtils.safeApiCall {
        requestSMS(headers, phone, from)
    }

    private suspend fun requestSMS(headers: Map<String, Any>, phone: String, from: String): Result<Any> {
        val smsRespond = ApiClientConfig(1).service.sendAuthSms(headers, phone, from)
        if (smsRespond.code == 200) {
            // A null data field becomes an empty string, so a 200 response always yields a
            // non-null Success value.
            return Result.Success(smsRespond.data ?: "")
        }
        return Result.Error(IOException(smsRespond.message.toString()))
    }

    suspend fun login(headers: Map<String, Any>, phone: String, code: String) = NetworkUtils.safeApiCall {
        requestLogin(headers, phone, code)
    }

    private suspend fun requestLogin(headers: Map<String, Any>, phone: String, code: String): Result<LoginUser> {
        // Unlike sendAuthSms, phoneLogin takes the headers last, after phone and code.
        val loginRespond = ApiClientConfig(1).service.phoneLogin(phone, code, headers)
        if (loginRespond.code == 200) {
            return Result.Success(loginRespond.data)
        }
        return Result.Error(IOException(loginRespond.message.toString()))
    }

}
