package com.renrarex.dfgdgc.llkjup

import android.content.Intent

/** 打开抖音收藏热歌 */
class OpenFavoritesAction(private val outer: DISWF) : () -> Unit {
    override fun invoke() {
        // Must run while outer can supply an activity, since the intent is built from
        // requireActivity().
        val intent = Intent(outer.requireActivity(), DISPW::class.java)
        intent.putExtra("name", "抖音收藏热歌")
        outer.startActivity(intent)
    }
}
