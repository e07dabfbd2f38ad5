/*
 * Receives Firebase Cloud Messaging messages and shows each one that has a notification payload as
 * a system notification; tapping it opens GameBoard. onMessageReceived passes the message to
 * showNotification, which gets the notification manager, makes sure the "PUSH" channel exists and
 * builds the notification. When the payload has an image URL, the image is downloaded and attached
 * as a big picture. Each notification gets a random id, so several can be visible at once.
 */
package com.obralix.otajmatka.pnotif;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.secondstep.GameBoard;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class NService extends FirebaseMessagingService {

    /**
     * Assigned in showNotification just before createNotificationChannel uses it, so that order
     * must be kept.
     */
    NotificationManager notificationManager;
    String channelId = "PUSH";
    String channelName = "Go Notification";
    String channelDescription = "Notify Me";

    /**
     * Channels exist only from Android O on; this runs for every message, and creating a channel
     * with an existing id keeps that channel's current importance.
     */
    private void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    /**
     * Blocks on network I/O, which is acceptable because FirebaseMessagingService calls
     * onMessageReceived off the main thread. Returns null on IOException or when the data cannot
     * be decoded as an image.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            URL url1 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream inputStream = connection.getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private void showNotification(RemoteMessage remoteMessage) {
        Log.e("Dtatattatat","::"+remoteMessage.toString());
        // Data-only messages have no notification part and produce nothing.
        if (remoteMessage.getNotification() == null) {
            return;
        }

        Uri pushSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent resultIntent = new Intent(getApplicationContext(), GameBoard.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0);
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();

        NotificationCompat.Builder mBuilder;

        if (remoteMessage.getNotification().getImageUrl() != null) {

            mBuilder = new NotificationCompat.Builder(this, channelId);
            mBuilder.setSmallIcon(R.drawable.launcher);
            // The pattern alternates wait and vibrate times in milliseconds; from Android O on,
            // the channel's settings take the place of the vibration, sound and priority set on
            // the builder.
            mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            mBuilder.setContentTitle(remoteMessage.getNotification().getTitle()); // heading on notification
            mBuilder.setSound(pushSound);


            mBuilder.setContentText(remoteMessage.getNotification().getBody()); // body of the notification
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);


            NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
            // downloadBitmap may return null here when the download or decoding fails.
            bigPicStyle.bigPicture(downloadBitmap(remoteMessage.getNotification().getImageUrl().toString()));
            bigPicStyle.bigLargeIcon(null);
            mBuilder.setStyle(bigPicStyle);

        } else {
            mBuilder = new NotificationCompat.Builder(this, channelId);
            mBuilder.setSmallIcon(R.drawable.launcher);
            mBuilder.setContentTitle(remoteMessage.getNotification().getTitle()); // heading on notification
            mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            mBuilder.setSound(pushSound);


            mBuilder.setContentText(remoteMessage.getNotification().getBody()); // body of the notification
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setLargeIcon(null);
        }

        // Tapping opens GameBoard but leaves the notification in the shade.
        mBuilder.setAutoCancel(false);

        Random rand = new Random();
        int start = 0;
        int end = 1001; // not inclusive
        // nextInt(1001) gives 0 to 1000; if two messages draw the same id, for example both 42,
        // the later one replaces the earlier one.
        int randomNum = start + rand.nextInt(end - start);

        notificationManager.notify(randomNum, mBuilder.build());


    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        showNotification(remoteMessage);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
