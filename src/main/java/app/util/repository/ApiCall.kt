package app.util.repository

import com.data.model.Resource

/** Runs a server call; an exception it throws becomes the error form of [Resource]. */
suspend fun <T> apiCall(call: suspend () -> Resource<T>): Resource<T> =
    try {
        call()
    } catch (e: Exception) {
        Resource.Error(e)
    }
