/*
 * Robolectric tests that drive the home tab through MainActivity against the stub server. They
 * check the category row, page loading and pull-to-refresh, a failed page asked for again, a late
 * list from a left column kept out, and the retry view without a network. Each test first starts
 * the server, points Blankj's Utils at its own Application and turns Wi-Fi on, all before it
 * builds the screen. The tests wait by running the main looper with waitUntil or stepUntil until
 * the adapters' data shows the expected state.
 */
package com.jx.duoduo.ldx.ui.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jx.duoduo.ldx.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @Before
    fun server() {
        StubServer.start()
        // This must run before HomeScreen builds the activity, or Blankj's Utils would still hold
        // an earlier test's Application.
        freshProcess()
        network(true)
    }

    /** The categories without "美女", the first one selected, and its first page in the grid. */
    @Test
    fun homeTabShowsTheCategoriesAndTheFirstPageOfTheFirst() {
        val home = HomeScreen()
        // The first page holds 10 videos, the page size (ps=10) that the request checked below
        // asks for.
        waitUntil { home.videos.size == 10 }
        assertEquals(listOf("热门", "风景", "萌宠", "搞笑"), home.subs.map { it.name })
        assertEquals(listOf(true, false, false, false), home.subs.map { it.selected })
        assertEquals((1..10).map { "v%03d".format(it) }, home.videos.map { it.id })
    }

    /** Load more appends the next page until a short one; a category tap and a pull start at page 0. */
    @Test
    fun pagesAppendUntilAShortPageAndPageZeroReplaces() {
        val home = HomeScreen()
        val refresh = home.find<SmartRefreshLayout>(R.id.refreshLayout)
        // Each autoLoadMore or autoRefresh call first waits for the layout to be idle, so that an
        // earlier load's unfinished state cannot make the call return false.
        val idle = { refresh.state == RefreshState.None }
        waitUntil { home.videos.size == 10 && idle() }
        assertEquals(true, refresh.autoLoadMore())
        waitUntil { home.videos.size == 20 && idle() }
        assertEquals(true, refresh.autoLoadMore())
        // Worked pages: 10, then 20, then a third page of only 3 gives 23; a page shorter than 10
        // is taken as the last.
        waitUntil { home.videos.size == 23 && idle() }
        assertEquals("v023", home.videos.last().id)
        // the short page switched load-more off
        assertEquals(false, refresh.autoLoadMore())

        // Adapter position 1 is 风景 (see the first test); the tap loads its page 0, which replaces
        // the list with that column's 4 videos.
        home.find<RecyclerView>(R.id.rcv_sub).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { home.videos.size == 4 }
        assertEquals(listOf(false, true, false, false), home.subs.map { it.selected })
        assertEquals("风景 1", home.videos[0].nm)

        val server = StubServer.start()
        // Clearing the log leaves only the requests made by the pull below.
        server.log.clear()
        waitUntil { idle() }
        assertEquals(true, refresh.autoRefresh())
        waitUntil { server.log.any { it.startsWith("GET video/list?") } && idle() }
        // The pull asks 风景's column (the id that the next test delays) for page 0 again, and the
        // list stays at 4, so it was replaced rather than appended.
        assertEquals(true, server.log.toList().last { it.startsWith("GET video/list?") }.contains("id=318112&px=0&ps=10"))
        assertEquals(4, home.videos.size)
    }

    /** A failed load-more asks for the same page again; a column left while its list loads keeps its late answer out. */
    @Test
    fun aFailedPageIsAskedAgainAndALeftColumnsLateListIsDropped() {
        val server = StubServer.start()
        // The original handler is kept to answer normal requests and is put back in finally, so
        // the changed route does not reach other tests.
        val list = server.route("video/list")
        val fail = AtomicBoolean()
        server.route("video/list") { req ->
            if (req.query["id"] == "318112") Thread.sleep(1000)
            // getAndSet fails exactly one request and clears the flag in the same step.
            if (fail.getAndSet(false)) StubServer.Response(500, "text/plain", ByteArray(0)) else list.handle(req)
        }
        try {
            val home = HomeScreen()
            val refresh = home.find<SmartRefreshLayout>(R.id.refreshLayout)
            val idle = { refresh.state == RefreshState.None }
            waitUntil { home.videos.size == 10 && idle() }
            fail.set(true)
            assertEquals(true, refresh.autoLoadMore())
            // The flag going false shows that the failing request was made.
            waitUntil { !fail.get() && idle() }
            assertEquals(true, refresh.autoLoadMore())
            waitUntil { home.videos.size > 10 && idle() }
            // The failed page added nothing, and the second load-more asked for the same page, so
            // the ids run from v001 to v020 with no gap and no repeat.
            assertEquals((1..20).map { "v%03d".format(it) }, home.videos.map { it.id })

            val subs = home.find<RecyclerView>(R.id.rcv_sub)
            for (column in 1..2) {
                // A column's view holder can be missing until the row is laid out, so each tap
                // waits for it.
                waitUntil { subs.findViewHolderForAdapterPosition(column) != null }
                subs.findViewHolderForAdapterPosition(column)!!.itemView.performClick()
            }
            // the stand-in answers in turn, so 风景's late list comes back before 萌宠's
            stepUntil { check(home.videos.none { it.nm == "风景 1" }) { "风景's list shown" }; home.videos.size == 3 }
            assertEquals(listOf("萌宠 1", "萌宠 2", "萌宠 3"), home.videos.map { it.nm })
        } finally {
            server.route("video/list", list)
        }
    }

    /** Without a network the retry view shows; its button toasts until the network is back. */
    @Test
    fun withoutNetworkTheRetryViewShowsAndRetryLoadsOnceConnected() {
        // The network goes off before the screen is built, so the very first load meets no
        // network.
        network(false)
        val home = HomeScreen()
        assertEquals(View.VISIBLE, home.find<View>(R.id.ll_no_network).visibility)
        assertEquals(View.GONE, home.find<View>(R.id.refreshLayout).visibility)
        val retry = home.find<TextView>(R.id.tv_try_again)
        retry.performClick()
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())

        network(true)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        retry.performClick()
        waitUntil { home.videos.size == 10 }
        assertEquals(View.GONE, home.find<View>(R.id.ll_no_network).visibility)
    }
}
