package com.renrarex.dfgdgc.llkjup

import app.permission.util.requestPermission
import com.list.adapter.HotRingAdapter
import com.model.bean.RingListResponse

class SongActionListener(private val fragment: RingHomeFragment) : HotRingAdapter.OnItemActionListener {

    override fun onPlay(position: Int, bean: RingListResponse.Data) {
        RingHomeFragment.setUserPaused(fragment, false)
        // tapping the item that is already playing pauses it
        if (RingHomeFragment.isMediaPlaying(fragment) && RingHomeFragment.getRingIndex(fragment) == position) {
            RingHomeFragment.pauseMusic(fragment)
            for (ringBean in RingHomeFragment.getHotRingList(fragment)) {
                ringBean.playing = false
            }
            RingHomeFragment.getHotRingAdapter(fragment)?.notifyDataSetChanged()
        } else {
            // Playback runs only through PlaySelectedAction, which is handed to requestPermission.
            requestPermission(fragment.requireActivity(), PlaySelectedAction(fragment, position))
        }
        // The index is stored in both branches, so tapping the same item again while it plays
        // takes the pause branch.
        RingHomeFragment.setRingIndex(fragment, position)
    }

    override fun onItemSelected(bean: RingListResponse.Data) {
        RingHomeFragment.selectRing(fragment, bean)
    }
}
