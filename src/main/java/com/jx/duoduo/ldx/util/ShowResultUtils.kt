package com.jx.duoduo.ldx.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jx.duoduo.ldx.bean.VideoListBean
import com.jx.duoduo.ldx.download.DownloadUtil

/**
 * History of the videos set as call video, kept in MMKV as a JSON list, oldest first (the history
 * screen reverses it to show the newest first). One entry per video id.
 */
object ShowResultUtils {
    private const val KEY = "CallVideoHistory"
    private val gson = Gson()

    /** A fresh copy of the stored history, oldest first. */
    fun getHistoryList(): MutableList<VideoListBean.DataDTO> {
        val json = MmkvUtil.getString(KEY)
        if (json.isEmpty()) return ArrayList()
        val type = object : TypeToken<ArrayList<VideoListBean.DataDTO>>() {}.type
        return gson.fromJson<ArrayList<VideoListBean.DataDTO>>(json, type) ?: ArrayList()
    }

    /** Adds the video as the newest entry; an older entry with the same id is dropped. */
    fun insertHistory(dto: VideoListBean.DataDTO) {
        val list = getHistoryList()
        list.removeAll { it.id == dto.id }
        list.add(dto)
        save(list)
    }

    /** The id of the history entry whose downloaded file is [path] (the value stored as "CallPhoneVideo"). */
    fun findIdByUrl(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        return getHistoryList().firstOrNull { DownloadUtil.getFilePath(it.url) == path }?.id
    }

    fun findHistoryById(id: String): VideoListBean.DataDTO? = getHistoryList().firstOrNull { it.id == id }

    fun deleteHistory(dto: VideoListBean.DataDTO?) {
        if (dto == null) return
        val list = getHistoryList()
        if (list.removeAll { it.id == dto.id }) {
            save(list)
        }
    }

    private fun save(list: List<VideoListBean.DataDTO>) {
        MmkvUtil.set(KEY, gson.toJson(list))
    }
}
