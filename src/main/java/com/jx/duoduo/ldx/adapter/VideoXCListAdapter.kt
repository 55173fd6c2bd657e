package com.jx.duoduo.ldx.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jx.duoduo.ldx.R
import com.jx.duoduo.ldx.bean.VideoListBean
import com.jx.duoduo.ldx.download.DownloadUtil
import com.jx.duoduo.ldx.util.MmkvUtil

/** The home grid: poster and name of each video, marked when it is the one set as call video. */
class VideoXCListAdapter : BaseQuickAdapter<VideoListBean.DataDTO, BaseViewHolder>(R.layout.item_video_list) {
    override fun convert(holder: BaseViewHolder, item: VideoListBean.DataDTO) {
        holder.setText(R.id.tv_video_title, item.nm)
        Glide.with(context).load(item.pvurl).into(holder.getView<ImageView>(R.id.iv_video_poster))
        val set = DownloadUtil.getFilePath(item.url) == MmkvUtil.getString("CallPhoneVideo")
        holder.getView<View>(R.id.tv_video_set).visibility = if (set) View.VISIBLE else View.GONE
    }
}
