/*
 * Starts RingRankActivity from the fragment's host activity, passing the fixed ranking title in
 * the "name" extra; requireActivity throws if the fragment is detached.
 */
package com.renrarex.dfgdgc.llkjup

import android.content.Intent
import com.telderix.ui.rank.RingRankActivity

/** 打开抖音收藏热歌 */
class OpenFavoritesAction(private val outer: RingHomeFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(outer.requireActivity(), RingRankActivity::class.java)
        intent.putExtra("name", "抖音收藏热歌")
        outer.startActivity(intent)
    }
}
