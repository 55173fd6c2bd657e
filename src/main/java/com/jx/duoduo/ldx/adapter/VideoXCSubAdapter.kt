/*
 * Binds category entries to item_video_sub rows; the highlight comes only from each entry's
 * selected flag, which the adapter reads but never changes.
 */
package com.jx.duoduo.ldx.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jx.duoduo.ldx.R
import com.jx.duoduo.ldx.bean.VideoSubBean

/** The home category bar: one name per category, the selected one highlighted. */
class VideoXCSubAdapter : BaseQuickAdapter<VideoSubBean.DataDTO.ColsDTO, BaseViewHolder>(R.layout.item_video_sub) {
    override fun convert(holder: BaseViewHolder, item: VideoSubBean.DataDTO.ColsDTO) {
        val name = holder.getView<TextView>(R.id.tv_sub_name)
        name.text = item.name
        // The selected state drives any selector in the layout, while the colour is set outright,
        // so both follow the same flag.
        name.isSelected = item.selected
        name.setTextColor(ContextCompat.getColor(context, if (item.selected) R.color.home_sub_selected else R.color.home_sub_normal))
    }
}
