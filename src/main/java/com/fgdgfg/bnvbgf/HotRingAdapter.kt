package com.fgdgfg.bnvbgf

import android.content.Context
import com.hfhgvv.bnmhgf.DISRW

/** The ring rows of DISQJ with the rankings screen's listener. */
class HotRingAdapter(context: Context) : DISQJ(context) {
    interface OnItemListener {
        fun onItemClick(position: Int, bean: DISRW.Data)
        fun onSelect(bean: DISRW.Data)
    }

    fun setOnItemListener(listener: OnItemListener) =
        setRowListener({ listener.onItemClick(it, data[it]) }, { listener.onSelect(data[it]) })
}
