/*
 * Forwards feedback submissions to the remote data source and returns its Result unchanged,
 * whether Success or Error.
 */
package feedback.repository

import feedback.remote.FeedbackRemoteDataSource
import com.velretix.vncmjd.apddke.FeedbackBean
import com.velretix.vncmjd.apddke.bamdkd.Result

class FeedbackRepository(private val remoteDataSource: FeedbackRemoteDataSource) {

    suspend fun feedback(bean: FeedbackBean): Result<String> {

        val result = remoteDataSource.feedback(bean)
        if (result is Result.Success) {
        }
        return result

    }

}
