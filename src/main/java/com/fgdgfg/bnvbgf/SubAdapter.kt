/*
 * Binds each column to a tab label. The selection lives in each item's isSelected flag, so whoever
 * changes that flag must notify the adapter for the tab to redraw.
 */
package com.fgdgfg.bnvbgf

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hfhgvv.bnmhgf.ColumnResponse
import com.ys.callshow.sound.wave.R

/**
 * The column tabs of the call videos; the selected one is coloured and bold.
 */
class SubAdapter : BaseQuickAdapter<ColumnResponse.DataDTO.ColsDTO, BaseViewHolder>(R.layout.item_sub) {
    override fun convert(holder: BaseViewHolder, item: ColumnResponse.DataDTO.ColsDTO) {
        val name = holder.getView<TextView>(R.id.tv_sub_name)
        name.text = item.name
        name.setTextColor(ContextCompat.getColor(context, if (item.isSelected) R.color.tab_selected else R.color.tab_normal))
        // Fake bold is drawn by the paint, so the label's typeface stays the same.
        name.paint.isFakeBoldText = item.isSelected
    }
}
