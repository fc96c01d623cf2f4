package com.data.model

/** The result of a server call: its data, or the exception that stopped it. */
sealed class Resource<out T> {
    class Success<out T>(val data: T) : Resource<T>()

    class Error(val exception: Exception) : Resource<Nothing>()
}
