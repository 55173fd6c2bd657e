package com.jx.duoduo.ldx.util

import android.content.Context
import android.net.ConnectivityManager
import com.jx.duoduo.ldx.appdy.MyXCApplication
import com.jx.duoduo.ldx.bean.base.ResultData
import kotlinx.coroutines.CancellationException

/** True when the device has a connected active network. */
@Suppress("DEPRECATION")
fun isInternetAvailable(): Boolean {
    val cm = MyXCApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
    return cm.activeNetworkInfo?.isConnected == true
}

/** Runs the request; any exception it throws (other than cancellation) comes back as [ResultData.Error]. */
suspend fun <T : Any> safeApiCall(call: suspend () -> ResultData<T>): ResultData<T> {
    return try {
        call()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ResultData.Error(e)
    }
}
