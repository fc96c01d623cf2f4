/*
 * Callback that calls the fragment's loadPreview with false when invoked.
 */
package com.renrarex.dfgdgc.llkjup

class HideDownloadAction(private val fragment: RingHomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.loadPreview(false)
    }
}
