/*
 * Sends a FeedbackBean through FeedbackRepository on the IO dispatcher and publishes the returned
 * string in feedbackResult when the call succeeds.
 */
package com.lorribex.mcmksk.commdke

import androidx.lifecycle.MutableLiveData
import com.velretix.vncmjd.apddke.FeedbackBean
import com.velretix.vncmjd.apddke.bamdkd.Result
import com.lorribex.mcmksk.commdke.baddnje.LaunchScope
import feedback.repository.FeedbackRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val repository: FeedbackRepository) : LaunchScope() {

    val feedbackResult = MutableLiveData<String>()
    fun getFeedback(bean: FeedbackBean) = launchUI {
        val result =
            withContext(Dispatchers.IO) { repository.feedback(bean) }
        // Error and ErrorMessage results post nothing, so observers see no change when the call
        // fails.
        if (result is Result.Success) {
            feedbackResult.postValue(result.data)
        }

    }
}
