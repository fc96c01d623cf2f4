package com.hfhgvv.bnmhgf

/** A column of the call videos with its child columns. */
class ColumnResponse(val data: DataDTO? = null) {

    class DataDTO(val cols: List<ColsDTO>? = null) {

        class ColsDTO(
            val id: String? = null,
            val name: String? = null,
            val cols: List<ColsDTO>? = null
        ) {
            /** The tab shown as chosen; not part of the server's answer. */
            var isSelected = false
        }
    }
}
