/*
 * Function object that, when invoked, calls downloadAudioOf(false) on its DISPY.
 */
package com.renrarex.dfgdgc.llkjup

class DisableDownloadAction(val dispy: DISPY) : () -> Unit {

    override operator fun invoke() {
        dispy.downloadAudioOf(false)
    }
}
