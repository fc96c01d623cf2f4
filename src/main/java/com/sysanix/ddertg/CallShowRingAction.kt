/*
 * Listener for a confirm dialog that saves the selected video's URL as the ring preference and,
 * for the "call" type, also makes it the call video. It reads the selected video and the call type
 * from the DISPR, writes values to PreferenceStore, adds the video to VideoStore if needed,
 * refreshes the DISPR and then broadcasts a "setCallPhone" event.
 */
package com.sysanix.ddertg

import com.hfhgvv.bnmhgf.EventMessage

import org.greenrobot.eventbus.EventBus

import app.web.util.StringUtils
import app.dialog.util.ConfirmDialog
import app.common.util.PreferenceStore
import app.common.util.VideoStore

class CallShowRingAction(private val dispr: DISPR) : ConfirmDialog.OnActionListener {
    override fun onAction() {
        val dto =dispr.getSelectedVideo()
        // This write happens before the branch, so it runs for every call type.
        PreferenceStore.put("CallShowRing", StringUtils.safeUrl(dto?.url))
        val callType = dispr.getCallType()
        // Only "call" does more work; "ring" and any other value end after the write above.
        when (callType){
            "ring" ->{}
            "call" ->{
                // Adds the selected video to the stored list when it is not there yet
                val isExsits = VideoStore.getItems().any { it.id == dispr.getSelectedVideo()?.id }
                if (!isExsits)  {
                    // The video's selected flag is cleared before it goes to VideoStore.select and
                    // then VideoStore.add.
                    dispr.getSelectedVideo()?.selected = false
                    val selected = dispr.getSelectedVideo()
                    VideoStore.select(selected)
                    VideoStore.add(selected)
                }
                PreferenceStore.put("CallPhoneVideo", StringUtils.playableUrl(dispr.getSelectedVideo()?.url))
                // The preferences are written and the DISPR refreshed before the event is posted,
                // so subscribers read the new values.
                PreferenceStore.put("VideoClick",false)
                dispr.refresh()
                EventBus.getDefault().post(EventMessage.getInstance("setCallPhone"))
            }
        }
    }
}
