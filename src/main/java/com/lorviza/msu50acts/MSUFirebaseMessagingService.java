/*
 * Creates the app's notification channel on Android O and later, where notifications need a
 * channel; earlier versions skip everything. The channel ID, name and description come from string
 * resources, and importance is the platform default.
 */
package com.lorviza.msu50acts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MSUFirebaseMessagingService extends FirebaseMessagingService
{
    public void createNotificationChannel(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The ID comes from default_notification_channel_id, the same resource name the
            // messaging library can read for its default channel.
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.default_notification_channel_id), name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
