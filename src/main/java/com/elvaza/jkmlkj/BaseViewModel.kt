/*
 * Base ViewModel whose launchUI starts coroutines tied to the ViewModel's lifetime.
 */
package com.elvaza.jkmlkj

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel(), LifecycleObserver {

    fun launchUI(
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        // viewModelScope runs on the main dispatcher and cancels the returned Job when the
        // ViewModel is cleared.
        return viewModelScope.launch { block() }
    }
}
