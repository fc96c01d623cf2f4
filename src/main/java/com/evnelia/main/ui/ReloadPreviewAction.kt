/*
 * Action that reloads the home fragment's preview by calling loadPreview with true.
 */
package com.evnelia.main.ui

import com.renrarex.dfgdgc.llkjup.RingHomeFragment

class ReloadPreviewAction(
    private val fragment: RingHomeFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.loadPreview(true)
    }
}
