/*
 * Function object that, when invoked, calls downloadAudioOf(true) on its DISPY.
 */
package com.renrarex.dfgdgc.llkjup

class EnableDownloadAction(val dispy: DISPY) : () -> Unit {

    override fun invoke() {
        dispy.downloadAudioOf(true)
    }
}
