package com.zallaria.bnnmhf

import network.api.exception.PermissionKt

data class BaseResponse<T>(
    val code: Int,
    val message: String,
    var data: T
) {
    /**
     * Only code 200 returns data; any other code throws PermissionKt carrying the code and
     * message.
     */
    fun apiData(): T {
        if (code != 200)
            throw PermissionKt(code, message)
        return data
    }
}
