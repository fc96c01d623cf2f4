/*
 * Turns a tap on a history entry into a search: the word at index in the shared HotWordResponse
 * fills searchWord and the search box, is saved to history, the history list is redrawn, ringMode
 * becomes "flow", playing media pauses, then the search view refreshes.
 */
package com.renrarex.dfgdgc.llkjup

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hfhgvv.bnmhgf.HotWordResponse
import com.ys.callshow.sound.wave.R

import kotlin.jvm.internal.Ref

/** 点击搜索历史条目 */
class HistoryItemClick(
    private val outer: RingHomeFragment,
    private val rmSearchBean: Ref.ObjectRef<HotWordResponse>,
    private val index: Int
) : (TextView) -> Unit {

    override fun invoke(view: TextView) {
        outer.hideKeyboard()
        // data and searchHistory are force-unwrapped, so a null list, a null history or an index
        // outside data throws instead of skipping the click.
        outer.searchWord = rmSearchBean.element.data!![index]
        outer.requireView().findViewById<EditText>(R.id.ring_r)
            .setText(Editable.Factory.getInstance().newEditable(rmSearchBean.element.data!![index]))
        outer.searchHistory!!.saveKeyword(rmSearchBean.element.data!![index])
        // Read after saveKeyword, so the list shown already holds the clicked word.
        val items = outer.searchHistory!!.getKeywords()
        if (items.size > 0) {
            outer.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
            // Reverses the list in place, so the adapter shows it in the opposite order to
            // getKeywords.
            items.reverse()
            outer.historyAdapter?.setNewData(items)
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
