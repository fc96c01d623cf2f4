package app.common.util

import com.hfhgvv.bnmhgf.VideoListResponse
import core.data.local.cache.util.AppUtils

/**
 * The videos chosen as call videos, kept across restarts; the last one selected is marked.
 */
object VideoStore {
    private const val KEY = "CallVideoList"

    fun getItems(): MutableList<VideoListResponse.DataDTO> =
        AppUtils.getInstance().getData<MutableList<VideoListResponse.DataDTO>>(KEY) ?: ArrayList()

    /** Marks [video] selected and clears the mark of the stored ones. */
    fun select(video: VideoListResponse.DataDTO?) {
        video?.selected = true
        save(getItems().onEach { it.selected = false })
    }

    fun add(video: VideoListResponse.DataDTO?) {
        save(getItems() + (video ?: return))
    }

    private fun save(items: List<VideoListResponse.DataDTO>) {
        AppUtils.getInstance().putData(KEY, items)
    }
}
