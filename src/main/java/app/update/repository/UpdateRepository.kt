/*
 * Turns two remote calls, the update-status check and the feedback submission, into Resource
 * results. The public methods pass apiCall a lambda that invokes updateStatu or requestFeedback.
 * Each of those methods builds a service through ServiceFactory(1), sends its body and maps the
 * response code to Success or Error.
 */
package app.update.repository

import app.network.repository.ServiceFactory
import app.util.repository.apiCall
import com.zallaria.bnnmhf.BaseResponse
import com.data.model.UpdateStatusBody
import com.data.model.UpdateInfo
import com.data.model.Resource
import com.data.model.FeedbackBean
import java.io.IOException

class UpdateRepository {
    suspend fun getUpdateStatu(body: UpdateStatusBody): Resource<UpdateInfo> =
        apiCall {
            updateStatu(body)
        }

    suspend fun feedback(bean: FeedbackBean): Resource<String> =
        apiCall {
            requestFeedback(bean)
        }


    suspend fun updateStatu(statusRequest: UpdateStatusBody): Resource<UpdateInfo> {
        val response: BaseResponse<UpdateInfo> = ServiceFactory(1).create().updateStatu(statusRequest)
        // Only exactly 200 counts as success, so a 201 or 500 response takes the Error branch.
        if (response.code == 200) {
            return Resource.Success(response.data)
        } else {
            return Resource.Error(IOException("Failed to ${response.message}"))
        }

    }

    suspend fun requestFeedback(feedbackRequest: FeedbackBean): Resource<String> {
        // A new service is created on every call rather than kept in a field.
        val response: BaseResponse<String> = ServiceFactory(1).create().feedback(feedbackRequest)
        if (response.code == 200) {
            return Resource.Success(response.data)
        } else {
            // The server message is wrapped in an IOException instead of being thrown, so callers
            // must check the Error branch.
            return Resource.Error(IOException("Failed to get feedback${response.message}"))
        }

    }

}
