/*
 * Turns RingRowAdapter's index-based row callbacks into OnItemListener calls. It looks up the
 * row's RingListResponse.Data in data by that index before calling onPlayClick or onItemClick.
 */
package com.rings.adapter

import android.content.Context
import com.fgdgfg.bnvbgf.RingRowAdapter
import com.hfhgvv.bnmhgf.RingListResponse

/** The ring rows of RingRowAdapter with the rank list's listener. */
class HotRingAdapter(context: Context) : RingRowAdapter(context) {
    interface OnItemListener {
        fun onPlayClick(position: Int, bean: RingListResponse.Data)
        fun onItemClick(bean: RingListResponse.Data)
    }

    fun setOnItemListener(listener: OnItemListener) =
        setRowListener({ listener.onPlayClick(it, data[it]) }, { listener.onItemClick(data[it]) })
}
