package com.hfhgvv.bnmhgf

/** A page of rings. */
class RingListResponse(val data: List<Data>? = null) {

    class Data(
        val id: String? = null,
        val title: String? = null,
        val singer: String? = null,
        val audiourl: String? = null
    ) {
        /** Set while the ring's preview plays; not part of the server's answer. */
        var playing = false
    }
}
