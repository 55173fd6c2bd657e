package com.jx.duoduo.ldx.core

import com.jx.duoduo.ldx.bean.VideoListBean
import com.jx.duoduo.ldx.download.DownloadUtil
import com.jx.duoduo.ldx.util.MmkvUtil
import com.jx.duoduo.ldx.util.ShowResultUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** The call-video history as the set flow and the history screen use it (MMKV set up by the app). */
@RunWith(RobolectricTestRunner::class)
class ShowResultUtilsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            StubServer.start()
        }
    }

    private fun video(id: String) = VideoListBean.DataDTO().apply {
        this.id = id
        nm = "video $id"
        url = "http://127.0.0.1/video/$id.mp4?t=1"
    }

    private fun ids() = ShowResultUtils.getHistoryList().map { it.id }

    @Before
    fun emptyHistory() {
        ShowResultUtils.getHistoryList().forEach { ShowResultUtils.deleteHistory(it) }
    }

    @Test
    fun historyKeepsOneEntryPerVideoNewestLast() {
        ShowResultUtils.insertHistory(video("1"))
        ShowResultUtils.insertHistory(video("2"))
        ShowResultUtils.insertHistory(video("1"))
        assertEquals(listOf("2", "1"), ids())
        // the history screen reverses what it gets: the stored order must not flip with it
        ShowResultUtils.getHistoryList().reverse()
        assertEquals(listOf("2", "1"), ids())

        ShowResultUtils.deleteHistory(ShowResultUtils.findHistoryById("2"))
        ShowResultUtils.deleteHistory(null)
        assertEquals(listOf("1"), ids())
        assertNull(ShowResultUtils.findHistoryById("2"))
    }

    @Test
    fun findIdByUrlMatchesTheSavedCallVideo() {
        val set = video("7")
        ShowResultUtils.insertHistory(video("6"))
        ShowResultUtils.insertHistory(set)
        MmkvUtil.set("CallPhoneVideo", DownloadUtil.getFilePath(set.url))
        assertEquals("7", ShowResultUtils.findIdByUrl(MmkvUtil.getString("CallPhoneVideo")))
        // a video picked from the device is saved as a content uri: no history entry is its
        assertNull(ShowResultUtils.findIdByUrl("content://media/external/video/media/3"))
        assertNull(ShowResultUtils.findIdByUrl(""))
    }
}
