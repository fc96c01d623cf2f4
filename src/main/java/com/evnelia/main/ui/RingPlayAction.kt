/*
 * Plays the search result at position and marks it as the only playing item, also clearing the
 * flags in ringList and hotRingList. When audiourl is null it returns right after setting
 * currentTab to 1.
 */
package com.evnelia.main.ui

import com.renrarex.dfgdgc.llkjup.RingHomeFragment

class RingPlayAction(
    private val fragment: RingHomeFragment,
    private val position: Int,
) : () -> Unit {
    override fun invoke() {
        fragment.currentTab = 1
        fragment.playAudio(fragment.searchList[position].audiourl ?: return)

        for (i in fragment.searchList) {
            i.playing = i.id == fragment.searchList[position].id
        }
        fragment.searchResultAdapter?.notifyDataSetChanged()

        for (i in fragment.ringList) {
            i.playing = false
        }
        for (i in fragment.hotRingList) {
            i.playing = false
        }
        fragment.hotRingAdapter?.notifyDataSetChanged()
    }
}
