package app.data.local.storage

import com.jx.duoduo.ldx.util.MmkvUtil

/** Settings the user switches on the settings screen, kept in MMKV. */
class DataStorageManager private constructor() {

    fun getIsShowWeekend(): Boolean = MmkvUtil.getBoolean(KEY_SHOW_WEEKEND)

    fun setIsShodWeekend(show: Boolean) {
        MmkvUtil.set(KEY_SHOW_WEEKEND, show)
    }

    companion object {
        private const val KEY_SHOW_WEEKEND = "isShowWeekend"
        private val INSTANCE = DataStorageManager()

        fun instance(): DataStorageManager = INSTANCE
    }
}
