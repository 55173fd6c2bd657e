package com.jx.duoduo.ldx.service

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.widget.RemoteViews
import com.umeng.umzid.R
import support.notify.core.NotifyBuilder

object FrontNotify {


    private var notificationManager: NotificationManager? = null
    private var builder: NotifyBuilder? = null
    private var notification: Notification? = null
    private var remoteViews: RemoteViews? = null

    /**
     * Each call fetches the manager again and replaces the stored builder.
     */
    @JvmStatic
    fun showNotification(application: Application, smallIcon: Int? = 0, title: String? = null, notificationId: Int? = null) {

        notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //Android 8.0 以上处理通知渠道
        if (Build.VERSION.SDK_INT >= 26) {
            //参数：1.CHANNEL_ID 2.CHANNEL_NAME 3.CHANNEL_IMPORTANCE
            val channel = NotificationChannel("Notifa", application.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            // Creating a channel with an id that already exists only updates its name. The low
            // importance set the first time stays fixed for "Notifa".
            notificationManager!!.createNotificationChannel(channel)
            // On API 26 and above the builder must carry this same channel id, or posted
            // notifications are not shown.
            builder = NotifyBuilder(application, "Notifa")
        } else {
            // Channels do not exist below API 26, so the builder gets no channel id.
            builder = NotifyBuilder(application)
        }
    }
}
