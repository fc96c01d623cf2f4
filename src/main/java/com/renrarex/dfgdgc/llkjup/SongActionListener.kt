/*
 * Handles play and select events from the hot-ring list. A play tap on the ring that is already
 * playing pauses it and clears the flags. Any other play tap passes a PlaySelectedAction to
 * requestPermission. Selection goes straight to selectRing.
 */
package com.renrarex.dfgdgc.llkjup

import app.permission.util.requestPermission
import com.list.adapter.HotRingAdapter
import com.hfhgvv.bnmhgf.RingListResponse

class SongActionListener(private val fragment: RingHomeFragment) : HotRingAdapter.OnItemActionListener {

    override fun onPlay(position: Int, bean: RingListResponse.Data) {
        fragment.userPaused = false
        // tapping the item that is already playing pauses it
        if (fragment.isMediaPlaying() && fragment.ringIndex == position) {
            fragment.pauseMusic()
            for (ringBean in fragment.hotRingList) {
                ringBean.playing = false
            }
            fragment.hotRingAdapter?.notifyDataSetChanged()
        } else {
            requestPermission(fragment.requireActivity(), PlaySelectedAction(fragment, position))
        }
        // Stored in both branches, so the next tap on the same position is seen as a tap on the
        // current ring.
        fragment.ringIndex = position
    }

    override fun onItemSelected(bean: RingListResponse.Data) {
        fragment.selectRing(bean)
    }
}
