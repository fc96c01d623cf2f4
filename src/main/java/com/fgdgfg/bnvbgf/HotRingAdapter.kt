package com.fgdgfg.bnvbgf

import android.content.Context
import com.hfhgvv.bnmhgf.RingListResponse

/** The ring rows of RingRowAdapter with the rankings screen's listener. */
class HotRingAdapter(context: Context) : RingRowAdapter(context) {
    interface OnItemListener {
        fun onItemClick(position: Int, bean: RingListResponse.Data)
        fun onSelect(bean: RingListResponse.Data)
    }

    fun setOnItemListener(listener: OnItemListener) =
        setRowListener({ listener.onItemClick(it, data[it]) }, { listener.onSelect(data[it]) })
}
