/*
 * Clears the call video's background once the first frame renders, so the video replaces the
 * placeholder; every info event returns true.
 */
package com.dorrario.ui

import android.graphics.Color
import android.media.MediaPlayer
import android.widget.VideoView
import com.ys.callshow.sound.wave.R

class CallVideoInfoListener(private val activity: CallActivity) : MediaPlayer.OnInfoListener {

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            activity.findViewById<VideoView>(R.id.videoView).setBackgroundColor(Color.TRANSPARENT)
        }
        return true
    }
}
