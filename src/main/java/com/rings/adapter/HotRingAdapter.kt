package com.rings.adapter

import android.content.Context
import com.fgdgfg.bnvbgf.DISQJ
import com.hfhgvv.bnmhgf.DISRW

/** The ring rows of DISQJ with the rank list's listener. */
class HotRingAdapter(context: Context) : DISQJ(context) {
    interface OnItemListener {
        fun onPlayClick(position: Int, bean: DISRW.Data)
        fun onItemClick(bean: DISRW.Data)
    }

    fun setOnItemListener(listener: OnItemListener) =
        setRowListener({ listener.onPlayClick(it, data[it]) }, { listener.onItemClick(data[it]) })
}
