/*
 * Installs MultiDex as soon as the base context is attached, then on create enables Firebase
 * Messaging auto-init and subscribes the device to the "games" topic.
 */
package com.obralix.otajmatka.dontcheck;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.firebase.messaging.FirebaseMessaging;

public class BApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().subscribeToTopic("games");
    }

}
