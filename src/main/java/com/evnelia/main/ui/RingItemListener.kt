/*
 * Listener for the search result rows. Tapping the row that is already playing pauses it and
 * clears every search item's playing flag. Tapping any other row asks for permission and gives
 * RingPlayAction the position to play. Selection is passed on to the fragment.
 */
package com.evnelia.main.ui

import app.permission.util.requestPermission
import com.hfhgvv.bnmhgf.RingListResponse
import com.list.adapter.RingAdapter
import com.renrarex.dfgdgc.llkjup.RingHomeFragment

class RingItemListener(
    private val fragment: RingHomeFragment,
) : RingAdapter.Listener {
    override fun onItemClick(position: Int, bean: RingListResponse.Data) {
        if (fragment.isMediaPlaying() && fragment.searchPlayingIndex == position) {
            fragment.pauseMusic()
            for (i in fragment.searchList) {
                i.playing = false
            }
            fragment.searchResultAdapter?.notifyDataSetChanged()
        } else {
            requestPermission(
                fragment.requireActivity(),
                RingPlayAction(fragment, position),
            )
        }
        // Set in both branches, so the next tap on this row counts as a pause.
        fragment.searchPlayingIndex = position
    }

    override fun onRingSelect(bean: RingListResponse.Data) {
        fragment.selectRing(bean)
    }
}
