/*
 * Invoked as a no-argument function, it calls the activity's downloadRing with true.
 */
package com.renrarex.dfgdgc.llkjup

import com.telderix.ui.rank.RingRankActivity

class SetDownloadingAction(private val activity: RingRankActivity) : () -> Unit {
    override fun invoke() {
        activity.downloadRing(true)
    }
}
