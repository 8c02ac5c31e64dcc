/*
 * Handles the broadcasts fired by a notification's action buttons. DELETE dismisses the
 * notification. SHARE opens a text share chooser with the message and then dismisses it. TRANSLATE
 * either posts a no-connection notice or sends the message to a remote translation endpoint
 * through the inner AsyncTask, which later replaces the notification with the reply. onReceive
 * stores the context and notification id in fields that the task reads in onPostExecute, so those
 * fields must be set before execute is called. Each notification posted here reuses the incoming
 * id (6000 when the extra is missing), so it overwrites the original one.
 */
package com.allevia.quran;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.allevia.menshawy.R;
import com.allevia.quran.util.StringDecoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Id of the notification to overwrite; set in the TRANSLATE branch and read later by the inner
     * task's onPostExecute.
     */
    public int notification_id;
    /**
     * Receiver context kept after onReceive returns so the background task can build and post its
     * notification with it.
     */
    public Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 1- Get intent action
        if (intent == null || intent.getAction() == null) return;
        // Assigned before the switch so both the offline branch and the asynchronous task see the
        // same context.
        ctx = context;
        NotificationManager notificationManager;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        switch (intent.getAction()) {
            case "DELETE":
                // A missing "notificationId" extra falls back to 6000, so a sender that omits it
                // cancels whatever notification uses id 6000.
                notificationManager.cancel(intent.getIntExtra("notificationId", 6000));
                try {
                    // unregisterReceiver throws IllegalArgumentException when this instance was
                    // not registered on this context; the catch keeps the action from crashing in
                    // that case.
                    context.unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
            case "SHARE":
                String msg = intent.getStringExtra("message");

                // Reads the same extra as msg, so the share subject and body carry identical text.
                String sharedBody = intent.getStringExtra("message");
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                // Starting an activity from a receiver's non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK, here and again on the chooser below.
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sharedBody);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                Intent chooser = Intent.createChooser(sharingIntent, context.getString(R.string.app_name));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);

                // Dismissed only after the chooser is launched, so the notification disappears
                // once sharing begins.
                notificationManager.cancel(intent.getIntExtra("notificationId", 6000));
                try {
                    context.unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
            case "TRANSLATE":
                // Stored in the field so the notification posted later by the task reuses this id
                // and replaces the original.
                notification_id = intent.getIntExtra("notificationId", 6000);
                if (!App.isConnected(ctx)) {
                    Intent intent1 = new Intent(ctx, NotificationActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The notification id doubles as the request code, so each notification gets
                    // its own PendingIntent; FLAG_ONE_SHOT lets it fire only once.
                    PendingIntent contentIntent = PendingIntent.getActivity(ctx, intent.getIntExtra("notificationId", 6000), intent1, PendingIntent.FLAG_ONE_SHOT);
                    NotificationCompat.Builder notification = new NotificationCompat.Builder(ctx, "admin_channel");
                    notification.setSmallIcon(R.mipmap.ic_launcher);
                    notification.setContentIntent(contentIntent);
                    String main = ctx.getString(R.string.no_internet_connection);
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(main);
                    // Set Summary
                    bigTextStyle.setSummaryText(ctx.getString(R.string.app_name));
                    notification.setStyle(bigTextStyle);
                    notification.setContentText(main);
                    notificationManager.notify(notification_id, notification.build());
                } else {

                    // A fixed Arabic suffix is appended to the message before encoding, so the
                    // suffix is translated along with it.
                    String test = intent.getStringExtra("message") + "ترجمة بواسطة جووجل";
                    String finalstr = "";
                    try {
                        // URL-encoded as UTF-8 so the text can sit in a query parameter; if
                        // encoding fails, finalstr stays empty and an empty text is sent.
                        finalstr = URLEncoder.encode(test, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Target language comes from the system locale, the first entry of the locale
                    // list on API 24 and later; toString gives a form such as "en_US" for US
                    // English.
                    String languageToLoad = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Resources
                            .getSystem().getConfiguration().getLocales().get(0).toString() : Resources
                            .getSystem().getConfiguration().locale.toString();

                    try {
                        // Endpoint prefix is produced by StringDecoder.coco from a fixed string;
                        // the encoded text, source language "ar" and the locale target are
                        // appended as query values.
                        String translate_url = StringDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181") + finalstr + "&sourcelanguage=ar&target=" + languageToLoad;
                        // Sending httpget request by Asynctask
                        JsonTask_translate jsontask = new JsonTask_translate();
                        // The HTTP GET runs off the main thread; the reply is handled in
                        // onPostExecute, which runs on the main thread.
                        jsontask.execute(translate_url);
                    } catch (IllegalArgumentException e) {
                    }
                    break;
                }
        }
    }

    /**
     * Non-static inner class so it can read ctx and notification_id from the receiver that started
     * it.
     */
    public class JsonTask_translate extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                // params[0] is the one URL passed to execute.
                URL url = new URL(params[0]);

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Caching is off so each translation request reaches the server.
                connection.setUseCaches(false);

                //get the result from inputstream
                InputStream stream = connection.getInputStream();

                // read the output from the server
                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();

                String line;

                while ((line = reader.readLine()) != null) {

                    // readLine strips line terminators, so "\n" is added back; the body therefore
                    // always ends with a newline.
                    buffer.append(line + "\n");
                }
                // Returning here still runs the finally block, so the reader is closed and the
                // connection dropped on success as well as failure.
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) reader.close();
                } catch (IOException e) {
                }
                if (connection != null) connection.disconnect();
            }
            // Reached only after an exception, so onPostExecute gets null on network or URL
            // failures.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                String output;
                try {
                    // A null result, invalid JSON or a missing "result" key all throw here and
                    // leave output empty.
                    output = new JSONObject(result).getString("result");
                } catch (Exception e) {
                    output = "";
                }
                // Any reply under 30 characters, including the empty fallback, is swapped for the
                // translation_problem text; for example a 5-character "Hello" shows the error
                // instead.
                if (output.length() < 30) {
                    output = ctx.getString(R.string.translation_problem);
                }
                Intent intent = new Intent(ctx, NotificationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Same request code and id as the incoming notification, so the translated text
                // replaces it.
                PendingIntent contentIntent = PendingIntent.getActivity(ctx, notification_id, intent, PendingIntent.FLAG_ONE_SHOT);
                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder notification = new NotificationCompat.Builder(ctx, "admin_channel");
                notification.setSmallIcon(R.mipmap.ic_launcher);
                notification.setContentIntent(contentIntent);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(output);
                // Set Summary
                bigTextStyle.setSummaryText(ctx.getString(R.string.app_name));
                notification.setStyle(bigTextStyle);
                notification.setContentText(output);
                notificationManager.notify(notification_id, notification.build());
            } catch (Exception e) {
            }

        }
    }

}
