/*
 * A no-argument function that, on each invoke, uploads the current YConfig source, version and
 * channel through AppTracker, passing extra and callback along.
 */
package app.ad.play

import com.talrevo.base.data.YConfig
import com.talrevo.base.yok.YSwitchCallBack

class SwitchConfigAction(private val extra: Int, private val callback: YSwitchCallBack) :
    () -> Unit{
    override fun invoke() {
        requestSwitch()
    }
    fun requestSwitch() {
        val instance = YConfig.instance
        AppTracker.uploadChannelInfo(
            instance.appSource,
            instance.version,
            instance.channel,
            "", extra,
            callback
        )
    }
}
