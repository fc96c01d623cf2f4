package stream.common.functions

/** Receives the result of a request. */
fun interface ResultCallback<T> {
    fun onResult(result: T)
}
