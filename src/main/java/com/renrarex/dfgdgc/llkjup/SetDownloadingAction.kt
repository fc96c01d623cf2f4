package com.renrarex.dfgdgc.llkjup

/**
 * When invoked, sets the activity's downloading flag to true.
 */
class SetDownloadingAction(private val activity: DISPW) : () -> Unit {
    override fun invoke() {
        activity.downloadRing(true)
    }
}
