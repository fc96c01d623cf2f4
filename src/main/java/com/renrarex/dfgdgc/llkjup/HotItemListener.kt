/*
 * Handles taps on hot-list rows. Tapping the hot row that is already playing pauses it. Any other
 * tap clears the playing markers on the rising, new and popular lists and hands HotPlayAction to
 * PermissionDialog.runWithPermission.
 */
package com.renrarex.dfgdgc.llkjup

import app.permission.util.PermissionDialog
import com.fgdgfg.bnvbgf.HotRingAdapter
import com.hfhgvv.bnmhgf.RingListResponse

class HotItemListener(val dispy: DISPY) : HotRingAdapter.OnItemListener {

    override fun onItemClick(position: Int, bean: RingListResponse.Data) {
        dispy.keepPlaying = false
        // Example: hot row 3 is playing and row 3 is tapped again, so all three checks hold and
        // playback pauses, while tapping row 4 takes the else branch.
        if (dispy.isPlayingOf() && dispy.playingList == 2 && dispy.hotIndex == position) {
            dispy.pausePlaybackOf()
            dispy.hotList.forEach { it.playing = false }
            dispy.hotAdapter?.notifyDataSetChanged()
        } else {
            // Hot flags are not cleared here because HotPlayAction resets them by id.
            dispy.risingList.forEach { it.playing = false }
            dispy.newList.forEach { it.playing = false }
            dispy.popularList.forEach { it.playing = false }
            dispy.risingAdapter?.notifyDataSetChanged()
            dispy.newAdapter?.notifyDataSetChanged()
            dispy.popularAdapter?.notifyDataSetChanged()
            PermissionDialog.runWithPermission(dispy, HotPlayAction(dispy, position))
        }
        // 2 marks the hot list as the one being played
        dispy.playingList = 2
        // Both branches record this, so the next tap is compared against it.
        dispy.hotIndex = position
    }

    override fun onSelect(bean: RingListResponse.Data) {
        dispy.selectRingOf(bean)
    }
}
