package com.fgdgfg.bnvbgf

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hfhgvv.bnmhgf.RingListResponse
import com.ys.callshow.sound.wave.R

/**
 * The ring rows of every ring list: title, singer, a play/pause mark and a set-ring button. The
 * other row adapters of the code are this one with their own listener.
 */
open class RingRowAdapter(context: Context) : BaseQuickAdapter<RingListResponse.Data, BaseViewHolder>(R.layout.item_ring) {

    interface OnRingClickListener {
        fun onPlay(position: Int)
        fun onSetRing(position: Int)
    }

    interface Listener {
        fun onItemClick(position: Int, bean: RingListResponse.Data)
        fun onItemDownload(bean: RingListResponse.Data)
    }

    private var ringClickListener: OnRingClickListener? = null

    init {
        addChildClickViewIds(R.id.iv_ring_play, R.id.tv_set_ring)
        setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_ring_play) {
                ringClickListener?.onPlay(position)
            } else {
                ringClickListener?.onSetRing(position)
            }
        }
    }

    fun setOnRingClickListener(listener: OnRingClickListener) {
        ringClickListener = listener
    }

    /** Hands the tapped row on as (play, set) to a listener of another shape. */
    protected fun setRowListener(onPlay: (Int) -> Unit, onSetRing: (Int) -> Unit) {
        setOnRingClickListener(object : OnRingClickListener {
            override fun onPlay(position: Int) = onPlay(position)
            override fun onSetRing(position: Int) = onSetRing(position)
        })
    }

    fun setListener(listener: Listener) =
        setRowListener({ listener.onItemClick(it, data[it]) }, { listener.onItemDownload(data[it]) })

    override fun convert(holder: BaseViewHolder, item: RingListResponse.Data) {
        holder.setText(R.id.tv_ring_title, item.title)
            .setText(R.id.tv_ring_singer, item.singer)
            .setImageResource(R.id.iv_ring_play, if (item.playing) R.mipmap.ring_pause else R.mipmap.ring_play)
    }
}
