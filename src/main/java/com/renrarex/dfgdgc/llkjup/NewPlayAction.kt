/*
 * Plays newList[position] and flags as playing every row whose id equals that row's id.
 */
package com.renrarex.dfgdgc.llkjup

class NewPlayAction(
    val dispy: DISPY,
    val position: Int
) : () -> Unit {

    override fun invoke() {
        dispy.playAudioOf(dispy.newList[position].audiourl)
        dispy.newList.forEach { it.playing = it.id == dispy.newList[position].id }
        dispy.newAdapter?.notifyDataSetChanged()
    }
}
