/*
 * Runs after a search. It saves the fragment's current search word into its history, then shows
 * the history list in reversed order, or hides the ll_no_search_history layout when the list is
 * empty. It then switches ringMode to "editText", pauses any playing audio and refreshes the
 * search view. It reads and writes fragment state directly, so searchHistory and searchWord must
 * be set before it runs, or the !! calls throw.
 */
package com.evnelia.main.ui

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.renrarex.dfgdgc.llkjup.RingHomeFragment
import com.ys.callshow.sound.wave.R

class RefreshSearchHistoryAction(
    private val fragment: RingHomeFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.searchHistory!!.saveKeyword(fragment.searchWord!!)
        val list = fragment.searchHistory!!.getKeywords()
        if (list.size <= 0) {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                .visibility = View.GONE
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                .visibility = View.VISIBLE
            list.reverse()
            fragment.historyAdapter?.setNewData(list)
            fragment.historyAdapter?.notifyDataSetChanged()
            fragment.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter =
                fragment.historyAdapter
        }
        fragment.ringMode = "editText"
        if (fragment.isMediaPlaying()) {
            fragment.pauseMusic()
        }
        fragment.refreshSearchView()
    }
}
