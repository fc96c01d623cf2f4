/*
 * Binds each call video to its name, cover and badge. On every bind, the badge compares the stored
 * call video with the item's URL as StringUtils.playableUrl returns it.
 */
package com.fgdgfg.bnvbgf

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hfhgvv.bnmhgf.VideoListResponse
import com.squareup.picasso.Picasso
import com.ys.callshow.sound.wave.R
import app.common.util.PreferenceStore
import app.web.util.StringUtils

/**
 * The video cells; the cell of the call video ("CallPhoneVideo") carries a badge.
 */
class VideoAdapter : BaseQuickAdapter<VideoListResponse.DataDTO, BaseViewHolder>(R.layout.item_video) {
    override fun convert(holder: BaseViewHolder, item: VideoListResponse.DataDTO) {
        holder.setText(R.id.tv_video_name, item.name)
        val callVideo = PreferenceStore.getString("CallPhoneVideo")
        // The emptiness check stops any cell from matching while no call video is stored.
        val isCallVideo = callVideo.isNotEmpty() && callVideo == StringUtils.playableUrl(item.url)
        holder.getView<View>(R.id.tv_call_video).visibility = if (isCallVideo) View.VISIBLE else View.GONE
        val cover = holder.getView<ImageView>(R.id.iv_cover)
        // A recycled cell is cleared when there is no cover, so the previous item's image does not
        // stay.
        if (item.simg.isNullOrEmpty()) cover.setImageDrawable(null)
        else Picasso.get().load(item.simg).into(cover)
    }
}
