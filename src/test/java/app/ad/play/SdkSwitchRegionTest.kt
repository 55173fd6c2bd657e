/*
 * Covers the switch configuration and region checks of AppTracker and its fetchers. Each one
 * reports through one shared YSwitchCallBack, whose calls land in results in arrival order. The
 * tests index into results, so each assertion expects a fixed number of callbacks before it, and
 * the tests wait with Sdk.waitFor where the answer comes later.
 */
package app.ad.play

import android.app.Application
import com.talrevo.base.mode.YLuckRelevantEntry
import com.talrevo.base.yok.YSwitchCallBack
import com.talrevo.base.yuts.YMmkvUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkSwitchRegionTest {
    /**
     * A copy-on-write list lets callbacks add while the test reads, without locking; entries are a
     * YLuckRelevantEntry, "error" or a Boolean.
     */
    private val results = CopyOnWriteArrayList<Any>()
    private val callback = object : YSwitchCallBack {
        override fun success(entry: YLuckRelevantEntry) { results.add(entry) }
        override fun error() { results.add("error") }
        override fun isSwitch(isSwitch: Boolean) { results.add(isSwitch) }
    }

    /**
     * Turns the entry at index i into (position, enable) pairs, e.g. [("splash", true),
     * ("video_list", true)]; a non-entry at i throws ClassCastException.
     */
    private fun positions(i: Int) = (results[i] as YLuckRelevantEntry).position_detail_list.map { it["position"] to it["enable"] }

    // The channel upload saves the decoded switch and calls back; fetchSwitch compares the version
    @Test
    fun switchConfigIsDecodedSavedAndCompared() {
        Sdk.configs(Sdk.setUp())
        SwitchConfigAction(0, callback).invoke()
        Sdk.waitFor { results.isNotEmpty() }
        assertEquals(listOf("splash" to true, "video_list" to true), positions(0))
        assertTrue(YMmkvUtils.getString("position_detail_list").contains("video_list"))
        AppTracker.fetchSwitch(100, callback)
        AppTracker.fetchSwitch(101, callback)
        Sdk.waitFor { results.size == 3 }
        // The two fetches with versions 100 and 101 must give one true and one false; comparing
        // them as a set leaves their arrival order open.
        assertEquals(setOf(true, false), results.subList(1, 3).toSet())
    }

    // no switch on the server: the bundled strategy is saved; with one stored already, error()
    @Test
    fun localStrategyFallbacks() {
        Sdk.setUp()
        runBlocking { SwitchFetcher(callback, mapOf("appSource" to "no_such_app")).fetch() }
        Sdk.waitFor { results.isNotEmpty() }
        assertEquals(listOf("splash" to false, "video_list" to false), positions(0))
        // With the bundled strategy now stored, a second miss for the same source yields error()
        // instead of another success.
        AppTracker.uploadChannelInfo("no_such_app", "1.0.0", "official", "", 0, callback)
        Sdk.waitFor { results.size == 2 }
        assertEquals("error", results[1])
    }

    // The stored region decides ("1" true, "0" false); empty asks the server
    @Test
    fun regionStoredOrAsked() {
        Sdk.configs(Sdk.setUp())
        YMmkvUtils.set("base_ip_region", "1")
        AppTracker.checkIpRegion { results.add(it) }
        YMmkvUtils.set("base_ip_region", "0")
        AppTracker.checkIpRegion { results.add(it) }
        // Stored values are answered without waiting: both results are present right after the
        // calls.
        assertEquals(listOf<Any>(true, false), results)
        YMmkvUtils.set("base_ip_region", "")
        AppTracker.checkIpRegion { results.add(it) }
        Sdk.waitFor { results.size == 3 }
        assertEquals(true, results[2])
    }

    // IpRegionFetcher stores the flag and the time; checkAppArea reads the area; initFid waits for a fid
    @Test
    fun regionFetchAreaAndFidPoll() {
        Sdk.configs(Sdk.setUp())
        // A channel of "elsewhere" gets false, which is stored as "0" together with a
        // register_fid_time above zero.
        runBlocking { IpRegionFetcher({ results.add(it) }, hashMapOf("channel" to "elsewhere")).fetch() }
        assertEquals(listOf<Any>(false), results)
        assertEquals("0", YMmkvUtils.getString("base_ip_region"))
        assertTrue(com.tencent.mmkv.MMKV.defaultMMKV().decodeLong("register_fid_time") > 0)
        AppTracker.checkAppArea { results.add(it) }
        Sdk.waitFor { results.size == 2 }
        assertEquals(listOf<Any>(false, true), results)
        assertEquals("1", YMmkvUtils.getString("ip_area"))

        AppTracker.launchInitFid(0) { results.add(it) }
        Thread.sleep(300)
        // The fid is written only after launchInitFid has started polling, so its callback fires
        // once the poll sees it.
        YMmkvUtils.set("fid", "Fpolled")
        Sdk.waitFor { results.size == 3 }
        assertEquals(false, results[2])
    }
}
