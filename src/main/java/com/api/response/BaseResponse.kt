package com.api.response

typealias BaseResponse<T> = com.zallaria.bnnmhf.DISRG<T>
