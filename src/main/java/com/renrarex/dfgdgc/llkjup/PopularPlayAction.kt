/*
 * Plays popularList[position] and marks as playing every popular row whose id matches that row's
 * id.
 */
package com.renrarex.dfgdgc.llkjup

class PopularPlayAction(
    val dispy: DISPY,
    val position: Int
) : () -> Unit {

    override fun invoke() {
        dispy.playAudioOf(dispy.popularList[position].audiourl)
        dispy.popularList.forEach { it.playing = it.id == dispy.popularList[position].id }
        dispy.popularAdapter?.notifyDataSetChanged()
    }
}
