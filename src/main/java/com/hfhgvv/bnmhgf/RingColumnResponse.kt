package com.hfhgvv.bnmhgf

/** A column of the ring home with its child columns; banner columns carry an image in `simg`. */
class RingColumnResponse(val data: Data? = null) {

    class Data(val cols: List<Col>? = null) {

        class Col(
            val id: String? = null,
            val name: String? = null,
            val simg: String? = null,
            val cols: List<Col>? = null
        )
    }
}
