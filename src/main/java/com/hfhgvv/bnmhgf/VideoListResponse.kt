package com.hfhgvv.bnmhgf

/** A page of call videos of one column. */
class VideoListResponse(val data: List<DataDTO>? = null) {

    class DataDTO(
        val id: String? = null,
        val name: String? = null,
        val simg: String? = null,
        val url: String? = null
    ) {
        /** The video chosen as call video. */
        var selected = false
    }
}
