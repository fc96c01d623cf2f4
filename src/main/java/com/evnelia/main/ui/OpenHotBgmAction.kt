/*
 * Click action that starts HotBgmActivity from the home fragment's activity and passes a fixed
 * title string under the "name" extra.
 */
package com.evnelia.main.ui

import android.content.Intent
import com.renrarex.dfgdgc.llkjup.RingHomeFragment

class OpenHotBgmAction(
    private val fragment: RingHomeFragment,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(fragment.requireActivity(), HotBgmActivity::class.java)
        intent.putExtra("name", "近期热门BGM")
        fragment.startActivity(intent)
    }
}
