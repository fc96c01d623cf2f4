/*
 * Click action that opens RingCategoryActivity from the fragment's context; requireContext throws
 * if the fragment is not attached.
 */
package com.evnelia.main.ui

import android.content.Intent
import com.renrarex.dfgdgc.llkjup.RingHomeFragment

class OpenRingCategoryAction(
    private val fragment: RingHomeFragment,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(fragment.requireContext(), RingCategoryActivity::class.java)
        fragment.startActivity(intent)
    }
}
