package com.app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.update.repository.FeedbackRepository
import com.data.model.Resource as ApiResult
import com.app.model.FeedbackBean
import com.elvaza.jkmlkj.DISVL as BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : BaseViewModel() {

    private val feedback = MutableLiveData<String>()

    fun getFeedback(bean: FeedbackBean) = launchUI {
        // The repository call runs on the IO dispatcher, off the launching thread.
        val result = withContext(Dispatchers.IO) {
            feedbackRepository.getFeedback(bean)
        }
        // Failures are dropped, so observers keep the previous value and get no update.
        if (result is ApiResult.Success) {
            getFeedbackLiveData().value = result.data
        }
    }

    fun getFeedbackLiveData() = feedback
}
