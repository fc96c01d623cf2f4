/*
 * Handles taps on popular-list rows. Tapping the popular row that is already playing pauses it.
 * Any other tap clears the playing markers on the hot, rising and new lists and passes
 * PopularPlayAction to PermissionDialog.runWithPermission.
 */
package com.renrarex.dfgdgc.llkjup

import app.permission.util.PermissionDialog
import com.fgdgfg.bnvbgf.HotRingAdapter
import com.hfhgvv.bnmhgf.RingListResponse

class PopularItemListener(val dispy: DISPY) : HotRingAdapter.OnItemListener {

    override fun onItemClick(position: Int, bean: RingListResponse.Data) {
        dispy.keepPlaying = false
        // Example: popular row 2 plays and row 2 is tapped, so it pauses, and after that pause
        // isPlayingOf() fails, so the next tap on row 2 plays it again.
        if (dispy.isPlayingOf() && dispy.playingList == 5 && dispy.popularIndex == position) {
            dispy.pausePlaybackOf()
            dispy.popularList.forEach { it.playing = false }
            dispy.popularAdapter?.notifyDataSetChanged()
        } else {
            // Popular flags are left to PopularPlayAction, which resets them by id.
            dispy.hotList.forEach { it.playing = false }
            dispy.risingList.forEach { it.playing = false }
            dispy.newList.forEach { it.playing = false }
            dispy.hotAdapter?.notifyDataSetChanged()
            dispy.risingAdapter?.notifyDataSetChanged()
            dispy.newAdapter?.notifyDataSetChanged()
            PermissionDialog.runWithPermission(dispy, PopularPlayAction(dispy, position))
        }
        // 5 marks the popular list as the one being played
        dispy.playingList = 5
        dispy.popularIndex = position
    }

    override fun onSelect(bean: RingListResponse.Data) {
        dispy.selectRingOf(bean)
    }
}
