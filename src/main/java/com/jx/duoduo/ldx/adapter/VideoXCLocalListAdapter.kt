/*
 * Fills item_local_video rows from VideoInfo entries with a length text and a frame of the video
 * loaded by Glide.
 */
package com.jx.duoduo.ldx.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.callshow.core.phone.call.TimeFormatter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jx.duoduo.ldx.R
import com.jx.duoduo.ldx.bean.VideoInfo

/** Grid of local videos: a frame of each video and its length. */
class VideoXCLocalListAdapter : BaseQuickAdapter<VideoInfo, BaseViewHolder>(R.layout.item_local_video) {

    override fun convert(holder: BaseViewHolder, item: VideoInfo) {
        // duration is in milliseconds and integer division drops the fraction: 65900 ms gives 65
        // s, which shows as "01:05".
        holder.setText(R.id.tv_local_duration, TimeFormatter.format(item.duration / 1000))
        // Glide is given the content URI directly and decodes a still frame from the video.
        Glide.with(context).load(item.contentUri).into(holder.getView<ImageView>(R.id.iv_local_cover))
    }
}
