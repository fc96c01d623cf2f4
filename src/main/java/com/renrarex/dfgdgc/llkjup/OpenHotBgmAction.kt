/*
 * Callback that opens RingCategoryActivity with a fixed category label in the "name" extra;
 * requireActivity throws if the fragment is detached.
 */
package com.renrarex.dfgdgc.llkjup

import android.content.Intent

class OpenHotBgmAction(private val fragment: RingHomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(
            Intent(fragment.requireActivity(), RingCategoryActivity::class.java).apply {
                putExtra("name", "近期热门BGM")
            }
        )
    }
}
