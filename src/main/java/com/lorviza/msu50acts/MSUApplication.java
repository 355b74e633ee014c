/*
 * Runs at process start: sets up the shared DB with the application context, subscribes this
 * install to the "all" messaging topic, and creates the notification channel.
 */
package com.lorviza.msu50acts;

import android.app.Application;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorviza.msu50acts.storage.DB;

public class MSUApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        DB.initializeInstance(this);

        //subscribes all devices to the 'all' topic
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        new MSUFirebaseMessagingService().createNotificationChannel(this);
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }
}
