package com.evnelia.main.ui

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.renrarex.dfgdgc.llkjup.DISWF as RingFragment
import com.ys.callshow.sound.wave.R
import ud30cub2e4ub824ub824ud30c.ub2e4ud30cub2e4ub2e4.가파려다

class RefreshSearchHistoryAction(
    private val fragment: RingFragment,
) : () -> Unit {
    override fun invoke() {
        // searchHistory and searchWord must both be set, or !! throws. The word is added before
        // the list is read.
        fragment.searchHistory!!.saveKeyword(fragment.searchWord!!)
        val list = fragment.searchHistory!!.getKeywords()
        if (list.size <= 0) {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                .visibility = View.GONE
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                .visibility = View.VISIBLE
            list.가파려다()
            // The cast throws unless the list is a MutableList at runtime.
            fragment.historyAdapter?.setNewData(list as MutableList<String>)
            fragment.historyAdapter?.notifyDataSetChanged()
            fragment.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter =
                fragment.historyAdapter
        }
        fragment.ringMode = "editText"
        // Playback stops before the new search runs.
        if (fragment.isMediaPlaying()) {
            fragment.pauseMusic()
        }
        fragment.refreshSearchView()
    }
}
