/*
 * Plays hotList[position] and flags as playing every row whose id equals that row's id.
 */
package com.renrarex.dfgdgc.llkjup

class HotPlayAction(
    val dispy: DISPY,
    val position: Int
) : () -> Unit {

    override fun invoke() {
        dispy.playAudioOf(dispy.hotList[position].audiourl)
        dispy.hotList.forEach { it.playing = it.id == dispy.hotList[position].id }
        dispy.hotAdapter?.notifyDataSetChanged()
    }
}
