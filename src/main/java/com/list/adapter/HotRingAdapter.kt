package com.list.adapter

import android.content.Context
import com.fgdgfg.bnvbgf.RingRowAdapter
import com.hfhgvv.bnmhgf.RingListResponse

/** The ring rows of RingRowAdapter with the hot list's action listener. */
class HotRingAdapter(context: Context) : RingRowAdapter(context) {
    interface OnItemActionListener {
        fun onPlay(position: Int, bean: RingListResponse.Data)
        fun onItemSelected(bean: RingListResponse.Data)
    }

    fun setOnItemActionListener(listener: OnItemActionListener) =
        setRowListener({ listener.onPlay(it, data[it]) }, { listener.onItemSelected(data[it]) })
}
