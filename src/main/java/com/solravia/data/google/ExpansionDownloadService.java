/*
 * Downloader service subclass that runs in the foreground with a notification for as long as it is
 * alive. On Android O and later it first registers a notification channel and builds an ongoing,
 * high-priority notification titled with the downloading string. On older versions it enters the
 * foreground with an empty Notification. onDestroy cancels the notification with the same ID,
 * leaves the foreground state and requests garbage collection.
 */
package com.solravia.data.google;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import com.allevia.menshawy.R;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExpansionDownloadService extends DownloaderService {
    // Placeholder salt; replace with the application's own value.
    public static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification channels exist only from API 26, so the channel and the channel-based
        // builder are used only there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String CHANNEL_ID = "com.allevia.quran";
            NotificationChannel mNotificationChannel = new NotificationChannel(CHANNEL_ID,
                    name, NotificationManager.IMPORTANCE_NONE);
            mNotificationChannel.setLightColor(Color.BLUE);
            mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel with an ID that already exists updates that channel, so repeated
            // onCreate calls do not make duplicates.
            notifyManager.createNotificationChannel(mNotificationChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setOngoing(true);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(getString(R.string.state_downloading));
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setCategory(Notification.CATEGORY_SERVICE);
            Notification notification = builder.build();
            // The same ID is cancelled in onDestroy; if one is changed without the other, the
            // notification is left behind.
            startForeground(-908767821, notification);
        }else {
            startForeground(-908767821, new Notification());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any failure while removing the notification is swallowed, so onDestroy still reaches the
        // gc request.
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(-908767821);
            stopForeground(true);
        } catch (Exception ignore) {
        }
        Runtime.getRuntime().gc();
    }
}
