package stream.common.functions

/** Receives the result of a request. */
fun interface StringUtils<T> {
    fun onResult(result: T)
}
