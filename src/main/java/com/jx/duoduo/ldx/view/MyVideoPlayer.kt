package com.jx.duoduo.ldx.view

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.jx.duoduo.ldx.util.MmkvUtil

/** The pager's player: JzvdStd that plays muted while the saved "isNoVoice" flag is on. */
class MyVideoPlayer(context: Context, attrs: AttributeSet?) : JzvdStd(context, attrs) {

    companion object {
        /** 0 mutes the playing video, 1 turns its sound on. */
        @JvmStatic
        fun setVolume(volume: Int) {
            Jzvd.CURRENT_JZVD?.mediaInterface?.setVolume(volume.toFloat(), volume.toFloat())
        }
    }

    override fun onPrepared() {
        super.onPrepared()
        setVolume(if (MmkvUtil.getBoolean("isNoVoice")) 0 else 1)
    }
}
