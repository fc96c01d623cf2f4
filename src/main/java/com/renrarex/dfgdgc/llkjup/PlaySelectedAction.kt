package com.renrarex.dfgdgc.llkjup

class PlaySelectedAction(
    private val fragment: RingHomeFragment,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        RingHomeFragment.setCurrentTab(fragment, 0)
        // position must be a valid index into the hot ring list at the time this runs, or the
        // lookup throws.
        RingHomeFragment.playAudio(fragment, RingHomeFragment.getHotRingList(fragment)[position].audiourl)
        // only the selected hot ring is marked as playing; the other lists are reset
        for (ringBean in RingHomeFragment.getHotRingList(fragment)) {
            // Matching is by id, so every entry sharing the selected id is marked playing.
            ringBean.playing = ringBean.id == RingHomeFragment.getHotRingList(fragment)[position].id
        }
        RingHomeFragment.getHotRingAdapter(fragment)?.notifyDataSetChanged()
        for (ringBean in RingHomeFragment.getSearchList(fragment)) {
            ringBean.playing = false
        }
        RingHomeFragment.getSearchAdapter(fragment)?.notifyDataSetChanged()
        for (ringBean in RingHomeFragment.getRingList(fragment)) {
            ringBean.playing = false
        }
    }
}
