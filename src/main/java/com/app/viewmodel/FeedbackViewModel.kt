package com.app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.common.util.ToastUtils
import app.update.repository.FeedbackRepository
import com.data.model.Resource
import com.app.model.FeedbackBean
import com.elvaza.jkmlkj.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : BaseViewModel() {

    private val feedback = MutableLiveData<String>()

    fun getFeedback(bean: FeedbackBean) = launchUI {
        // The repository call runs on the IO dispatcher, off the launching thread.
        val result = withContext(Dispatchers.IO) {
            feedbackRepository.getFeedback(bean)
        }
        // A failure is only told in a toast: observers get no update, so the screen stays open
        // with what was typed.
        if (result is Resource.Success) {
            getFeedbackLiveData().value = result.data
        } else {
            ToastUtils.show("提交失败，请稍后重试")
        }
    }

    fun getFeedbackLiveData() = feedback
}
