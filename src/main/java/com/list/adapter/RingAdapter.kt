package com.list.adapter

import android.content.Context
import com.fgdgfg.bnvbgf.DISQJ
import com.hfhgvv.bnmhgf.DISRW

/** The ring rows of DISQJ with the search list's listener. */
class RingAdapter(context: Context) : DISQJ(context) {
    interface Listener {
        fun onItemClick(position: Int, bean: DISRW.Data)
        fun onRingSelect(bean: DISRW.Data)
    }

    fun setListener(listener: Listener) =
        setRowListener({ listener.onItemClick(it, data[it]) }, { listener.onRingSelect(data[it]) })
}
