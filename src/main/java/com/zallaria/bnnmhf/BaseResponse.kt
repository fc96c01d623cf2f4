package com.zallaria.bnnmhf

import network.api.exception.ApiException

data class BaseResponse<T>(
    val code: Int,
    val message: String,
    var data: T
) {
    /**
     * Only code 200 returns data; any other code throws ApiException carrying the code and
     * message.
     */
    fun apiData(): T {
        if (code != 200)
            throw ApiException(code, message)
        return data
    }
}
