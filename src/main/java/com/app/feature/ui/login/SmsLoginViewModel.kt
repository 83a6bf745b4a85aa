/*
 * Runs SMS-code login: each action calls the repository on the IO dispatcher, then publishes the
 * outcome to LiveData. Successes go to sendSmsResult or loginResult, and failures from either call
 * go to errorMessage.
 */
package com.app.feature.ui.login

import androidx.lifecycle.MutableLiveData
import com.velretix.vncmjd.apddke.LoginUser
import com.velretix.vncmjd.apddke.bamdkd.Result
import com.lorribex.mcmksk.commdke.baddnje.LaunchScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import login.repository.LoginRepository

class SmsLoginViewModel(
    private val repository: LoginRepository
) : LaunchScope() {

    val sendSmsResult = MutableLiveData<Any>()
    val loginResult = MutableLiveData<LoginUser>()

    /**
     * Shared by getSMS and login, so observers cannot tell which call failed.
     */
    val errorMessage = MutableLiveData<String>()

    fun getSMS(headers: Map<String, Any>, phone: String, from: String) = launchUI {
        val result = withContext(Dispatchers.IO) {
            repository.getSMS(headers, phone, from)
        }

        if (result is Result.Success) {
            // A null payload becomes an empty string, so observers still get a value.
            sendSmsResult.value = result.data ?: ""
        } else if (result is Result.Error){
            errorMessage.value = result.exception.message
        }
    }

    fun login(headers: Map<String, Any>,phone:String,code:String) = launchUI {
        val result = withContext(Dispatchers.IO) {
            repository.login(headers,phone,code)
        }

        // An outcome that is neither Success nor Error leaves all LiveData unchanged.
        if (result is Result.Success) {
            loginResult.value = result.data
        } else if (result is Result.Error) {
            errorMessage.value = result.exception.message
        }
    }
}
