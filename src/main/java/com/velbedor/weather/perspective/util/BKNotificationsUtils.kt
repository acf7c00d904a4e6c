package com.velbedor.weather.perspective.util

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat

object BKNotificationsUtils {

    fun areNotificationsEnabled(context: Context) = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Whether the channel exists and the user has not turned it off; needs Android O or later. */
    fun checkNotificationsChannelEnabled(context: Context, channelId: String): Boolean {
        val channel = context.getSystemService(NotificationManager::class.java).getNotificationChannel(channelId)
        return channel != null && channel.importance != NotificationManager.IMPORTANCE_NONE
    }
}
