package com.renrarex.dfgdgc.llkjup

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hfhgvv.bnmhgf.DISRI
import com.ys.callshow.sound.wave.R

import kotlin.jvm.internal.Ref

import ud30cub2e4ub824ub824ud30c.ub2e4ud30cub2e4ub2e4.가파려다

/** 点击搜索历史条目 */
class HistoryItemClick(
    private val outer: DISWF,
    private val rmSearchBean: Ref.ObjectRef<DISRI>,
    private val index: Int
) : (TextView) -> Unit {

    /**
     * Runs the clicked history word as a new search. data must be non-null and hold index, and
     * searchHistory must be set, or this throws.
     */
    override fun invoke(view: TextView) {
        outer.hideKeyboard()
        // rmSearchBean is a shared Ref, so the word comes from whatever element it holds at click
        // time, not when this object was built.
        outer.searchWord = rmSearchBean.element.data!![index]
        outer.requireView().findViewById<EditText>(R.id.ring_r)
            .setText(Editable.Factory.getInstance().newEditable(rmSearchBean.element.data!![index]))
        outer.searchHistory!!.saveKeyword(rmSearchBean.element.data!![index])
        // Read after addSearchTerm, so the list shown already holds the clicked word.
        val items = outer.searchHistory!!.getKeywords()
        if (items.size > 0) {
            outer.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
            items.가파려다()
            outer.historyAdapter?.setNewData(items as MutableList<String>)
            outer.historyAdapter?.notifyDataSetChanged()
            outer.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter = outer.historyAdapter
        } else {
            outer.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
        }
        outer.ringMode = "flow"
        if (outer.isMediaPlaying()) {
            outer.pauseMusic()
        }
        outer.refreshSearchView()
    }
}
