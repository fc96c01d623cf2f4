package com.fgdgfg.bnvbgf

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.callshow.sound.wave.R

/** The search history rows: the word, and a delete button that hands the word to the listener. */
class SearchHistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history) {

    interface Listener {
        fun onItemSelected(name: String)
    }

    private var deleteListener: Listener? = null

    init {
        addChildClickViewIds(R.id.tv_history_delete)
        setOnItemChildClickListener { _, _, position -> deleteListener?.onItemSelected(data[position]) }
    }

    fun setDeleteListener(listener: Listener) {
        deleteListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_history_word, item)
    }
}
