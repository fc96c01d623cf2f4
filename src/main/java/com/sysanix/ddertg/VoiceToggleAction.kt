/*
 * Callable as a no-argument function, it flips the state stored under the isNoVoice preference.
 * Each toggle sets the PreviewSound volume, swaps the iv_voice icon and then stores the new flag.
 */
package com.sysanix.ddertg

import android.widget.ImageView
import com.ys.callshow.sound.wave.R
import com.yuijhn.mmnjhg.PreviewSound
import app.common.util.PreferenceStore

class VoiceToggleAction(private val dispr: DISPR) : () -> Unit {
    override fun invoke(): Unit {
        toggleVoice()
        return Unit
    }
    fun toggleVoice(){
        try {
            // True means the last toggle set the volume to 0, so this branch sets it to 1 and
            // clears the flag; false does the reverse.
            if (PreferenceStore.getBoolean("isNoVoice"))    {
                PreviewSound.setVolume(1)
                dispr.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.yx)
                PreferenceStore.put("isNoVoice",false)
            }else{
                PreviewSound.setVolume(0)
                dispr.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.jy)
                PreferenceStore.put("isNoVoice",true)
            }

        }catch (e: Exception){

        }
    }

}
