package network.api.exception

/** A server answer whose code is not 200 (see BaseResponse.apiData). */
class ApiException(val code: Int, message: String?) : Exception(message)
