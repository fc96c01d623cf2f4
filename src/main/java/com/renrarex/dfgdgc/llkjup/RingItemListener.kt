/*
 * Handles ring-list row events for the rank activity by reading and writing its playback fields
 * directly. Download taps go to playRing.
 */
package com.renrarex.dfgdgc.llkjup

import app.permission.util.PermissionHelper
import com.fgdgfg.bnvbgf.RingRowAdapter
import com.hfhgvv.bnmhgf.RingListResponse
import com.telderix.ui.rank.RingRankActivity

// Clicking the playing item stops it; any other item is played after the permission check.
class RingItemListener(private val activity: RingRankActivity) : RingRowAdapter.Listener {
    override fun onItemClick(position: Int, bean: RingListResponse.Data) {
        // isPaused is cleared on every click, whichever branch follows.
        activity.isPaused = false
        if (activity.isPlaying && activity.playingPosition == position) {
            activity.pausePlayback()
            val it = activity.ringList.iterator()
            while (it.hasNext()) {
                it.next().playing = false
            }
            activity.adapter?.notifyDataSetChanged()
        } else {
            PermissionHelper.withPermission(activity) {
                activity.preparePlayer(activity.ringList[position].audiourl)
                val it = activity.ringList.iterator()
                while (it.hasNext()) {
                    val item = it.next()
                    // Flags are matched by id, so rows sharing the clicked id all show as playing.
                    item.playing = item.id == activity.ringList[position].id
                }
                activity.adapter?.notifyDataSetChanged()
            }
        }
        // This is set immediately on both branches, even while the permission block is still
        // pending.
        activity.playingPosition = position
    }

    override fun onItemDownload(bean: RingListResponse.Data) {
        activity.playRing(bean)
    }
}
