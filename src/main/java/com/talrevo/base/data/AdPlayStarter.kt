@file:JvmName("AdPlayStarter")

package com.talrevo.base.data

import app.ad.play.getAdPlaySuspend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Runs the attribution request (and its retries) off the caller's thread. */
fun startAdPlay(map: Map<String, Any>) {
    CoroutineScope(Dispatchers.IO).launch { getAdPlaySuspend(map) }
}
