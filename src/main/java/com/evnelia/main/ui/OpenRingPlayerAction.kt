package com.evnelia.main.ui

import android.content.Intent
import com.renrarex.dfgdgc.llkjup.DISWF as RingFragment

class OpenRingPlayerAction(
    private val fragment: RingFragment,
) : () -> Unit {
    /**
     * No-argument callback that opens RingPlayerActivity without extras.
     */
    override fun invoke() {
        val intent = Intent(fragment.requireContext(), RingPlayerActivity::class.java)
        fragment.startActivity(intent)
    }
}
