/*
 * Passes SMS-code requests and phone logins straight to the remote data source with the caller's
 * headers, and returns its Result unchanged.
 */
package login.repository

import com.velretix.vncmjd.apddke.LoginUser
import com.velretix.vncmjd.apddke.bamdkd.Result
import feedback.remote.FeedbackRemoteDataSource

class LoginRepository(private val remoteDataSource: FeedbackRemoteDataSource) {

    suspend fun getSMS(headers: Map<String, Any>, phone: String, from: String): Result<Any> =
        remoteDataSource.getSMS(headers, phone, from)

    suspend fun login(headers: Map<String, Any>, phone: String, code: String): Result<LoginUser> =
        remoteDataSource.login(headers, phone, code)
}
