package com.hfhgvv.bnmhgf

/**
 * A page of rings. Every `RingListResponse` of the code is this class.
 */
class RingListResponse(val data: List<Data>? = null) {

    class Data(
        val id: String? = null,
        val title: String? = null,
        val singer: String? = null,
        val audiourl: String? = null
    ) {
        /** Set while the ring's preview plays; not part of the server's answer. */
        var isPlaying = false

        /** The same flag under the name the list listeners use. */
        @get:JvmName("getPlayingFlag")
        @set:JvmName("setPlayingFlag")
        var playing: Boolean
            get() = isPlaying
            set(value) {
                isPlaying = value
            }
    }
}
