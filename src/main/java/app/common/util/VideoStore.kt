package app.common.util

import com.google.gson.Gson
import com.hfhgvv.bnmhgf.VideoListResponse

/**
 * The videos chosen as call videos, kept across restarts; the last one selected is marked.
 */
object VideoStore {
    private const val KEY = "CallVideoList"

    fun getItems(): MutableList<VideoListResponse.DataDTO> =
        Gson().fromJson(PreferenceStore.getString(KEY), Array<VideoListResponse.DataDTO>::class.java)
            ?.toMutableList() ?: ArrayList()

    /** Marks [video] selected and clears the mark of the stored ones. */
    fun select(video: VideoListResponse.DataDTO?) {
        video?.selected = true
        save(getItems().onEach { it.selected = false })
    }

    fun add(video: VideoListResponse.DataDTO?) {
        save(getItems() + (video ?: return))
    }

    private fun save(items: List<VideoListResponse.DataDTO>) {
        PreferenceStore.put(KEY, Gson().toJson(items))
    }
}
