/*
 * Click action that opens RingPlayerActivity from the home fragment with no extras on the intent.
 */
package com.evnelia.main.ui

import android.content.Intent
import com.renrarex.dfgdgc.llkjup.RingHomeFragment

class OpenRingPlayerAction(
    private val fragment: RingHomeFragment,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(fragment.requireContext(), RingPlayerActivity::class.java)
        fragment.startActivity(intent)
    }
}
