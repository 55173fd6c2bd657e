package com.jx.duoduo.ldx.ui.home

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.jx.duoduo.ldx.R
import com.jx.duoduo.ldx.adapter.VideoXCListAdapter
import com.jx.duoduo.ldx.adapter.VideoXCSubAdapter
import com.jx.duoduo.ldx.ui.MainActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** The home tab as the app shows it (MainActivity), and waiting for its IO. */
class HomeScreen {
    val main: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val view: View = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
    val subs get() = (view.findViewById<RecyclerView>(R.id.rcv_sub)!!.adapter as VideoXCSubAdapter).data
    val videos get() = (view.findViewById<RecyclerView>(R.id.rcv_video)!!.adapter as VideoXCListAdapter).data
    fun <T : View> find(id: Int): T = view.findViewById<T>(id)!!
}

/** Runs the main looper (and its clock, for animations) until [done] holds; fails after 10 s. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** Runs main-looper tasks one at a time until [done] holds, to see states that later tasks undo. */
fun stepUntil(done: () -> Boolean) {
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
    }
}

/**
 * What a new process would have: Blankj's Utils keeps the first test's Application in a static,
 * which outlives it in Robolectric's shared class loader.
 */
fun freshProcess() {
    Utils.init(RuntimeEnvironment.getApplication())
}

/** The active network: Wi-Fi (the player plays without asking), or none. */
fun network(wifi: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(cm).setActiveNetworkInfo(if (!wifi) null else ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
}
