package com.evnelia.main.ui

import com.renrarex.dfgdgc.llkjup.DISWF as RingFragment

class ReloadPreviewAction(
    private val fragment: RingFragment,
) : () -> Unit {
    /**
     * Runs as a no-argument callback, reloading the preview with true.
     */
    override fun invoke() {
        fragment.loadPreview(true)
    }
}
