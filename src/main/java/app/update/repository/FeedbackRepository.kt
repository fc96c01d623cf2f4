/*
 * Passes a feedback bean straight to UpdateRepository.feedback and returns its Resource unchanged.
 */
package app.update.repository

import com.data.model.FeedbackBean
import com.data.model.Resource

class FeedbackRepository(private val updateRepository: UpdateRepository) {
    suspend fun getFeedback(bean: FeedbackBean): Resource<String> = updateRepository.feedback(bean)
}
