/*
 * Callback that plays the hot-ring entry at a fixed position and then updates the playing flags on
 * the fragment's three lists.
 */
package com.renrarex.dfgdgc.llkjup

class PlaySelectedAction(
    private val fragment: RingHomeFragment,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        fragment.currentTab = 0
        // If the entry has no audio URL, invoke returns here, after currentTab is already set to 0
        // and before any flag changes.
        fragment.playAudio(fragment.hotRingList[position].audiourl ?: return)
        // only the selected hot ring is marked as playing; the other lists are reset
        for (ringBean in fragment.hotRingList) {
            // Flags are matched by id, so every entry sharing the selected id is marked playing.
            ringBean.playing = ringBean.id == fragment.hotRingList[position].id
        }
        fragment.hotRingAdapter?.notifyDataSetChanged()
        for (ringBean in fragment.searchList) {
            ringBean.playing = false
        }
        fragment.searchResultAdapter?.notifyDataSetChanged()
        for (ringBean in fragment.ringList) {
            ringBean.playing = false
        }
    }
}
