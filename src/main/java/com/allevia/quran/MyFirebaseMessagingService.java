/*
 * Turns Firebase Cloud Messaging messages into system notifications that open
 * NotificationActivity. onMessageReceived first checks the receive_notification preference. A
 * message with a data payload is built from its title, message, img_url and ButtonColor keys. A
 * message without one falls back to its notification title and body. Text-only notifications get
 * delete, share and, outside Arabic locales, translate buttons, each broadcast to
 * NotificationReceiver with the notification id. The fields hold the last message's values, so a
 * later message that leaves a value out reuses the earlier one, as with ButtonColor. onNewToken
 * subscribes the device to a topic named after the package.
 */
package com.allevia.quran;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.allevia.menshawy.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The launcher icon, scaled to a third, is built once per service instance and used as the
     * large icon of every notification.
     */
    public Bitmap mNotificationIcon;
    /** Set when the message being handled has a data payload; reset for each message. */
    public boolean message_data = false;
    public String title;
    public String message;
    public String img_url;
    public Context context;
    /**
     * Starts as green and is changed only by a data message whose ButtonColor parses.
     */
    public int ButtonColor = Color.GREEN;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        // Reset for every message, so a data payload seen earlier cannot suppress the
        // notification-payload branch now.
        message_data = false;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Notifications are on unless the user stored false; with false the message is dropped
        // before any work is done.
        boolean receive_Notification = sharedPref.getBoolean("receive_notification", true);

        if (!receive_Notification) return;

        context = getApplicationContext();

        // If decoding or scaling fails, the field stays null, no large icon is set, and the next
        // message tries again.
        if (mNotificationIcon == null) {
            // Notification icon is based on our launcher icon
            try {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                // Integer division: a 144-pixel launcher bitmap gives a 48-pixel icon.
                int w = bm.getWidth() / 3;
                int h = bm.getHeight() / 3;
                mNotificationIcon = Bitmap.createScaledBitmap(bm, w, h, true);
            } catch (Exception | OutOfMemoryError ignored) { }
        }

      // The do-while(false) body runs exactly once; only messages with a data payload do any work
      // inside it.
      do {
          if (remoteMessage.getData().size() > 0) {
              message_data = true;
              title = remoteMessage.getData().get("title");
              message = remoteMessage.getData().get("message");
              img_url = remoteMessage.getData().get("img_url");
              try {
                  // Color.parseColor throws for a missing (null) or unknown value, and the catch
                  // keeps the previous colour.
                  ButtonColor = Color.parseColor(remoteMessage.getData().get("ButtonColor"));
              } catch (Exception e) {
              }


              Bitmap bitmap = null;
              try {
                  if (img_url == null) {
                      bitmap = null;
                  } else {
                      // The image is fetched synchronously, with 75-second connect and read
                      // timeouts. An IOException leaves bitmap null, as does a stream
                      // BitmapFactory cannot decode, and either way the notification falls back to
                      // text.
                      URL url = new URL(img_url);
                      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                      conn.setConnectTimeout(75000);
                      conn.setReadTimeout(75000);
                      conn.setDoInput(true);
                      conn.connect();
                      try (InputStream is = conn.getInputStream()) {
                          bitmap = BitmapFactory.decodeStream(is);
                      } finally {
                          conn.disconnect();
                      }
                  }
              } catch (IOException e) {
                  bitmap = null;
              }

              try {
                  // A random id from 0 to 59999 serves both as the notification id and as the
                  // content PendingIntent's request code, so separate notifications keep separate
                  // content intents; FLAG_ONE_SHOT lets that intent fire only once.
                  int notification_number = new Random().nextInt(60000);
                  Intent notificationIntent = null;
                  NotificationManager manager = null;
                  NotificationChannel adminChannel = null;

                  notificationIntent = new Intent(context, NotificationActivity.class);
                  Bundle bundle = new Bundle();
                  bundle.putString("title", title);
                  bundle.putString("message", message);
                  bundle.putString("img_url", img_url);
                  notificationIntent.putExtras(bundle);

                  // NEW_TASK is needed because the activity is started from the application
                  // context, not from an activity.
                  notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                  PendingIntent pIntent = PendingIntent.getActivity(context, notification_number, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                  NotificationCompat.BigTextStyle bigText = null;

                  Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                  // The channel id must match the channel created below for Android O and later.
                  NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "admin_channel");
                  manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                  mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                  mBuilder.setContentTitle(title);
                  mBuilder.setColor(ButtonColor);

                  mBuilder.setTicker(context.getString(R.string.app_name));
                  mBuilder.setContentText(message);
                  mBuilder.setAutoCancel(true);
                  mBuilder.setSound(defaultSound);
                  mBuilder.setContentIntent(pIntent);

                  // A downloaded picture becomes the expanded view with the message as summary;
                  // otherwise the full message is shown as big text under the app name.
                  if (bitmap != null) {
                      NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                      pictureStyle.bigPicture(bitmap);
                      pictureStyle.setSummaryText(message);
                      // A picture replaces the expanded view, with the message as summary.
                      mBuilder.setStyle(pictureStyle);
                  } else {
                      //Add Big Text APPEARANCE
                      bigText = new NotificationCompat.BigTextStyle();
                      bigText.bigText(message);
                      bigText.setSummaryText(context.getString(R.string.app_name));

                      mBuilder.setStyle(bigText);
                  }


                  if (mNotificationIcon != null) {
                      mBuilder.setLargeIcon(mNotificationIcon);
                  }

                  // Add small delete, share and translate Button in bottom

                  if (bitmap == null) {
                      // Action buttons are added only to text notifications; a notification with a
                      // picture has none.
                      Intent share_intent = new Intent();
                      share_intent.setAction("SHARE");
                      share_intent.putExtra("message", message);
                      share_intent.putExtra("title", title);
                      share_intent.putExtra("notificationId", notification_number);
                      share_intent.setClass(context, NotificationReceiver.class);
                      // The uptime-based request code keeps this broadcast PendingIntent apart
                      // from those of earlier notifications. Extras are not compared when intents
                      // are matched, so FLAG_UPDATE_CURRENT would otherwise overwrite an older
                      // button's message and id.
                      PendingIntent share_notification = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(), share_intent, PendingIntent.FLAG_UPDATE_CURRENT);

                      Intent delete_intent = new Intent();
                      delete_intent.setAction("DELETE");
                      delete_intent.putExtra("notificationId", notification_number);
                      delete_intent.setClass(context, NotificationReceiver.class);
                      PendingIntent delete_notification = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(), delete_intent, PendingIntent.FLAG_UPDATE_CURRENT);

                      NotificationCompat.Action action_delete = new NotificationCompat.Action.Builder(0, getString(R.string.delete), delete_notification)
                              .setAllowGeneratedReplies(true)
                              .build();

                      mBuilder.addAction(action_delete);

                      // Translate action is offered only outside Arabic locales
                      Locale locale;
                      // The device's system locale is read, not the app's; on Android N and later
                      // the first of its locales is used.
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                          locale = Resources.getSystem().getConfiguration().getLocales().get(0);
                      } else {
                          //noinspection deprecation
                          locale = Resources.getSystem().getConfiguration().locale;
                      }

                      String savedLanguage = locale.toString();
                      // Locale strings such as "ar" or "ar_EG" start with "ar", and for those the
                      // translate button is left out.
                      if(!savedLanguage.startsWith("ar")){
                          Intent translate_intent = new Intent();
                          translate_intent.setAction("TRANSLATE");
                          translate_intent.putExtra("message", message);
                          translate_intent.putExtra("title", title);
                          translate_intent.putExtra("notificationId", notification_number);
                          translate_intent.setClass(context, NotificationReceiver.class);
                          PendingIntent translate_notification = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(), translate_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                          mBuilder.addAction(0, getString(R.string.translate), translate_notification);
                      }

                      mBuilder.addAction(0, getString(R.string.share_notification), share_notification);
                  }

                  // Channels exist only on Android O and later, and calling this again with the
                  // same id does not add a second channel.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                      //Code to run on Oreo or higher devices
                      adminChannel = new NotificationChannel("admin_channel", "Quran", NotificationManager.IMPORTANCE_DEFAULT);
                      manager.createNotificationChannel(adminChannel);
                  }

                  // Any exception while building or posting is caught, and the message then shows
                  // no notification.
                  manager.notify(notification_number, mBuilder.build());
              } catch (Exception e) {
              }
          }
      }while(false);


        // The notification payload is used only when the message carries no data payload.
        if ( message_data == false && remoteMessage.getNotification() != null )
        {
           do {
               try {

                   NotificationCompat.Builder mBuilder;
                   NotificationManager manager;
                   NotificationChannel adminChannel;

                   // Title and message are overwritten from the notification payload, but img_url
                   // is not read here or added to the extras.
                   title = remoteMessage.getNotification().getTitle();
                   message = remoteMessage.getNotification().getBody();

                   int notification_number = new Random().nextInt(60000);
                   Intent notificationIntent = new Intent(context, NotificationActivity.class);
                   Bundle bundle = new Bundle();
                   bundle.putString("title", title);
                   bundle.putString("message", message);
                   notificationIntent.putExtras(bundle);
                   notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                   PendingIntent pIntent = PendingIntent.getActivity(context, notification_number, notificationIntent, PendingIntent.FLAG_ONE_SHOT);


                   //Add Big Text APPEARANCE
                   NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                   bigText.bigText(message);
                   // Unlike the data branch, the expanded view repeats the title as its big
                   // content title, and a picture is never shown.
                   bigText.setBigContentTitle(title);

                   bigText.setSummaryText(context.getString(R.string.app_name));

                   Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                   mBuilder = new NotificationCompat.Builder(this, "admin_channel");
                   mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                   mBuilder.setTicker(context.getString(R.string.app_name));
                   mBuilder.setContentTitle(title);
                   mBuilder.setColor(ButtonColor);
                   mBuilder.setContentText(message);

                   mBuilder.setAutoCancel(true);
                   mBuilder.setSound(defaultSound);
                   mBuilder.setContentIntent(pIntent);

                   mBuilder.setStyle(bigText);

                   if (mNotificationIcon != null) {
                       mBuilder.setLargeIcon(mNotificationIcon);
                   }

                   // Add small share and delete Button in bottom

                   manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                   Intent share_intent = new Intent();
                   share_intent.setAction("SHARE");
                   share_intent.putExtra("message", message);
                   share_intent.putExtra("title", title);
                   share_intent.putExtra("notificationId", notification_number);
                   share_intent.setClass(context, NotificationReceiver.class);
                   PendingIntent share_notification = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(), share_intent, PendingIntent.FLAG_UPDATE_CURRENT);

                   Intent delete_intent = new Intent();
                   delete_intent.setAction("DELETE");
                   delete_intent.putExtra("notificationId", notification_number);
                   delete_intent.setClass(context, NotificationReceiver.class);
                   PendingIntent delete_notification = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(), delete_intent, PendingIntent.FLAG_UPDATE_CURRENT);



                   // This branch always adds share and delete buttons and never a translate
                   // button.
                   NotificationCompat.Action action_share = new NotificationCompat.Action.Builder(0, getString(R.string.share_notification), share_notification)
                           .setAllowGeneratedReplies(true)
                           .build();

                   mBuilder.addAction(action_share);

                   mBuilder.addAction(0,getString(R.string.delete), delete_notification);


                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                       //Code to run on Oreo or higher devices
                       adminChannel = new NotificationChannel("admin_channel", "Quran", NotificationManager.IMPORTANCE_DEFAULT);
                       manager.createNotificationChannel(adminChannel);
                   }

                   manager.notify(notification_number, mBuilder.build());
               } catch (Exception e) {
               }
           }while(false);
        }

    }

    @Override
    public void onNewToken(String token) {
        // The token itself is not stored. Subscribing to the topic named after the package lets
        // topic messages reach this install.
        FirebaseMessaging.getInstance().subscribeToTopic(getApplicationContext().getPackageName());
    }


}
