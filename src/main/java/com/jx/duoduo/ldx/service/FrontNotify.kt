package com.jx.duoduo.ldx.service

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import com.callshow.core.phone.call.TimeFormatter
import com.jx.duoduo.ldx.R
import com.jx.duoduo.ldx.phonecall.PhoneCallActivity
import com.jx.duoduo.ldx.phonecall.PhoneCallService
import androidx.core.app.NotificationCompat.Builder as NotifyBuilder

object FrontNotify {


    private var notificationManager: NotificationManager? = null
    private var builder: NotifyBuilder? = null
    private var notification: Notification? = null
    private var remoteViews: RemoteViews? = null

    /** One id for all: a call notification replaces the app's own one, and the app's one comes back after the call. */
    private const val NOTIFY_ID = 1

    /**
     * Each call fetches the manager again and replaces the stored builder.
     * kind 1 = incoming call, 2 = active call (with the elapsed [time] in seconds), 3 = outgoing call,
     * anything else = the app's own notification.
     */
    @JvmStatic
    fun showNotification(application: Application, kind: Int? = 0, phone: String? = null, time: Int? = null) {

        notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //Android 8.0 以上处理通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
        val title = when (kind) {
            1 -> application.getString(R.string.call_notify_incoming)
            2 -> application.getString(R.string.call_notify_active, TimeFormatter.format(time ?: 0))
            3 -> application.getString(R.string.call_notify_outgoing)
            else -> application.getString(R.string.app_name)
        }
        builder!!.setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(if (kind in 1..3) phone else application.getString(R.string.call_notify_running))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(PendingIntent.getActivity(application, 0, contentIntent(application, kind, phone, time), flags()))
        if (kind == 1) {
            builder!!.addAction(0, application.getString(R.string.call_notify_pick_up), serviceIntent(application, "pickUp"))
        }
        if (kind in 1..3) {
            builder!!.addAction(0, application.getString(R.string.call_notify_hang_up), serviceIntent(application, "hangUp"))
        }
        notification = builder!!.build()
        notificationManager!!.notify(NOTIFY_ID, notification)
    }

    /** A call notification reopens the call screen (an active call with its elapsed time); the app's one opens the app. */
    private fun contentIntent(application: Application, kind: Int?, phone: String?, time: Int?): Intent {
        val type = when (kind) {
            1 -> PhoneCallService.CallType.CALL_IN
            2 -> PhoneCallService.CallType.CALL_ACTIVE
            3 -> PhoneCallService.CallType.CALL_OUT
            else -> return Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.packageName)
        }
        return Intent(application, PhoneCallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("type", type).putExtra("phone", phone).putExtra("time", time ?: 0)
    }

    /** Hands "pickUp" / "hangUp" to PhoneCallService.onStartCommand. */
    private fun serviceIntent(application: Application, callType: String): PendingIntent {
        val intent = Intent(application, PhoneCallService::class.java).putExtra("callType", callType)
        return PendingIntent.getService(application, callType.hashCode(), intent, flags())
    }

    private fun flags(): Int =
        PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
}
