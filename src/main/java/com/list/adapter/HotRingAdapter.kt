package com.list.adapter

import android.content.Context
import com.fgdgfg.bnvbgf.DISQJ
import com.hfhgvv.bnmhgf.DISRW

/** The ring rows of DISQJ with the hot list's action listener. */
class HotRingAdapter(context: Context) : DISQJ(context) {
    interface OnItemActionListener {
        fun onPlay(position: Int, bean: DISRW.Data)
        fun onItemSelected(bean: DISRW.Data)
    }

    fun setOnItemActionListener(listener: OnItemActionListener) =
        setRowListener({ listener.onPlay(it, data[it]) }, { listener.onItemSelected(data[it]) })
}
