/*
 * Callable as a no-argument function, it sets the VideoClick preference to true and then asks the
 * DISPR to refresh.
 */
package com.sysanix.ddertg

import app.common.util.PreferenceStore

class VideoClickAction(private val dispr: DISPR) : () -> Unit {
    override fun invoke(): Unit {
        setVideoClick()
        return Unit
    }

    fun setVideoClick(){
        PreferenceStore.put("VideoClick",true)
        dispr.refresh()
    }

}
