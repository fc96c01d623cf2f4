/*
 * Adapts RingRowAdapter's row taps to a listener that gets the tapped item: the play mark reaches
 * onItemClick with its position, and the set-ring button reaches onRingSelect.
 */
package com.list.adapter

import android.content.Context
import com.fgdgfg.bnvbgf.RingRowAdapter
import com.hfhgvv.bnmhgf.RingListResponse

/** The ring rows of RingRowAdapter with the search list's listener. */
class RingAdapter(context: Context) : RingRowAdapter(context) {
    interface Listener {
        fun onItemClick(position: Int, bean: RingListResponse.Data)
        fun onRingSelect(bean: RingListResponse.Data)
    }

    fun setListener(listener: Listener) =
        setRowListener({ listener.onItemClick(it, data[it]) }, { listener.onRingSelect(data[it]) })
}
