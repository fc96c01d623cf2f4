package com.yuijhn.mmnjhg

import android.media.MediaPlayer

/**
 * The sound of the video preview: the player that is playing and its volume.
 */
object PreviewSound {
    var player: MediaPlayer? = null

    /** 0 mutes the preview, 1 plays it at full volume. */
    fun setVolume(volume: Int) {
        player?.setVolume(volume.toFloat(), volume.toFloat())
    }
}
