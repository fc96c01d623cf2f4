package com.renrarex.dfgdgc.llkjup

/**
 * When invoked, clears the activity's downloading flag.
 */
class ClearDownloadingAction(private val activity: DISPW) : () -> Unit {
    override fun invoke() {
        activity.downloadRing(false)
    }
}
